/*
 * Declares one boolean query a() that takes no arguments.
 */
package com.google.android.gms;

public interface aJ {
   boolean a();
}
