/*
 * Fills a table from each listed K.e value minus one to a case number from 1 to 7, for use in a
 * switch.
 */
package com.google.android.gms;

final class dd {
  // Maps the constants of K.e to switch positions.
  static final int[] a = new int[K.e.a().length];

  static {
    // Each entry has its own try, so a NoSuchFieldError for one absent constant leaves only that
    // slot at zero.
    try {
      a[K.e.a - 1] = 1;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      a[K.e.j - 1] = 2;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      a[K.e.c - 1] = 3;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      a[K.e.m - 1] = 4;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      a[K.e.e - 1] = 5;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      a[K.e.g - 1] = 6;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      a[K.e.h - 1] = 7;
    } catch (NoSuchFieldError ignored) {
    }
  }
}
