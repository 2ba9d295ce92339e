/*
 * Timed task that, when run, tells the measurement service that exposure of one ad unit ends,
 * passing the task's recorded start time.
 */
package com.google.android.gms;

import android.os.RemoteException;

final class fa extends MeasurementClient.TimedTask {
    private final MeasurementClient f;
    private final String e;

    @Override
    final void runTask() throws RemoteException {
        f.service.endAdUnitExposure(e, startElapsed);
    }

    fa(MeasurementClient owner, String adUnitId) {
        owner.super();
        this.f = owner;
        this.e = adUnitId;
    }
}
