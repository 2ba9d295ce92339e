// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

import android.content.Context;

final class dh {
    static aS<dn> a(Context context) {
        throw new UnsupportedOperationException();
    }
}
