// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

final class eI {
    static void a(Object value, String name) {
        throw new UnsupportedOperationException();
    }

    static void a(int index, int size) {
        throw new UnsupportedOperationException();
    }

    static void b(boolean state, String message) {
        throw new UnsupportedOperationException();
    }
}
