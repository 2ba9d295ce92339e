/*
 * Casts the argument to Flags and invokes it with Operation.DEFAULT and two nulls.
 */
package com.google.android.gms;

final class ObjectMapper implements ObjectFunction {
    @Override
    public final Object apply(Object obj) {
        return ((Flags) obj).invoke(Flags.Operation.DEFAULT, null, null);
    }
}
