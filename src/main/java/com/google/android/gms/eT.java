/*
 * Decides whether a name passes a check. If the bv given to the constructor answers a() true,
 * every name is accepted; otherwise each call tests the name with a() on the al returned by
 * bp.a.a().
 */
package com.google.android.gms;

public final class eT {
    private static final String[] b;

    /**
     * Inverse of settings.a() at construction; when false, a(String) returns true for every name.
     */
    private final boolean a;

    static {
        // Fills b with two pieces of the embedded literal, XOR-ing each char with a key chosen by
        // index modulo 7, and stops once the end offset reaches 52.
        String[] parts = new String[2];
        char length = '\u0019';
        int end = -1;
        int index = 0;
        while (true) {
            int start = end + 1;
            end = length + start;
            char[] chars = ""
                    .substring(start, end).toCharArray();
            int count = chars.length;
            for (int j = 0; count > j; j++) {
                char c = chars[j];
                int slot = j % 7;
                int key = 4;
                if (slot != 0) {
                    if (slot != 1) {
                        if (slot != 2) {
                            if (slot != 3) {
                                if (slot != 4) {
                                    key = slot != 5 ? 124 : 57;
                                }
                            } else {
                                key = 51;
                            }
                        } else {
                            key = 49;
                        }
                    } else {
                        key = 100;
                    }
                } else {
                    key = 33;
                }
                chars[j] = (char) (c ^ (0x53 ^ key));
            }
            String s = new String(chars).intern();
            int next = index + 1;
            parts[index] = s;
            if (end >= 52) {
                b = parts;
                break;
            }
            length = ""
                    .charAt(end);
            index = next;
        }
    }
    
    public eT(bv settings) {
        eI.a(settings, b[1]);
        a = !settings.a();
    }
    
    /**
     * The al is fetched on every call and never cached, and its cast to al<String, String> is
     * unchecked.
     */
    public final boolean a(String name) {
        eI.a(name, b[0]);
        if (!a) return true;
        al<String, String> set = (al<String, String>) bp.a.a();
        boolean allowed = set.a(name);
        return allowed;
    }
}
