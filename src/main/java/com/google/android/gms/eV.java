package com.google.android.gms;

import java.io.Serializable;

/** Serializable supplier that asks its delegate once and then keeps the value (eQ.a(gH)). */
final class eV<T> implements gH<T>, Serializable {
    private final gH<T> a;
    private transient volatile boolean b;
    private transient T c;

    eV(gH<T> delegate) {
        this.a = delegate;
    }

    @Override
    public final T a() {
        if (!b) {
            synchronized (this) {
                if (!b) {
                    T value = a.a();
                    c = value;
                    b = true;
                    return value;
                }
            }
        }
        return c;
    }
}
