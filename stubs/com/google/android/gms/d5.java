// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

final class d5 extends df<Double> {
    d5(bj factory, String name, Double defaultValue, boolean enabled) {
        super(factory, name, defaultValue, enabled);
    }

    @Override
    final Double a(Object data) {
        throw new UnsupportedOperationException();
    }
}
