// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

import java.util.Map;

final class b6 extends Thread {
    b6(fF owner, Map<String, String> details) {
    }
}
