/*
 * Single-method source of a value; IdentityCallRunner may call it twice.
 */
package com.google.android.gms;

public interface ValueSupplier<V> {

    V get();
}
