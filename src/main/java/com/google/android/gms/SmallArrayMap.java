/*
 * Holds an Object array of twice the requested capacity, a size count and a readOnly flag; the
 * default capacity of 4 gives 8 slots.
 */
package com.google.android.gms;

public final class SmallArrayMap<K, V> {

    Object[] entries;

    int size;

    boolean readOnly;

    SmallArrayMap(int capacity) {
        this.entries = new Object[(capacity * 2)];
        this.size = 0;
        this.readOnly = false;
    }

    public SmallArrayMap() {
        this(4);
    }

}
