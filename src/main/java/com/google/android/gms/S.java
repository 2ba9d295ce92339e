/*
 * Singleton predicate accepting an int whose lookup through e5.a.c is non-null.
 */
package com.google.android.gms;

final class S implements eK {
    static final eK a_2 = new S();

    private S() {
    }

    @Override
    public final boolean a(int i) {
        return e5.a.c.a(i) != null;
    }
}
