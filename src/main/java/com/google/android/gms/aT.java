/*
 * Declares a lookup that returns a cq typed to the given class.
 */
package com.google.android.gms;

interface aT {
   <T> cq<T> a(Class<T> type);
}
