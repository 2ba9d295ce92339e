/*
 * Declares two boolean queries, a() and b(), that take no arguments.
 */
package com.google.android.gms;

public interface aZ {
   boolean a();

   boolean b();
}
