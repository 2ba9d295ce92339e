// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

final class LogInternalTask extends MeasurementClient.TimedTask {
    LogInternalTask(MeasurementClient client, boolean report, int level, String message, Object first, Object second, Object third) {
        client.super();
    }

    @Override
    void runTask() {
        throw new UnsupportedOperationException();
    }
}
