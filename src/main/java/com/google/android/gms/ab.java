/*
 * Holds a value as the present form of aS: b() returns true and a() returns the value. Equality
 * and hashing come from the value, and toString puts the text b from the static block in front of
 * it.
 */
package com.google.android.gms;

final class ab<T> extends aS<T> {
   private static final String b;
   private final T a;

   static {
      // Decodes the string constant with a repeating seven-value key.
      char[] chars = "".toCharArray();
      int length = chars.length;
      for (int i = 0; length > i; i++) {
         char ch = chars[i];
         int keyIndex = i % 7;
         chars[i] = (char) (ch ^ ((keyIndex != 0
               ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? keyIndex != 4 ? keyIndex != 5 ? 25 : 50 : 96 : 109 : 119 : 95 : 63) ^ 0x40));
      }
      b = new String(chars).intern();
   }

   ab(T a) {
      this.a = a;
   }

   @Override
   public final String toString() {
      String valueText = String.valueOf(this.a);
      // The capacity only presizes the builder and does not limit the result.
      int capacity = String.valueOf(valueText).length() + 13;
      return new StringBuilder(capacity).append(b).append(valueText).append("").toString();
   }

   @Override
   public final boolean equals(@javax.annotation.Nullable Object o) {
      if (o instanceof ab) {
         ab other = (ab) o;
         // Calls equals on a directly. aS.a rejects null before construction, so instances it
         // creates hold non-null values.
         return this.a.equals(other.a);
      }
      return false;
   }

   @Override
   public final T a() {
      return this.a;
   }

   @Override
   public final int hashCode() {
      // The constant shifts the value's hash; for example, a value hashing to 0 gives 1502476572.
      return this.a.hashCode() + 1502476572;
   }

   @Override
   public final boolean b() {
      return true;
   }
}
