/*
 * Timed task that, when run, tells the measurement service that exposure of one ad unit begins,
 * passing the task's recorded start time.
 */
package com.google.android.gms;

import android.os.RemoteException;

final class fe extends MeasurementClient.TimedTask {
    private final MeasurementClient e;
    private final String f;

    fe(MeasurementClient client, String adUnitId) {
        client.super();
        this.e = client;
        this.f = adUnitId;
    }

    @Override
    final void runTask() throws RemoteException {
        e.service.beginAdUnitExposure(f, startElapsed);
    }
}
