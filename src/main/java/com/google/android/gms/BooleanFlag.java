/*
 * Exposes one boolean flag through the gf interface: a() reads the current value of a static
 * df<Boolean>, and b() always returns true. The static initializer rebuilds two strings from an
 * encoded table. It passes the second to eC.a and the first, with a default of false, to bj.a to
 * create the flag once per class load.
 */
package com.google.android.gms;

public final class BooleanFlag implements gf {
   private static final df<Boolean> flag;

   @Override
   public final boolean a() {
      // Unboxing means a null from c() would throw NullPointerException here.
      return (Boolean)flag.c();
   }

   @Override
   public final boolean b() {
      return true;
   }

   static {
      // Decodes the flag name and its source before creating the flag.
      String[] decoded = new String[2];
      char length = '(';
      int end = -1;
      int index = 0;
      while (true) {
         int start = end + 1;
         end = length + start;
         char[] chars = "".substring(start, end).toCharArray();
         int count = chars.length;
         for (int j = 0; count > j; j++) {
            char ch = chars[j];
            int slot = j % 7;
            // Each character is XORed with a key that cycles every seven positions, and each key
            // entry is first mixed with a fixed constant.
            chars[j] = (char) (ch ^ ((slot != 0
                  ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 114 : 23 : 1 : 107 : 111 : 74 : 59) ^ 0x63));
         }
         String value = new String(chars).intern();
         int next = index + 1;
         decoded[index] = value;
         // Decoding stops once the chunk end reaches offset 75; otherwise the character right
         // after the chunk gives the next chunk's length.
         if (end >= 75) {
            flag = new bj(eC.a(decoded[1])).a(decoded[0], false);
            break;
         }
         length = "".charAt(end);
         index = next;
      }
   }
}
