/*
 * Collection view over a dE: size, iteration through dE.d() and clear all delegate to it, so the
 * view holds no elements of its own.
 */
package com.google.android.gms;

import java.util.AbstractCollection;
import java.util.Iterator;

/** Collection view backed by a {@link dE}. */
final class fJ extends AbstractCollection {

    private final dE a;

    fJ(dE map) {
        this.a = map;
    }

    @Override
    public final int size() {
        return a.size();
    }

    @Override
    public final Iterator iterator() {
        return this.a.d();
    }

    @Override
    public final void clear() {
        this.a.clear();
    }
}
