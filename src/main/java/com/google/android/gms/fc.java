/*
 * Timed task that asks the measurement service to generate an event id for callback e; if the task
 * is skipped, the callback is given null directly.
 */
package com.google.android.gms;

import android.os.RemoteException;

final class fc extends MeasurementClient.TimedTask {
    private final MeasurementClient f;
    private final f9 e;

    @Override
    final void runTask() throws RemoteException {
        f.service.generateEventId(e);
    }

    @Override
    protected final void onSkipped() {
        e.a(null);
    }

    fc(MeasurementClient client, f9 eventIdCallback) {
        client.super();
        this.f = client;
        this.e = eventIdCallback;
    }
}
