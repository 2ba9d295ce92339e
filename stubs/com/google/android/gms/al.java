// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

import java.util.Collection;
import java.util.Map;

abstract class al<K, V> {
    al(cb<K, ?> map, int size) {
    }

    public Map<K, Collection<V>> a() {
        throw new UnsupportedOperationException();
    }

    boolean a(Object key) {
        throw new UnsupportedOperationException();
    }
}
