// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

import android.net.Uri;

interface dn {
    String a(Uri uri, String packageName, String prefix, String name);
}
