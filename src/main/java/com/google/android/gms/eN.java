/*
 * Supplies a shared x: a_3 asks the static instance for its value and returns that x's a() result.
 * The supplier passes through eQ.a twice, which leaves an already-wrapped supplier as it is.
 */
package com.google.android.gms;

public final class eN implements gH {
    private static eN b = new eN();
    private final gH<x> a;
    
    private eN(gH<x> supplier) {
        this.a = eQ.a(supplier);
    }
    
    public eN() {
        this(eQ.a(new dK()));
    }
    
    @Override
    public final Object a() {
        return a.a();
    }

    public static boolean a_3() {
        return ((x) b.a()).a();
    }
}
