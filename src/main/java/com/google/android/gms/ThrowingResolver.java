/*
 * ad resolver that declines every type: b always returns false and a throws IllegalStateException,
 * so a CompositeResolver never selects it.
 */
package com.google.android.gms;

final class ThrowingResolver implements ad {

    private static final String message = "".intern();

    @Override
    public final boolean b(Class<?> type) {
        return false;
    }

    @Override
    public final bq a(Class<?> type) {
        throw new IllegalStateException(message);
    }

    ThrowingResolver() {
    }
}
