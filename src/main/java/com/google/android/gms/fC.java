package com.google.android.gms;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * This class is used to schedule an operation to clear conditional user properties.
 */
final class fC extends cg.c {

    private final cg e;
    private final String f;
    private final String h;
    private final Bundle g;

    fC(cg measurementClient, String packageName, String propertyName, Bundle params) {
        measurementClient.super();
        this.e = measurementClient;
        this.f = packageName;
        this.h = propertyName;
        this.g = params;
    }

    @Override
    final void b() throws RemoteException {
        e.l_2.clearConditionalUserProperty(f, h, g);
    }
}
