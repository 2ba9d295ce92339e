/*
 * Deferred task that reports an activity's destruction to the measurement service, passing the
 * activity through ObjectWrapper.wrap together with the start time inherited from TimedTask.
 */
package com.google.android.gms;

import android.app.Activity;
import android.os.RemoteException;

final class ActivityDestroyedTask extends MeasurementClient.TimedTask {

    private final MeasurementClient.ActivityLifecycleListener owner;
    private final Activity activity;

    ActivityDestroyedTask(MeasurementClient.ActivityLifecycleListener activityLifecycleListener, Activity activity) {
        // Qualified super call supplies the listener's client as the enclosing instance of the
        // inner TimedTask class.
        activityLifecycleListener.client.super();
        this.owner = activityLifecycleListener;
        this.activity = activity;
    }

    @Override
    final void runTask() throws RemoteException {
        owner.client.service.onActivityDestroyed(ObjectWrapper.wrap(activity), startElapsed);
    }
}
