/*
 * Timed task for MeasurementClient: runTask asks the client's service for the GMP app ID with
 * callback f, and onSkipped hands f null instead.
 */
package com.google.android.gms;

import android.os.RemoteException;

final class fI extends MeasurementClient.TimedTask {
    private final MeasurementClient e;
    private final f9 f;

    @Override
    protected final void onSkipped() {
        f.a(null);
    }

    @Override
    final void runTask()
            throws RemoteException {
        this.e.service.getGmpAppId(f);
    }

    fI(MeasurementClient client, f9 callback) {
        client.super();
        this.e = client;
        this.f = callback;
    }
}
