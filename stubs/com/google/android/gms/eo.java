// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

import android.content.Context;

final class eo {
    eo(Context context) {
    }

    boolean a(String key, boolean defaultValue) {
        throw new UnsupportedOperationException();
    }

    float a(String key, float defaultValue) {
        throw new UnsupportedOperationException();
    }

    String a(String key, String defaultValue) {
        throw new UnsupportedOperationException();
    }
}
