// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

import java.util.concurrent.ThreadFactory;

final class ExecutorCallback implements ThreadFactory {
    ExecutorCallback(MeasurementClient client) {
    }

    @Override
    public Thread newThread(Runnable runnable) {
        throw new UnsupportedOperationException();
    }
}
