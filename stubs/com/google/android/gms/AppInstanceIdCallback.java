// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

import android.os.Bundle;
import android.os.IBinder;

final class AppInstanceIdCallback implements f9 {
    static <T> T getValue(Bundle bundle, Class<T> type) {
        throw new UnsupportedOperationException();
    }

    Bundle getBundle(long timeoutMillis) {
        throw new UnsupportedOperationException();
    }

    String getString(long timeoutMillis) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void a(Bundle bundle) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IBinder asBinder() {
        throw new UnsupportedOperationException();
    }
}
