// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

final class aC {
    static final class c {
        static final class a {
            static a a(int number) {
                throw new UnsupportedOperationException();
            }
        }
    }
}
