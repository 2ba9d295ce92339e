/*
 * bX<Long> extension declaring an unboxed long read by index and a capacity-taking method
 * returning another PrimitiveLongList.
 */
package com.google.android.gms;

public interface PrimitiveLongList extends bX<Long> {

    PrimitiveLongList copyWithCapacity(int capacity);

    long getLong(int index);
}
