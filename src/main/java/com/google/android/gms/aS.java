/*
 * Abstract serializable holder: a(value) rejects null through checkNotNull and wraps the value in
 * an ab, while c() returns the shared a9.a cast to the caller's type.
 */
package com.google.android.gms;

import java.io.Serializable;

public abstract class aS<T> implements Serializable {
   public static <T> aS<T> a(T value) {
      return new ab<>(com.google.common.base.Preconditions.checkNotNull(value));
   }

   aS() {
   }

   public static <T> aS<T> c() {
      return (aS<T>) a9.a;
   }

   public abstract T a();

   public abstract boolean b();
}
