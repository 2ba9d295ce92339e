// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

import android.content.Context;

final class co {
    static void a() {
        throw new UnsupportedOperationException();
    }

    static co a(Context context) {
        throw new UnsupportedOperationException();
    }

    Object a(String key) {
        throw new UnsupportedOperationException();
    }
}
