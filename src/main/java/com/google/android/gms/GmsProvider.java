/*
 * Static accessor returning the shared cV instance held in ex.b.
 */
package com.google.android.gms;

public final class GmsProvider {

    public static cV defaultProvider() {
        return ex.b;
    }
}
