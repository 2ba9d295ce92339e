/*
 * Clamps an int to a range whose top is fixed at 1073741823. An IllegalArgumentException is thrown
 * when the lower bound exceeds that top. The static block builds the message template once by
 * XORing each char of a literal with mask ^ '%', with the mask picked by index modulo 7.
 */
package com.google.android.gms;

public final class Z extends Y {
    private static final String a;

    static {
        char[] charArray = "".toCharArray();
        int length = charArray.length;
        for (int i = 0; length > i; i++) {
            char c = charArray[i];
            int mask = 8;
            switch (i % 7) {
                case 0:
                    mask = 43;
                    break;
                case 1:
                    mask = 19;
                    break;
                case 2:
                    break;
                case 3:
                    mask = 50;
                    break;
                case 4:
                    mask = 66;
                    break;
                case 5:
                    mask = 40;
                    break;
                case 6:
                    mask = 102;
                    break;
            }
            charArray[i] = (char) (c ^ (mask ^ '%'));
        }
        a = new String(charArray).intern();
    }

    // The upper bound is fixed at 1073741823 regardless of the last argument.
    public static int a(int value, int min, int max) {
        boolean valid = min <= 1073741823;
        String message = Z.a;
        if (!valid) {
            // lenientFormat fills the template with min and the fixed top.
            throw new IllegalArgumentException(com.google.common.base.Strings.lenientFormat(message, Integer.valueOf(min), Integer.valueOf(1073741823)));
        }
        // a(2000000000, 0, 5) returns 1073741823; a(-3, 10, 20) returns 10.
        return Math.min(Math.max(value, min), 1073741823);
    }
}
