// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

import android.content.Context;
import android.net.Uri;

final class cK {
    static boolean a(Context context, Uri uri) {
        throw new UnsupportedOperationException();
    }
}
