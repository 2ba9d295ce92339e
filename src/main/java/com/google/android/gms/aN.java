/*
 * Builds two lookup tables for switch statements over the enums fz and i. Each array is indexed by
 * a constant's ordinal and holds that constant's 1-based case number. The fz table sets eighteen
 * entries and the i table nine. Any ordinal left unset stays 0, matches no case, and so falls to
 * the switch's default branch.
 */
package com.google.android.gms;

final class aN {
   /**
    * Sized from fz.values() when the class loads, so every ordinal present at run time has a slot.
    */
   static final int[] $SwitchMap$com$google$android$gms$fz = new int[fz.values().length];
   /**
    * Assigned later in the static block, once the fz table is filled.
    */
   static final int[] $SwitchMap$com$google$android$gms$i;

   static {
      // Each assignment has its own try, so a constant missing from fz at run time throws a
      // NoSuchFieldError that is swallowed, and the other entries stay intact.
      try {
         $SwitchMap$com$google$android$gms$fz[fz.zza.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$google$android$gms$fz[fz.zzb.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$google$android$gms$fz[fz.zzc.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$google$android$gms$fz[fz.zzd.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$google$android$gms$fz[fz.zze.ordinal()] = 5;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$google$android$gms$fz[fz.zzf.ordinal()] = 6;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$google$android$gms$fz[fz.zzg.ordinal()] = 7;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$google$android$gms$fz[fz.zzh.ordinal()] = 8;
      } catch (NoSuchFieldError e) {
      }
      try {
         // The numbers follow case order, not constant names: zzj gets 9, zzk 10 and zzi 11. A
         // switch on fz.zzi therefore reads the slot at zzi.ordinal() and jumps to case 11.
         $SwitchMap$com$google$android$gms$fz[fz.zzj.ordinal()] = 9;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$google$android$gms$fz[fz.zzk.ordinal()] = 10;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$google$android$gms$fz[fz.zzi.ordinal()] = 11;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$google$android$gms$fz[fz.zzl.ordinal()] = 12;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$google$android$gms$fz[fz.zzm.ordinal()] = 13;
      } catch (NoSuchFieldError e) {
      }
      try {
         // In the same way, zzo through zzr take 14 to 17 and zzn comes last with 18.
         $SwitchMap$com$google$android$gms$fz[fz.zzo.ordinal()] = 14;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$google$android$gms$fz[fz.zzp.ordinal()] = 15;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$google$android$gms$fz[fz.zzq.ordinal()] = 16;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$google$android$gms$fz[fz.zzr.ordinal()] = 17;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$google$android$gms$fz[fz.zzn.ordinal()] = 18;
      } catch (NoSuchFieldError e) {
      }
      // Sized from i.values(), so its length does not depend on the fz table.
      $SwitchMap$com$google$android$gms$i = new int[i.values().length];
      try {
         $SwitchMap$com$google$android$gms$i[i.zza.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$google$android$gms$i[i.zzb.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$google$android$gms$i[i.zzc.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$google$android$gms$i[i.zzd.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$google$android$gms$i[i.zze.ordinal()] = 5;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$google$android$gms$i[i.zzf.ordinal()] = 6;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$google$android$gms$i[i.zzg.ordinal()] = 7;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$google$android$gms$i[i.zzh.ordinal()] = 8;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$google$android$gms$i[i.zzi.ordinal()] = 9;
      } catch (NoSuchFieldError e) {
      }
   }
}
