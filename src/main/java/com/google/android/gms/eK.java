/*
 * Declares one check that answers true or false for an int.
 */
package com.google.android.gms;

public interface eK {
    boolean a(int i);
}
