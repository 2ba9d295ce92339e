/*
 * Implements r by returning a new array of length bytes copied from source, starting at offset.
 */
package com.google.android.gms;

final class aK implements r {
   @Override
   public final byte[] a(byte[] source, int offset, int length) {
      byte[] copy = new byte[length];
      System.arraycopy(source, offset, copy, 0, length);
      return copy;
   }
}
