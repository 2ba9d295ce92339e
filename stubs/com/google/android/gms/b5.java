// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

final class b5 implements gH<dY> {
    @Override
    public dY a() {
        throw new UnsupportedOperationException();
    }
}
