/*
 * Implements cV as a no-op: the given Runnable or Callable is returned unchanged.
 */
package com.google.android.gms;

import java.util.concurrent.Callable;

final class PassThroughDecorator implements cV {
   @Override
   public final Runnable a(Runnable runnable) {
      return runnable;
   }

   @Override
   public final <V> Callable<V> a(Callable<V> callable) {
      return callable;
   }
}
