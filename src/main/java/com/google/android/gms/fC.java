/*
 * Wraps one clearConditionalUserProperty call as a MeasurementClient.TimedTask, keeping the
 * package name, property name and Bundle until runTask passes them to the client's service.
 */
package com.google.android.gms;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * This class is used to schedule an operation to clear conditional user properties.
 */
final class fC extends MeasurementClient.TimedTask {

    private final MeasurementClient e;
    private final String f;
    private final String h;
    private final Bundle g;

    fC(MeasurementClient measurementClient, String packageName, String propertyName, Bundle params) {
        // Binds the inner TimedTask superclass to this client instance.
        measurementClient.super();
        this.e = measurementClient;
        this.f = packageName;
        this.h = propertyName;
        this.g = params;
    }

    @Override
    final void runTask() throws RemoteException {
        e.service.clearConditionalUserProperty(f, h, g);
    }
}
