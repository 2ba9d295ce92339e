/*
 * Static accessors read four boolean values from an fY snapshot obtained through the single shared
 * instance. Each call asks that instance's provider for the current fY, and the provider wraps a
 * new f2 through eQ.a in both constructors.
 */
package com.google.android.gms;

public final class ExperimentFlags2 implements gH {
   private static ExperimentFlags2 sharedInstance = new ExperimentFlags2();
   private final gH<fY> provider;

   public ExperimentFlags2() {
      this(eQ.a(new f2()));
   }

   private ExperimentFlags2(gH<fY> source) {
      this.provider = eQ.a(source);
   }

   public static boolean isFirstEnabled() {
      return ((fY)sharedInstance.a()).c();
   }

   public static boolean isSecondEnabled() {
      return ((fY)sharedInstance.a()).d();
   }

   public static boolean isThirdEnabled() {
      return ((fY)sharedInstance.a()).a();
   }

   public static boolean isFourthEnabled() {
      return ((fY)sharedInstance.a()).b();
   }

   @Override
   public final Object a() {
      return (fY)this.provider.a();
   }
}
