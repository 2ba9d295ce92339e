/*
 * Runs a ValueSupplier, and if it throws SecurityException, retries it once with the Binder
 * calling identity cleared.
 */
package com.google.android.gms;

import android.os.Binder;

public final class IdentityCallRunner {

    public static <V> V callWithIdentityFallback(ValueSupplier<V> callable) {
        try {
            return callable.get();
        } catch (SecurityException e1) {
            // The identity is restored in finally; a second SecurityException propagates.
            long id2 = Binder.clearCallingIdentity();
            try {
                return callable.get();
            } finally {
                Binder.restoreCallingIdentity(id2);
            }
        }
    }
}
