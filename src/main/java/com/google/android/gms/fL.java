/*
 * Holds a required f, defaulting to f.a(), plus public long, int and Object slots.
 */
package com.google.android.gms;

final class fL {
    public final f d;
    public long c;
    public int b;
    public Object a;

    fL() {
        d = f.a();
    }

    fL(f instance) {
        if (instance == null) {
            throw null;
        }
        this.d = instance;
    }
}
