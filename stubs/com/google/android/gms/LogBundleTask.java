// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

final class LogBundleTask extends MeasurementClient.TimedTask {
    LogBundleTask(MeasurementClient client, android.os.Bundle bundle) {
        client.super();
    }

    @Override
    void runTask() {
        throw new UnsupportedOperationException();
    }
}
