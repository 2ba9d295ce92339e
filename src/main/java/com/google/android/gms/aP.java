/*
 * Holds one shared instance whose a() returns a dY from a delegate wrapped by eQ.a around a b5,
 * and a_3 returns that dY's a().
 */
package com.google.android.gms;

public final class aP implements gH {
   private static aP a = new aP();
   private final gH<dY> b;

   @Override
   public final Object a() {
      return this.b.a();
   }

   public static boolean a_3() {
      return ((dY) a.a()).a();
   }

   private aP(gH<dY> delegate) {
      this.b = eQ.a(delegate);
   }

   public aP() {
      this(eQ.a(new b5()));
   }
}
