package com.google.android.gms;

/** The empty optional value: aS.c() hands out its single instance. */
final class a9 extends aS<Object> {
    static final a9 a = new a9();

    private a9() {
    }

    @Override
    public final Object a() {
        throw new IllegalStateException("Optional.get() cannot be called on an absent value");
    }

    @Override
    public final boolean b() {
        return false;
    }
}
