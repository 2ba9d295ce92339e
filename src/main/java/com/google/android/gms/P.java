/*
 * Builds six boolean flags once, when the class loads, and exposes them through aQ. The static
 * block recovers seven strings from packed data. The sixth string creates a bj factory, and each
 * of the other six becomes a df<Boolean> defaulting to true. Every accessor except g() reads its
 * flag through c().
 */
package com.google.android.gms;

public final class P implements aQ {
    private static final df<Boolean> a;
    private static final df<Boolean> d;
    private static final df<Boolean> e;
    private static final df<Boolean> b;
    private static final df<Boolean> c;
    private static final df<Boolean> f;

    // Decodes the packed strings in two passes and registers the boolean flags.
    static {
        // Each chunk read fills the next slot in read order, across both packed strings.
        String[] decoded = new String[7];
        String encoded = "";
        int limit = 291;
        // Only the first chunk's length is fixed here; each later length is the char just before
        // its chunk.
        char length = '=';
        int index = 0;
        int end = -1;
        outer:
        while (true) {
            // The first chunk of an outer pass uses key 76; later chunks in the inner loop use
            // 118.
            int key = 76;
            int start = end + 1;
            String chunk = encoded.substring(start, start + length);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int count = chars.length;
                for (int pos = 0; count > pos; pos++) {
                    char c = chars[pos];
                    int mask = 108;
                    // The mask depends on position modulo 7, and positions 2 and 6 keep 108;
                    // position 0 of a first chunk is XORed with 76 ^ 9 = 69.
                    switch (pos % 7) {
                        case 0:
                            mask = 9;
                            break;
                        case 1:
                            mask = 77;
                            break;
                        case 3:
                            mask = 125;
                            break;
                        case 4:
                            mask = 104;
                            break;
                        case 5:
                            mask = 52;
                            break;
                        default:
                            break;
                    }
                    chars[pos] = (char) (c ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                int next;
                if (stage != 0) {
                    int nextIndex = index + 1;
                    decoded[index] = value;
                    end = start + length;
                    if (end < limit) {
                        length = encoded.charAt(end);
                        index = nextIndex;
                        break;
                    }
                    // When the first string is exhausted, its limit, next length and source are
                    // replaced by the second string's, and the inner loop goes on.
                    limit = 101;
                    index = nextIndex;
                    next = -1;
                    length = '"';
                    encoded = "";
                } else {
                    int nextIndex = index + 1;
                    decoded[index] = value;
                    next = start + length;
                    // All seven slots are filled only when the second string runs out, so the
                    // flags are built here and both loops end.
                    if (next >= limit) {
                        // The fields take decoded indices in a mixed order, so keep each index
                        // paired with its accessor.
                        bj factory = new bj(eC.a(decoded[5]));
                        a = factory.a(decoded[4], true);
                        d = factory.a(decoded[0], true);
                        e = factory.a(decoded[6], true);
                        b = factory.a(decoded[1], true);
                        c = factory.a(decoded[3], true);
                        f = factory.a(decoded[2], true);
                        break outer;
                    }
                    length = encoded.charAt(next);
                    index = nextIndex;
                }
                key = 118;
                start = next + 1;
                chunk = encoded.substring(start, start + length);
                stage = 0;
            }
        }
    }

    @Override
    public final boolean g() {
        return true;
    }

    /**
     * Pairing: c reads a, e reads b, d reads c, f reads d, b reads e, a reads f.
     */
    @Override
    public final boolean c() {
        return a.c().booleanValue();
    }

    @Override
    public final boolean e() {
        return b.c().booleanValue();
    }

    @Override
    public final boolean d() {
        return c.c().booleanValue();
    }

    @Override
    public final boolean f() {
        return d.c().booleanValue();
    }

    @Override
    public final boolean b() {
        return e.c().booleanValue();
    }

    @Override
    public final boolean a() {
        return f.c().booleanValue();
    }
}
