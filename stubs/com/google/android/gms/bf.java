// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

import android.os.Bundle;
import android.os.IBinder;

final class bf implements a0 {
    bf(IBinder binder) {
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
