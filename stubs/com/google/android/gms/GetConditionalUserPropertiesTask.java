// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

final class GetConditionalUserPropertiesTask extends MeasurementClient.TimedTask {
    GetConditionalUserPropertiesTask(MeasurementClient client, String packageName, String match, AppInstanceIdCallback callback) {
        client.super();
    }

    @Override
    void runTask() {
        throw new UnsupportedOperationException();
    }
}
