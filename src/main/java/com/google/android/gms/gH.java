package com.google.android.gms;

/** Supplies a value; the flag holders and suppliers of this package implement it. */
public interface gH<T> {
    T a();
}
