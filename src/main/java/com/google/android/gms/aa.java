/*
 * Abstract byte-range processor: a(bytes, offset, length) succeeds only when the stateful a,
 * started from state 0, returns 0. b turns a range into a String or throws gW.
 */
package com.google.android.gms;

abstract class aa {
   final boolean a(byte[] bytes, int offset, int length) {
      return this.a(0, bytes, offset, length) == 0;
   }

   abstract int a(int state, byte[] bytes, int offset, int length);

   abstract int a(CharSequence text, byte[] bytes, int offset, int length);

   abstract String b(byte[] bytes, int offset, int length) throws gW;
}
