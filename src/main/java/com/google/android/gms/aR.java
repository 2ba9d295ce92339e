/*
 * Holds four public mutable fields: a K, a V and two fz values.
 */
package com.google.android.gms;

final class aR<K, V> {
   public fz a;
   public K b;
   public V c;
   public fz d;
}
