package com.google.android.gms;

import android.app.Activity;
import android.os.RemoteException;

final class ActivityStoppedTask extends cg.c {

    private final cg.a owner;
    private final Activity activity;

    @Override
    final void b() throws RemoteException {
        owner.client.l_2.onActivityStopped(cE.a(activity), d);
    }

    ActivityStoppedTask(cg.a activityLifecycleListener, Activity activity) {
        activityLifecycleListener.client.super();
        this.owner = activityLifecycleListener;
        this.activity = activity;
    }
}
