// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

final class bp {
    static final class a {
        static al<String, String> a() {
            throw new UnsupportedOperationException();
        }
    }
}
