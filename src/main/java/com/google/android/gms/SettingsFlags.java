/*
 * Static accessors read three boolean values and one long from an eR snapshot obtained through the
 * single shared instance. Each call asks that instance's provider for the current eR, and the
 * provider wraps a new eZ through eQ.a.
 */
package com.google.android.gms;

public final class SettingsFlags implements gH {
   private static SettingsFlags sharedInstance = new SettingsFlags();
   private final gH<eR> provider;

   public SettingsFlags() {
      this(eQ.a(new eZ()));
   }

   private SettingsFlags(gH<eR> source) {
      this.provider = eQ.a(source);
   }

   public static boolean isFirstEnabled() {
      return ((eR)sharedInstance.a()).a();
   }

   public static boolean isSecondEnabled() {
      return ((eR)sharedInstance.a()).c();
   }

   public static boolean isThirdEnabled() {
      return ((eR)sharedInstance.a()).b();
   }

   public static long getLongValue() {
      return ((eR)sharedInstance.a()).d();
   }

   @Override
   public final Object a() {
      return (eR)this.provider.a();
   }
}
