// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

final class GetUserPropertiesTask extends MeasurementClient.TimedTask {
    GetUserPropertiesTask(MeasurementClient client, String packageName, String prefix, boolean includeInternal, AppInstanceIdCallback callback) {
        client.super();
    }

    @Override
    void runTask() {
        throw new UnsupportedOperationException();
    }
}
