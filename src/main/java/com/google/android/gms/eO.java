/*
 * Iterates the strings in an aW's a collection. next and hasNext forward to an iterator taken once
 * at construction, and remove always throws UnsupportedOperationException.
 */
package com.google.android.gms;

import java.util.Iterator;

final class eO implements Iterator<String> {
    private final aW b;
        private Iterator<String> a;
    
    eO(aW source) {
            this.b = source;
            this.a = source.a.iterator();
        }
    
    @Override
    public final String next() {
            String value = this.a.next();
            return value;
        }
    
    @Override
    public final boolean hasNext() {
            return this.a.hasNext();
        }
    
    @Override
    public final void remove() {
            throw new UnsupportedOperationException();
        }
}
