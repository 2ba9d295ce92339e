/*
 * Abstract RemoteStub that also implements aL, passing null to the RemoteStub constructor.
 */
package com.google.android.gms;

public abstract class fi extends RemoteStub implements aL {
    protected fi() {
        super(null);
    }
}
