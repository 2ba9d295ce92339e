/*
 * gW subclass that only forwards its detail text to the superclass constructor.
 */
package com.google.android.gms;

public final class NamedGmsException extends gW {

    public NamedGmsException(String detail) {
        super(detail);
    }
}
