// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

final class dG extends df<String> {
    dG(bj factory, String name, String defaultValue, boolean enabled) {
        super(factory, name, defaultValue, enabled);
    }

    @Override
    final String a(Object data) {
        throw new UnsupportedOperationException();
    }
}
