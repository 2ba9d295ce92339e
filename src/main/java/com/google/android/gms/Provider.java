/*
 * Generic interface with a single no-argument get returning T.
 */
package com.google.android.gms;

public interface Provider<T> {

    T get();
}
