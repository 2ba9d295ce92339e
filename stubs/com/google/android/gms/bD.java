// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

import java.util.Map;

final class bD<K, V> extends bM<Map.Entry<K, V>> {
    bD(cb<K, V> map, Object[] entries, int offset, int size) {
    }
}
