package com.google.android.gms;

/** Supplier that asks its delegate once, keeps the value and lets the delegate go (eQ.a(gH)). */
final class ao<T> implements gH<T> {
    private volatile gH<T> a;
    private volatile boolean b;
    private T c;

    ao(gH<T> delegate) {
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
                    a = null;
                    return value;
                }
            }
        }
        return c;
    }
}
