// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

final class ActivitySaveInstanceStateTask extends MeasurementClient.TimedTask {
    ActivitySaveInstanceStateTask(MeasurementClient.ActivityLifecycleListener listener, android.app.Activity activity, AppInstanceIdCallback callback) {
        listener.client.super();
    }

    @Override
    void runTask() {
        throw new UnsupportedOperationException();
    }
}
