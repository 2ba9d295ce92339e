// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

import java.lang.ref.ReferenceQueue;

final class b4 {
    b4(Throwable throwable, ReferenceQueue<Throwable> queue) {
    }
}
