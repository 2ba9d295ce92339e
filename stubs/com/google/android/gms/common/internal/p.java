// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms.common.internal;

public final class p {
    public static void b(String message) {
        throw new UnsupportedOperationException();
    }
}
