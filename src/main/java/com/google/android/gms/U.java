/*
 * Declares an empty public final class with no members at all.
 */
package com.google.android.gms;

public final class U {
}
