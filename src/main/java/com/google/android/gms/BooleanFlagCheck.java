/*
 * Exposes one boolean flag that is built once when the class loads. The static initializer splits
 * a string into two length-prefixed segments and unmasks each into parts. It passes parts[1]
 * through eC.a to build a bj, and that bj's a method, given parts[0] and false, returns the df
 * flag. isAllowed reads the flag's value through c(), while isBlocked returns true whatever the
 * flag holds.
 */
package com.google.android.gms;

public final class BooleanFlagCheck implements DualFlagCheck {
    private static final df<Boolean> flag;

    static {
        final String[] parts = new String[2];
        int index = -1;
        char aChar = '4';
        int beginIndex = 0;

        // Each segment starts one past the previous end, and its length is the char at that end
        // position. For example, the first length is '4' (52), so the first segment is
        // substring(0, 52) and the next length is read at index 52.
        while (true) {
            final int n = index + 1;
            index = n + aChar;
            final String substring = "".substring(n, index);

            final char[] charArray = substring.toCharArray();
            int mask = 0;
            final int length = charArray.length;
            char ch = '\0';
            for (int i = 0; length > i; ++i) {
                ch = charArray[i];
                switch (i % 7) {
                    case 0: {
                        mask = 48;
                        break;
                    }
                    case 1: {
                        mask = 89;
                        break;
                    }
                    case 2: {
                        mask = 7;
                        break;
                    }
                    case 3: {
                        mask = 76;
                        break;
                    }
                    case 4: {
                        mask = 82;
                        break;
                    }
                    case 5: {
                        mask = 8;
                        break;
                    }
                    default: {
                        mask = 99;
                        break;
                    }
                }
                // The mask depends on the position modulo 7 and is further XORed with '*'.
                charArray[i] = (char) (ch ^ mask ^ '*');
            }


            final String value = new String(charArray).intern();
            final int beginIndex2 = beginIndex + 1;
            parts[beginIndex] = value;
            // The loop ends once a segment ends at index 87 or later. parts holds only two
            // entries, so the data must finish within two segments.
            if (index >= 87) {
                // parts[1] goes to eC.a and parts[0] to bj.a; FlagCheck uses them the other way
                // round.
                flag = new bj(eC.a(parts[1])).a(parts[0], false);

                break;
            }

            aChar = "".charAt(index);
            beginIndex = beginIndex2;
        }
    }

    @Override
    public final boolean isAllowed() {
        return flag.c();
    }

    @Override
    public final boolean isBlocked() {
        return true;
    }
}
