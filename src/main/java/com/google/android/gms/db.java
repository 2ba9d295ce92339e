/*
 * Read-only contract for five typed configuration values.
 */
package com.google.android.gms;

public interface db {

  double c();

  long a();

  boolean e();

  String b();

  long d();
}
