/*
 * Deferred task that reports an activity stop to the measurement service, sending the wrapped
 * activity and the start time inherited from TimedTask.
 */
package com.google.android.gms;

import android.app.Activity;
import android.os.RemoteException;

final class ActivityStoppedTask extends MeasurementClient.TimedTask {

    private final MeasurementClient.ActivityLifecycleListener owner;
    private final Activity activity;

    @Override
    final void runTask() throws RemoteException {
        owner.client.service.onActivityStopped(ObjectWrapper.wrap(activity), startElapsed);
    }

    ActivityStoppedTask(MeasurementClient.ActivityLifecycleListener activityLifecycleListener, Activity activity) {
        // Qualified super call makes the listener's client the enclosing instance of inner class
        // TimedTask.
        activityLifecycleListener.client.super();
        this.owner = activityLifecycleListener;
        this.activity = activity;
    }
}
