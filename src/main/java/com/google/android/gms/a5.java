package com.google.android.gms;

/**
 * Interface with one no-argument method that answers a boolean.
 */
public interface a5 {
    boolean a();
}
