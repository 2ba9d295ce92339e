/*
 * Wraps one possibly-null value as a gH whose a() returns it unchanged. Equality and hashing
 * depend on that value alone, and toString puts the text b, built once in the static block, in
 * front of it.
 */
package com.google.android.gms;

import java.io.Serializable;
import java.util.Arrays;

final class aI<T> implements gH<T>, Serializable {
   private static final String b;
   @javax.annotation.Nullable
   private final T a;

   static {
      // Decodes the string constant with a repeating seven-value key.
      char[] chars = "".toCharArray();
      int length = chars.length;
      for (int i = 0; length > i; i++) {
         char ch = chars[i];
         int keyIndex = i % 7;
         chars[i] = (char) (ch ^ ((keyIndex != 0
               ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? keyIndex != 4 ? keyIndex != 5 ? 50 : 105 : 43 : 34 : 33 : 32 : 78) ^ 0x64));
      }
      // Interning makes b the pooled instance of the built text.
      b = new String(chars).intern();
   }

   @Override
   public final boolean equals(@javax.annotation.Nullable Object o) {
      if (o instanceof aI) {
         aI other = (aI) o;
         // Objects.equal counts two nulls as equal, so two wrappers of null compare equal.
         return com.google.common.base.Objects.equal(this.a, other.a);
      }
      return false;
   }

   aI(@javax.annotation.Nullable T a) {
      this.a = a;
   }

   @Override
   public final int hashCode() {
      // A one-element array hashes to 31 plus the value's hash, or 31 for null, which keeps
      // hashCode consistent with equals.
      return Arrays.hashCode(new Object[]{this.a});
   }

   @Override
   public final T a() {
      return this.a;
   }

   @Override
   public final String toString() {
      String valueText = String.valueOf(this.a);
      // The capacity only presizes the builder and does not limit the result.
      int capacity = String.valueOf(valueText).length() + 22;
      return new StringBuilder(capacity).append(b).append(valueText).append("").toString();
   }
}
