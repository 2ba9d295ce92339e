/*
 * Adds withCapacity to a PrimitiveList of Integer; it returns another IntegerBuilder for a given
 * capacity.
 */
package com.google.android.gms;

public interface IntegerBuilder extends PrimitiveList<Integer> {
    IntegerBuilder withCapacity(int capacity);
}
