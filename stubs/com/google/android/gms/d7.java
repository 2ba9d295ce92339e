// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

final class d7 {
    static <T> T a(T value, String name) {
        throw new UnsupportedOperationException();
    }
}
