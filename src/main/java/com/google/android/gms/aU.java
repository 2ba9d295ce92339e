/*
 * Holds one shared instance whose a() returns a cN from a delegate wrapped by eQ.a around a bV,
 * and a_3 returns that cN's a().
 */
package com.google.android.gms;

public final class aU implements gH {
   private static aU a = new aU();
   private final gH<cN> b;

   public static boolean a_3() {
      return ((cN) a.a()).a();
   }

   private aU(gH<cN> delegate) {
      this.b = eQ.a(delegate);
   }

   @Override
   public final Object a() {
      return this.b.a();
   }

   public aU() {
      this(eQ.a(new bV()));
   }
}
