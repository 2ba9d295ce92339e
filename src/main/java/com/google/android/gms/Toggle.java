/*
 * Interface reporting a single on/off state through isEnabled.
 */
package com.google.android.gms;

public interface Toggle {
   boolean isEnabled();
}
