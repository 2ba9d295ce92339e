/*
 * Provides flag b() from a df<Boolean> that the static block creates with a default of true, while
 * a() always returns true. The block splits a text into parts, each run through the seven-position
 * XOR, and passes parts[1] to eC.a and parts[0] to bj.a.
 */
package com.google.android.gms;

public final class aX implements as {
   private static final df<Boolean> a;

   static {
      // Decodes the length-prefixed string constants and creates the flag.
      String[] parts = new String[2];
      char partLength = '4';
      int end = -1;
      int count = 0;
      while (true) {
         int start = end + 1;
         // The first length is '4' (52), so the first part covers 0 to 51 and the character at 52
         // gives the next part's length.
         end = partLength + start;
         char[] chars = ""
               .substring(start, end).toCharArray();
         int length = chars.length;
         for (int i = 0; length > i; i++) {
            char ch = chars[i];
            int keyIndex = i % 7;
            chars[i] = (char) (ch ^ ((keyIndex != 0
                  ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? keyIndex != 4 ? keyIndex != 5 ? 36 : 100 : 125 : 103 : 11 : 51 : 89) ^ 0x5b));
         }
         String part = new String(chars).intern();
         int next = count + 1;
         parts[count] = part;
         // A part ending at position 87 or beyond finishes the split.
         if (end >= 87) {
            a = new bj(eC.a(parts[1])).a(parts[0], true);
            break;
         }
         partLength = ""
               .charAt(end);
         count = next;
      }
   }

   @Override
   public final boolean b() {
      return a.c().booleanValue();
   }

   @Override
   public final boolean a() {
      return true;
   }
}
