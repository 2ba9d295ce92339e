/*
 * Declares a view whose a() maps each key to a collection of values.
 */
package com.google.android.gms;

import java.util.Collection;
import java.util.Map;

public interface aH<K, V> {
   Map<K, Collection<V>> a();
}
