/*
 * Exposes a boolean setting through d6. b() reads the current value of a df<Boolean> built once in
 * the static initializer, and a() returns true on every call.
 */
package com.google.android.gms;

public final class eL implements d6 {
    private static final df<Boolean> a;

    static {
        // Splits the embedded literal into pieces, XOR-ing each char with a key chosen by its
        // index modulo 7. Once the end offset reaches 67 it builds a from parts[1], passed to
        // eC.a, and parts[0], passed with true to bj.a.
        String[] parts = new String[2];
        char length = ' ';
        int end = -1;
        int index = 0;
        while (true) {
            int start = end + 1;
            end = length + start;
            char[] chars = "".substring(start, end)
                    .toCharArray();
            int count = chars.length;
            for (int j = 0; count > j; j++) {
                char c = chars[j];
                int slot = j % 7;
                int key;
                if (slot != 0) {
                    if (slot == 1) {
                        key = 125;
                    } else if (slot == 2) {
                        key = 65;
                    } else if (slot == 3) {
                        key = 94;
                    } else if (slot == 4) {
                        key = 93;
                    } else if (slot != 5) {
                        key = 86;
                    } else {
                        key = 1;
                    }
                } else {
                    key = 1;
                }
                chars[j] = (char) (c ^ (key ^ 0x4f));
            }
            String s = new String(chars).intern();
            int next = index + 1;
            parts[index] = s;
            if (end >= 67) {
                a = new bj(eC.a(parts[1])).a(parts[0], true);
                break;
            }
            length = "".charAt(end);
            index = next;
        }
    }
    
    /**
     * Reads a.c() on each call instead of caching it; if c() returns null, unboxing throws
     * NullPointerException.
     */
    @Override
	public final boolean b() {
        return a.c().booleanValue();
    }

    @Override
    public final boolean a() {
        return true;
    }
}
