/*
 * Declares a cloneable a7 subtype whose a_4 returns another aE.
 */
package com.google.android.gms;

public interface aE extends a7, Cloneable {
   aE a_4();
}
