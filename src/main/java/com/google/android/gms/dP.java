/*
 * Builds a lookup table that maps each fz constant's ordinal to a fixed integer from 1 to 18. The
 * table is sized from fz.values() and filled once in the static initializer. Any slot that is
 * never written keeps the int default of 0.
 */
package com.google.android.gms;

final class dP {
    /**
     * Indexed by ordinal, so its length follows however many fz constants exist at class load, not
     * the 18 listed below.
     */
    private static final int[] $SwitchMap$com$google$android$gms$fz = new int[fz.values().length];

    static {
        // Each line has its own guard. If a constant is missing from fz at run time, the
        // NoSuchFieldError is swallowed, that slot stays 0, and the other constants are still
        // numbered.
        try {
            $SwitchMap$com$google$android$gms$fz[fz.zza.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$android$gms$fz[fz.zzb.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$android$gms$fz[fz.zzc.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$android$gms$fz[fz.zzd.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$android$gms$fz[fz.zze.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$android$gms$fz[fz.zzf.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$android$gms$fz[fz.zzg.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$android$gms$fz[fz.zzh.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$android$gms$fz[fz.zzl.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$android$gms$fz[fz.zzm.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$android$gms$fz[fz.zzo.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$android$gms$fz[fz.zzp.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$android$gms$fz[fz.zzq.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$android$gms$fz[fz.zzr.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$android$gms$fz[fz.zzi.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$android$gms$fz[fz.zzj.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$android$gms$fz[fz.zzk.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        // Last entry. A new fz constant needs its own guarded line with an unused number, or its
        // slot stays 0.
        try {
            $SwitchMap$com$google$android$gms$fz[fz.zzn.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
    }
}
