/*
 * Declares a factory that makes an ExecutorService from a ThreadFactory and an int count.
 */
package com.google.android.gms;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public interface aY {
   ExecutorService a(ThreadFactory threadFactory, int count);
}
