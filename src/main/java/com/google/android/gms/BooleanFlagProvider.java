/*
 * Exposes a boolean flag through aJ.a(): the static initializer builds two df<Boolean> flags from
 * one bj factory, and a() reads the first through c() on each call.
 */
package com.google.android.gms;

public final class BooleanFlagProvider implements aJ {

    private static final df<Boolean> flag;
    private static final df<Boolean> secondaryFlag;

    static {
        bj factory = new bj(eC.a("".intern()));
        flag = factory.a("".intern(), true);
        secondaryFlag = factory.a("".intern(), false);
    }

    @Override
    public final boolean a() {
        return flag.c().booleanValue();
    }
}
