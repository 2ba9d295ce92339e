// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

final class bk extends bS<Object> {
    bk(Object[] entries, int offset, int size) {
    }
}
