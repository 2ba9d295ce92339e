// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

final class fE {
    static final class a {
        static final class c {
            static c a(int number) {
                throw new UnsupportedOperationException();
            }
        }
    }

    static final class d {
    }

    static final class e {
        static final class a {
            static a a(int number) {
                throw new UnsupportedOperationException();
            }
        }
    }
}
