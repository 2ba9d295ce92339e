/*
 * Subclass of al that passes map and int to super, ignores the comparator, and sets d from bs.d.
 */
package com.google.android.gms;

import java.util.Comparator;

public class a2<K, V> extends al<K, V> implements aH<K, V> {
    private final transient bM<V> d = (bM<V>) bs.d;

    a2(cb<K, bM<V>> map, int i, @javax.annotation.Nullable Comparator<? super V> comparator) {
        super(map, i);
    }
}
