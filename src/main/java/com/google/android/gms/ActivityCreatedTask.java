/*
 * Forwards an activity-created lifecycle callback to the measurement service as a deferred task.
 * The constructor captures the listener, the saved-state Bundle and the activity, and runTask
 * later wraps the activity and sends it along with the start time inherited from TimedTask.
 */
package com.google.android.gms;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

final class ActivityCreatedTask extends MeasurementClient.TimedTask {

    private final MeasurementClient.ActivityLifecycleListener owner;
    private final Bundle savedState;
    private final Activity activity;

    @Override
    final void runTask() throws RemoteException {
        String key = "".intern();
        String key2 = "".intern();

        Bundle bundle = null;
        // A null saved state stays null; otherwise a fresh Bundle is sent holding at most one
        // nested Bundle copied from it, so no other saved values are forwarded.
        if (savedState != null) {
            bundle = new Bundle();
            if (savedState.containsKey(key)) {
                Object object = savedState.get(key2);
                if (object instanceof Bundle) {
                    bundle.putBundle(key2, (Bundle) object);
                }
            }
        }

        owner.client.service.onActivityCreated(ObjectWrapper.wrap(activity), bundle, startElapsed);
    }

    ActivityCreatedTask(MeasurementClient.ActivityLifecycleListener activityLifecycleListener, Bundle bundle, Activity activity) {
        // Qualified super call binds the listener's client as the enclosing MeasurementClient
        // instance that the inner TimedTask class requires.
        activityLifecycleListener.client.super();
        this.owner = activityLifecycleListener;
        this.savedState = bundle;
        this.activity = activity;
    }
}
