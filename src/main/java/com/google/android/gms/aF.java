/*
 * Pairs a byte array of fixed capacity with a dV over it; a() calls the dV's b() before wrapping
 * that same array in a C.
 */
package com.google.android.gms;

final class aF {
   private final byte[] a;
   private final dV b;

   aF(int capacity) {
      this.a = new byte[capacity];
      this.b = dV.b(this.a);
   }

   public final dV b() {
      return this.b;
   }

   public final A a() {
      this.b.b();
      return new C(this.a);
   }
}
