/*
 * Declares a per-class lookup that returns a bq, plus a per-class boolean check.
 */
package com.google.android.gms;

interface ad {
   bq a(Class<?> type);

   boolean b(Class<?> type);
}
