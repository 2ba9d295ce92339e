// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

class A {
    static A a;

    static A a(String text) {
        throw new UnsupportedOperationException();
    }

    int c() {
        throw new UnsupportedOperationException();
    }
}
