/*
 * Implements du with a() fixed at true and b() reading one static df<Boolean> flag built from a bj
 * factory.
 */
package com.google.android.gms;

public final class FlagSource4 implements du {

    private static final df<Boolean> flag = new bj(eC.a("".intern())).a("".intern(), false);

    @Override
    public final boolean a() {
        return true;
    }

    @Override
    public final boolean b() {
        return flag.c().booleanValue();
    }
}
