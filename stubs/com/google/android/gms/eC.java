// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

import android.net.Uri;

final class eC {
    static Uri a(String name) {
        throw new UnsupportedOperationException();
    }
}
