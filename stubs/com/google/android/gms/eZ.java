// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

final class eZ implements gH<eR> {
    @Override
    public eR a() {
        throw new UnsupportedOperationException();
    }
}
