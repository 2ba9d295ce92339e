/*
 * Wraps one boolean flag that is built once when the class loads. Two length-prefixed segments are
 * unmasked into parts, then parts[0] goes through eC.a to build a bj, and its a method with
 * parts[1] and false yields the df flag. isEnabled unboxes the flag's current value from c().
 */
package com.google.android.gms;

public final class FlagCheck implements Toggle {
    private static final df<Boolean> flag;

    static {
        final String[] parts = new String[2];
        int endIndex = -1;
        int beginIndex = 0;
        // The first segment is '"' (34) characters long, so it is substring(0, 34), and the next
        // length is read at index 34.
        char aChar = '"';

        while (true) {
            final int n2 = endIndex + 1;
            endIndex = n2 + aChar;
            final String substring = "".substring(n2, endIndex);
            final char[] charArray = substring.toCharArray();
            int mask = 0;
            final int length = charArray.length;
            char ch = '\0';

            for (int i = 0; length > i; ++i) {
                ch = charArray[i];
                switch (i % 7) {
                    case 0: {
                        mask = 91;
                        break;
                    }
                    case 1: {
                        mask = 37;
                        break;
                    }
                    case 2: {
                        mask = 108;
                        break;
                    }
                    case 3: {
                        mask = 30;
                        break;
                    }
                    case 4: {
                        mask = 102;
                        break;
                    }
                    case 5: {
                        mask = 50;
                        break;
                    }
                    default: {
                        mask = 38;
                        break;
                    }
                }
                // Each character is XORed with a position-modulo-7 mask and then with 'W'.
                charArray[i] = (char) (ch ^ mask ^ 'W');
            }

            final String value = new String(charArray).intern();
            final int beginIndex2 = beginIndex + 1;
            parts[beginIndex] = value;
            // Decoding stops once a segment ends at index 71 or beyond; by then both slots of
            // parts must be filled.
            if (endIndex >= 71) {
                flag = new bj(eC.a(parts[0])).a(parts[1], false);

                break;
            }

            aChar = "".charAt(endIndex);
            beginIndex = beginIndex2;
        }
    }

    @Override
    public final boolean isEnabled() {
        return flag.c().booleanValue();
    }
}
