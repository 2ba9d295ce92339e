/*
 * Builds gH suppliers. a(T) wraps a fixed element in aI. a(gH) wraps a supplier in eV when it is
 * Serializable and in ao otherwise, and returns it unchanged when it is already either type, so
 * repeated wrapping adds no layers.
 */
package com.google.android.gms;

import java.io.Serializable;

public final class eQ {
    private static String b;
    
    static {
        if (b() == null) {
            b("");
        }
    }

    public static String b() {
        return b;
    }

    public static void b(String name) {
        b = name;
    }
    
    public static <T> gH<T> a(@javax.annotation.Nullable T element) {
        return new aI<>(element);
    }

    public static <T> gH<T> a(gH<T> supplier) {
        if (!((supplier instanceof ao)) && (!(supplier instanceof eV))) {
            if ((supplier instanceof Serializable))
                return new eV<T>(supplier);
            return new ao<T>(supplier);
        }
        return supplier;
    }
}
