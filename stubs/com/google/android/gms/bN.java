// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

import android.os.Bundle;
import android.os.IBinder;

final class bN implements aL {
    bN(IBinder binder) {
    }

    @Override
    public int a() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void a(String origin, String name, Bundle params, long timestamp) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IBinder asBinder() {
        throw new UnsupportedOperationException();
    }
}
