// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

final class Guard {
    static int taskPriority;

    static MeasurementClient[] getClients() {
        throw new UnsupportedOperationException();
    }

    static void setClients(MeasurementClient[] clients) {
        throw new UnsupportedOperationException();
    }
}
