package com.google.android.gms;

import android.app.Activity;
import android.os.RemoteException;

final class ActivityStartedTask extends cg.c {

    private final cg.a owner;
    private final Activity activity;

    @Override
    final void b() throws RemoteException {
        owner.client.l_2.onActivityStarted(cE.a(activity), d);
    }

    ActivityStartedTask(cg.a activityLifecycleListener, Activity activity) {
        activityLifecycleListener.client.super();
        this.owner = activityLifecycleListener;
        this.activity = activity;
    }
}
