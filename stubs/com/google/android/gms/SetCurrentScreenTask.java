// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

final class SetCurrentScreenTask extends MeasurementClient.TimedTask {
    SetCurrentScreenTask(MeasurementClient client, android.app.Activity activity, String screenName, String screenClass) {
        client.super();
    }

    @Override
    void runTask() {
        throw new UnsupportedOperationException();
    }
}
