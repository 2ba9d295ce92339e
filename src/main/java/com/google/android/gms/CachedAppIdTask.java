/*
 * Deferred task that asks the measurement service for the cached app instance id, handing it the
 * f9 callback to answer.
 */
package com.google.android.gms;

import android.os.RemoteException;

final class CachedAppIdTask extends MeasurementClient.TimedTask {

    private final MeasurementClient owner;

    private final f9 callback;

    @Override
    protected final void onSkipped() {
        callback.a(null);
    }

    @Override
    final void runTask() throws RemoteException {
        owner.service.getCachedAppInstanceId(callback);
    }

    CachedAppIdTask(MeasurementClient owner, f9 callback) {
        owner.super();
        this.owner = owner;
        this.callback = callback;
    }
}
