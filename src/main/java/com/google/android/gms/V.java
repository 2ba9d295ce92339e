package com.google.android.gms;

/**
 * Singleton predicate accepting an int whose lookup through fE.e.a is non-null.
 */
final class V implements eK {
    static final eK a_2 = new V();

    private V() {
    }

    @Override
    public final boolean a(int i) {
        return fE.e.a.a(i) != null;
    }
}
