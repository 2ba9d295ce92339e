// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

final class gm {
    static int a(int hashCode) {
        throw new UnsupportedOperationException();
    }

    static int a(Object value) {
        throw new UnsupportedOperationException();
    }
}
