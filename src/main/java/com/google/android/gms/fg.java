/*
 * Holds one Boolean setting, built once at class load by bj from eC.a of one decoded string and
 * keyed by the other, with false as default; a() reports its current value through c().
 */
package com.google.android.gms;

public final class fg implements be {
    private static final df<Boolean> a;

    // Decodes the flag name and namespace, then registers the flag.
    static {
        // Each segment's length is the character after the previous segment, and every character
        // is XORed with 101 and a mask chosen by its position modulo 7; the setting is created
        // once a segment ends at or past offset 84.
        String[] values = new String[2];
        char chunk = '1';
        int limit = -1;
        int index = 0;
        while (true) {
            int start = limit + 1;
            limit = chunk + start;
            char[] chars = "".substring(start, limit).toCharArray();
            int length = chars.length;
            for (int j = 0; length > j; j++) {
                char ch = chars[j];
                int m = j % 7;
                int code = 3;
                if (m != 0) {
                    if (m != 1) {
                        if (m != 2) {
                            if (m != 3) {
                                if (m != 4) {
                                    if (m != 5) {
                                        code = 107;
                                    }
                                } else {
                                    code = 69;
                                }
                            } else {
                                code = 63;
                            }
                        } else {
                            code = 91;
                        }
                    } else {
                        code = 16;
                    }
                } else {
                    code = 104;
                }
                chars[j] = (char) (ch ^ (code ^ 101));
            }
            String decoded = new String(chars).intern();
            int nextIndex = index + 1;
            values[index] = decoded;
            if (limit >= 84) {
                a = new bj(eC.a(values[1])).a(values[0], false);
                break;
            } else {
                chunk = "".charAt(limit);
                index = nextIndex;
            }
        }
    }

    @Override
    public final boolean a() {
        // Unboxes the setting's current value, asking df each time a() runs rather than keeping a
        // copy in this class.
        return a.c().booleanValue();
    }
}
