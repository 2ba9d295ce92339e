/*
 * Presents a cS as a read-only list of strings. get, size, a_3 and a_4 forward to the wrapped cS,
 * a(A) throws UnsupportedOperationException, and b() returns this same view. Both iterators work
 * over this view, not over the delegate.
 */
package com.google.android.gms;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public final class aW extends AbstractList implements cS, RandomAccess {
   final cS a;

   public aW(cS delegate) {
      this.a = delegate;
   }

   @Override
   public final Object get(int index) {
      // The cast makes a non-String element from the delegate throw ClassCastException.
      return (String) this.a.get(index);
   }

   @Override
   public final ListIterator<String> listIterator(int index) {
      return new StringListIteratorAdapter(this, index);
   }

   @Override
   public final Iterator<String> iterator() {
      return new eO(this);
   }

   @Override
   public final void a(A value) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final List<?> a_4() {
      return this.a.a_4();
   }

   @Override
   public final int size() {
      return this.a.size();
   }

   @Override
   public final Object a_3(int index) {
      return this.a.a_3(index);
   }

   @Override
   public final cS b() {
      return this;
   }
}
