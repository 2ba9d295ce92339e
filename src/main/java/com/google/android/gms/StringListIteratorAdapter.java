/*
 * Read-only ListIterator over the list in owner.a, starting at startIndex. Every navigation and
 * index call is forwarded to a delegate obtained once in the constructor. add, set and remove
 * throw UnsupportedOperationException, so the list cannot be changed through this iterator.
 */
package com.google.android.gms;

import java.util.ListIterator;

final class StringListIteratorAdapter implements ListIterator {

    private final aW owner;

    private final int startIndex;

    private ListIterator<String> delegate;

    @Override
    public final void set(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object next() {
        return delegate.next();
    }

    @Override
    public final boolean hasPrevious() {
        return delegate.hasPrevious();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int nextIndex() {
        return delegate.nextIndex();
    }

    @Override
    public final void add(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object previous() {
        return delegate.previous();
    }

    @Override
    public final int previousIndex() {
        return delegate.previousIndex();
    }

    @Override
    public final boolean hasNext() {
        return delegate.hasNext();
    }

    StringListIteratorAdapter(aW owner, int startIndex) {
        this.owner = owner;
        this.startIndex = startIndex;
        // Starting at n, the first next() returns element n and nextIndex() reports n; an index
        // below 0 or above the list size makes listIterator throw IndexOutOfBoundsException.
        this.delegate = owner.a.listIterator(startIndex);
    }
}
