/*
 * Every member declared here throws NoSuchMethodError, including the overrides of equals, hashCode
 * and toString that replace the inherited behavior.
 */
package com.google.android.gms;

/** Stub whose methods all throw {@link NoSuchMethodError}. */
public final class fG extends fH {
    @Override
    public final String toString() {
        throw new NoSuchMethodError();
    }

    @Override
    public final boolean equals(Object other) {
        throw new NoSuchMethodError();
    }

    @Override
    public final int hashCode() {
        throw new NoSuchMethodError();
    }

    public static a7 a_3() {
        throw new NoSuchMethodError();
    }
}
