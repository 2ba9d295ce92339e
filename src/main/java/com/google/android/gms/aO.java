/*
 * Exposes one boolean flag a(), backed by a df<Boolean> that the static block creates through bj
 * with a default of false. The block splits a text into parts, runs each through the
 * seven-position XOR, then passes parts[1] to eC.a and parts[0] to bj.a.
 */
package com.google.android.gms;

public final class aO implements b8 {
   private static final df<Boolean> a;

   static {
      // Decodes the length-prefixed string constants and creates the flag.
      String[] parts = new String[2];
      char partLength = '(';
      int end = -1;
      int count = 0;
      while (true) {
         int start = end + 1;
         // A part starts one past the previous end and runs partLength characters. The first
         // length is '(' (40), so the first part covers 0 to 39 and the character at 40 gives the
         // next part's length.
         end = partLength + start;
         char[] chars = ""
               .substring(start, end).toCharArray();
         int length = chars.length;
         for (int i = 0; length > i; i++) {
            char ch = chars[i];
            int keyIndex = i % 7;
            chars[i] = (char) (ch ^ ((keyIndex != 0
                  ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? keyIndex != 4 ? keyIndex != 5 ? 90 : 66 : 105 : 55 : 61 : 69 : 101) ^ 0x4a));
         }
         String part = new String(chars).intern();
         int next = count + 1;
         parts[count] = part;
         // Once a part ends at position 75 or beyond, the flag is built and the loop stops.
         if (end >= 75) {
            a = new bj(eC.a(parts[1])).a(parts[0], false);
            break;
         }
         partLength = ""
               .charAt(end);
         count = next;
      }
   }

   @Override
   public final boolean a() {
      return a.c().booleanValue();
   }
}
