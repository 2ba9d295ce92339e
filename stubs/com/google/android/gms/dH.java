// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

final class dH extends df<Long> {
    dH(bj factory, String name, Long defaultValue, boolean enabled) {
        super(factory, name, defaultValue, enabled);
    }

    @Override
    final Long a(Object data) {
        throw new UnsupportedOperationException();
    }
}
