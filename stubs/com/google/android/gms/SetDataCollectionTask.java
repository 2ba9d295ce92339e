// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

final class SetDataCollectionTask extends MeasurementClient.TimedTask {
    SetDataCollectionTask(MeasurementClient client, boolean enabled) {
        client.super();
    }

    @Override
    void runTask() {
        throw new UnsupportedOperationException();
    }
}
