// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

import java.util.Iterator;

final class cr<T extends M<T>> {
    static void a(dV output, fz type, int number, Object value) {
        throw new UnsupportedOperationException();
    }

    static int a(fz type, int number, Object value) {
        throw new UnsupportedOperationException();
    }

    Iterator e() {
        throw new UnsupportedOperationException();
    }
}
