/*
 * Supplies a shared gf through a static instance. a_3 returns that gf's b() result and b() returns
 * its a() result, so the two names are swapped relative to gf.
 */
package com.google.android.gms;

public final class eS implements gH {
    private static eS a = new eS();
    private final gH<gf> b;
    
    private eS(gH<gf> supplier) {
        this.b = eQ.a(supplier);
    }
    
    public eS() {
        this(eQ.a(new cA()));
    }

    @Override
    public final Object a() {
        return b.a();
    }
    
    public static boolean a_3() {
        return ((gf) a.a()).b();
    }
    
    public static boolean b() {
    	return ((gf) a.a()).a();
    }
}
