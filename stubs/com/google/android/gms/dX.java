// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

final class dX {
    static boolean a(Object first, Object second) {
        throw new UnsupportedOperationException();
    }
}
