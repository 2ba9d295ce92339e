package com.google.android.gms;

/**
 * Interface with one method that maps a String to an Object.
 */
interface a4 {
    Object a(String str);
}
