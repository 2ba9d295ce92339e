/*
 * Holds one shared instance whose a() returns an ey from a delegate wrapped by eQ.a around an e7,
 * and a_3 returns that ey's a().
 */
package com.google.android.gms;

public final class aD implements gH {
   private static aD a = new aD();
   private final gH<ey> b;

   private aD(gH<ey> delegate) {
      this.b = eQ.a(delegate);
   }

   public static boolean a_3() {
      return ((ey) a.a()).a();
   }

   @Override
   public final Object a() {
      return this.b.a();
   }

   public aD() {
      this(eQ.a(new e7()));
   }
}
