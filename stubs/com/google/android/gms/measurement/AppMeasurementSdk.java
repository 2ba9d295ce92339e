// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms.measurement;

import com.google.android.gms.MeasurementClient;

public final class AppMeasurementSdk {
    public AppMeasurementSdk(MeasurementClient client) {
    }
}
