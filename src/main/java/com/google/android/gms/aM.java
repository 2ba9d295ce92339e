/*
 * Declares an empty c6 implementation typed on fE.a.c.
 */
package com.google.android.gms;

final class aM implements c6<fE.a.c> {
}
