/*
 * Exposes four boolean flags and holds a fifth, long-valued flag, all created in the static block
 * from one bj built on eC.a of parts[5]. The block reads parts from a first text up to position
 * 227 using key 101, then from a second text up to 87 using key 77. Each key is XORed with a mask
 * chosen by position. d and c default to true, e and b to false, and a to 0L.
 */
package com.google.android.gms;

public final class aV implements en {
   private static final df<Boolean> d;
   private static final df<Boolean> c;
   private static final df<Boolean> e;
   private static final df<Boolean> b;
   private static final df<Long> a;

   static {
      // Decodes the length-prefixed string constants in two passes and creates the flags.
      String[] parts = new String[6];
      String encoded = "";
      int limit = 227;
      char partLength = '6';
      int count = 0;
      int position = -1;
      outer: while (true) {
         int key = 101;
         int start = position + 1;
         String segment = encoded.substring(start, start + partLength);
         int pass = -1;
         while (true) {
            char[] chars = segment.toCharArray();
            int length = chars.length;
            for (int i = 0; length > i; i++) {
               char ch = chars[i];
               int keyIndex = i % 7;
               // 104 also serves keyIndex 6, because no branch handles index 6.
               int mask = 104;
               if (keyIndex != 0) {
                  if (keyIndex != 1) {
                     if (keyIndex != 2) {
                        if (keyIndex != 3) {
                           if (keyIndex != 4) {
                              if (keyIndex == 5) {
                                 mask = 84;
                              }
                           } else {
                              mask = 82;
                           }
                        }
                     } else {
                        mask = 77;
                     }
                  } else {
                     mask = 127;
                  }
               } else {
                  mask = 88;
               }
               chars[i] = (char) (ch ^ (key ^ mask));
            }
            String part = new String(chars).intern();
            int nextStart;
            // pass is -1 only for parts of the first text. A part starts one past its length
            // character: the first length is '6' (54), so the first part covers 0 to 53, the
            // character at 54 gives the next length, and the next part begins at 55.
            if (pass != 0) {
               int next = count + 1;
               parts[count] = part;
               position = start + partLength;
               if (position < limit) {
                  partLength = encoded.charAt(position);
                  count = next;
                  break;
               }
               // Reaching 227 moves to the second text: limit becomes 87, the first length becomes
               // '4' (52), and nextStart -1 makes the next part start at 0.
               limit = 87;
               count = next;
               nextStart = -1;
               partLength = '4';
               encoded = "";
            } else {
               int next = count + 1;
               parts[count] = part;
               nextStart = start + partLength;
               // A second-text part that ends at or past 87 completes the set, so all five flags
               // are built before both loops exit.
               if (nextStart >= limit) {
                  bj factory = new bj(eC.a(parts[5]));
                  d = factory.a(parts[1], true);
                  c = factory.a(parts[3], true);
                  e = factory.a(parts[2], false);
                  b = factory.a(parts[4], false);
                  a = factory.a(parts[0], 0L);
                  break outer;
               }
               partLength = encoded.charAt(nextStart);
               count = next;
            }
            // Later second-text parts stay in this inner loop with key 77 and do not return to the
            // outer loop.
            start = nextStart + 1;
            segment = encoded.substring(start, start + partLength);
            pass = 0;
            key = 77;
         }
      }
   }

   /**
    * Reads d, created from parts[1] with a default of true.
    */
   @Override
   public final boolean d() {
      return d.c().booleanValue();
   }

   /**
    * a() reads the flag in c, created from parts[3] with a default of true.
    */
   @Override
   public final boolean a() {
      return c.c().booleanValue();
   }

   /**
    * c() reads b, created from parts[4] with a default of false.
    */
   @Override
   public final boolean c() {
      return b.c().booleanValue();
   }

   /**
    * b() reads e, created from parts[2] with a default of false.
    */
   @Override
   public final boolean b() {
      return e.c().booleanValue();
   }
}
