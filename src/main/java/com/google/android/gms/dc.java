/*
 * Contract for two boolean queries that take no arguments.
 */
package com.google.android.gms;

public interface dc {
  boolean a();

  boolean b();
}
