package com.google.android.gms;

import java.util.concurrent.Callable;

/** Wraps the tasks handed to an executor; GmsProvider.defaultProvider() gives the default one. */
public interface cV {
    Runnable a(Runnable runnable);

    <V> Callable<V> a(Callable<V> callable);
}
