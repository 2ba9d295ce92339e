// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

import android.content.Context;

final class cB {
    static void a() {
        throw new UnsupportedOperationException();
    }

    static a4 b(Context context, Runnable onChange) {
        throw new UnsupportedOperationException();
    }
}
