package com.google.android.gms;

public final class ac implements gH {
   private static ac a = new ac();
   private final gH<I> b;

   public static boolean c() {
      return ((I) a.a()).c();
   }

   public ac() {
      this(eQ.a(new bl()));
   }

   @Override
   public final Object a() {
      return this.b.a();
   }

   public static boolean b() {
      return ((I) a.a()).a();
   }

   private ac(gH<I> delegate) {
      this.b = eQ.a(delegate);
   }

   public static boolean d() {
      return ((I) a.a()).d();
   }

   public static boolean a_3() {
      return ((I) a.a()).b();
   }
}
