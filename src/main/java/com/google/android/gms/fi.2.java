package com.google.android.gms;

public abstract class fi extends fu implements aL {
    protected fi() {
        super(null);
    }
}
