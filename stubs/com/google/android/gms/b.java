// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

final class b {
    Object get(Object key) {
        throw new UnsupportedOperationException();
    }

    Object a(Comparable key, Object value) {
        throw new UnsupportedOperationException();
    }

    Object remove(Object key) {
        throw new UnsupportedOperationException();
    }

    int size() {
        throw new UnsupportedOperationException();
    }

    void clear() {
        throw new UnsupportedOperationException();
    }

    void g() {
        throw new UnsupportedOperationException();
    }
}
