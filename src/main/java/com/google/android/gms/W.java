package com.google.android.gms;

/**
 * Singleton predicate accepting an int whose lookup through fE.a.c is non-null.
 */
final class W implements eK {
    static final eK a_2 = new W();

    private W() {
    }

    @Override
    public final boolean a(int i) {
        return fE.a.c.a(i) != null;
    }
}
