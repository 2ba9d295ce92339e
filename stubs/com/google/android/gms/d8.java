// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

final class d8 extends df<Boolean> {
    d8(bj factory, String name, Boolean defaultValue, boolean enabled) {
        super(factory, name, defaultValue, enabled);
    }

    @Override
    final Boolean a(Object data) {
        throw new UnsupportedOperationException();
    }
}
