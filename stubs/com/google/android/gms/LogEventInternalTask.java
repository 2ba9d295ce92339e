// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

final class LogEventInternalTask extends MeasurementClient.TimedTask {
    LogEventInternalTask(MeasurementClient client, Long timestamp, String origin, String name, android.os.Bundle params, boolean logFirebaseEvent, boolean callerPackage) {
        client.super();
    }

    @Override
    void runTask() {
        throw new UnsupportedOperationException();
    }
}
