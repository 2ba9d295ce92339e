// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

final class GetMaxUserPropertiesTask extends MeasurementClient.TimedTask {
    GetMaxUserPropertiesTask(MeasurementClient client, String origin, AppInstanceIdCallback callback) {
        client.super();
    }

    @Override
    void runTask() {
        throw new UnsupportedOperationException();
    }
}
