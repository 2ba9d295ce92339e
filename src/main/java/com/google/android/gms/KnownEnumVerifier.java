/*
 * Stateless singleton eK whose a(int) accepts a number exactly when aC.c.a.a returns non-null for
 * it.
 */
package com.google.android.gms;

final class KnownEnumVerifier implements eK {

    private KnownEnumVerifier() {
    }

    @Override
    public final boolean a(int protoFieldIndex) {
        return aC.c.a.a(protoFieldIndex) != null;
    }

    static final eK INSTANCE = new KnownEnumVerifier();
}
