package com.google.android.gms;

import android.app.Activity;
import android.os.RemoteException;

final class ActivityResumedTask extends cg.c {

    private final cg.a owner;
    private final Activity activity;

    @Override
    final void b() throws RemoteException {
        owner.client.l_2.onActivityResumed(cE.a(activity), d);
    }

    ActivityResumedTask(cg.a activityLifecycleListener, Activity activity) {
        activityLifecycleListener.client.super();
        this.owner = activityLifecycleListener;
        this.activity = activity;
    }
}
