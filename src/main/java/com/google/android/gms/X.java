package com.google.android.gms;

/**
 * Generic interface with two type parameters and no methods declared.
 */
public interface X<F, T> {
}
