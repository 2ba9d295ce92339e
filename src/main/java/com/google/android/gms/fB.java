/*
 * Creates four static df values once, in the static initializer: three of type Boolean and one of
 * type Long, each made by handing a decoded string and a default argument to a bj instance. The
 * initializer first turns length-prefixed chunks of an encoded string into five interned strings.
 * It then uses one of them through eC.a to build bj, and the other four as the first argument of
 * each bj.a call. a() reads d through c() and unboxes the Boolean.
 */
package com.google.android.gms;

public final class fB implements dT {
    private static final df<Boolean> d;
    private static final df<Boolean> c;
    private static final df<Boolean> b;
    private static final df<Long> a;

    // Decodes the obfuscated string table, then creates the flags from it.
    static {
        String[] decoded = new String[5];
        String encoded = "";
        int limit = 137;
        char chunkLength = '&';
        int index = 0;
        int position = -1;
        outer: while (true) {
            int start = position + 1;
            // Chunks are stored back to back, and each is preceded by one character whose code is
            // that chunk's length.
            String chunk = encoded.substring(start, start + chunkLength);
            int stage = -1;
            int seed = 34;
            while (true) {
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                for (int j = 0; length > j; j++) {
                    char ch = chars[j];
                    int slot = j % 7;
                    // Each character is XORed with a seven-entry key picked by its index modulo 7,
                    // and then with seed.
                    chars[j] = (char) (ch ^ ((slot != 0
                            ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 73 : 105 : 103 : 58 : 22 : 93 : 25) ^ seed));
                }
                String text = new String(chars).intern();
                int next;
                if (stage != 0) {
                    int nextIndex = index + 1;
                    decoded[index] = text;
                    position = start + chunkLength;
                    if (position < limit) {
                        chunkLength = encoded.charAt(position);
                        index = nextIndex;
                        break;
                    }
                    // The first source is used up, so the loop switches to a second source with
                    // its own limit and first chunk length; later chunks are decoded with seed 25.
                    limit = 75;
                    encoded = "";
                    index = nextIndex;
                    chunkLength = '"';
                    next = -1;
                } else {
                    int nextIndex = index + 1;
                    decoded[index] = text;
                    next = start + chunkLength;
                    if (next >= limit) {
                        // bj is built only once all five slots are filled, because it needs
                        // decoded[3].
                        bj builder = new bj(eC.a(decoded[3]));
                        d = builder.a(decoded[2], false);
                        c = builder.a(decoded[1], true);
                        b = builder.a(decoded[0], true);
                        a = builder.a(decoded[4], 0L);
                        break outer;
                    }
                    chunkLength = encoded.charAt(next);
                    index = nextIndex;
                }
                start = next + 1;
                chunk = encoded.substring(start, start + chunkLength);
                stage = 0;
                seed = 25;
            }
        }
    }

    @Override // com.google.android.gms.dT
    public final boolean a() {
        return d.c().booleanValue();
    }
}
