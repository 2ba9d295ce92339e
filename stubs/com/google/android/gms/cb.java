// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

import java.util.Map;

abstract class cb<K, V> {
    public abstract V get(Object key);

    public abstract int size();

    abstract bM<Map.Entry<K, V>> c();

    abstract bM<K> b();

    abstract bS<V> a();
}
