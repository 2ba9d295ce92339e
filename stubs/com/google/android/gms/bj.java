// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

import android.net.Uri;

final class bj {
    Uri g;
    String b;
    String d;

    bj(Uri uri) {
    }

    df<Boolean> a(String name, boolean defaultValue) {
        throw new UnsupportedOperationException();
    }

    df<Long> a(String name, long defaultValue) {
        throw new UnsupportedOperationException();
    }

    df<Double> a(String name, double defaultValue) {
        throw new UnsupportedOperationException();
    }

    df<String> a(String name, String defaultValue) {
        throw new UnsupportedOperationException();
    }
}
