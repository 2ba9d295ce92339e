/*
 * Base for read-only list iterators. add and set always throw UnsupportedOperationException, and
 * the Guava parent does the same for remove, so subclasses only supply navigation.
 */
package com.google.android.gms;

import java.util.ListIterator;

public abstract class eM<E> extends com.google.common.collect.UnmodifiableIterator<E> implements ListIterator<E> {

    @Override
	@Deprecated
    public final void add(E element) {
        throw new UnsupportedOperationException();
    }

    @Override
	@Deprecated
    public final void set(E element) {
        throw new UnsupportedOperationException();
    }

    protected eM() {
    }
}
