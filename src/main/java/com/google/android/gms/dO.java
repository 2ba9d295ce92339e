/*
 * Supplies boolean flags whose names come from a string table decoded once when the class loads.
 * The static initializer decodes four strings, builds one bj factory from the fourth, and asks it
 * for the three flags a, b and c. b() unboxes whatever flag a reports through c(), while a()
 * returns true no matter what the flags hold. Because the fields are final and set only in the
 * initializer, every call sees the same flag objects.
 */
package com.google.android.gms;

public final class dO implements ce {
    private static final df<Boolean> a;
    private static final df<Boolean> b;
    private static final df<Boolean> c;

    @Override
    public final boolean b() {
        return a.c().booleanValue();
    }

    @Override
    public final boolean a() {
        return true;
    }

    // Decodes the string table, then creates the boolean flags from it.
    static {
        // Slots 0 to 2 hold flag names and slot 3 is passed to eC.a to configure the factory, so
        // all four must be filled before the factory block runs.
        String[] decoded = new String[4];
        String data = "";
        int limit = 99;
        // A segment's length is the numeric code of a char; after the first segment, it is read
        // from the character just before the segment it measures.
        char partLength = '6';
        int count = 0;
        int offset = -1;
        outer:
        while (true) {
            int mask = 15;
            int start = offset + 1;
            String part = data.substring(start, start + partLength);
            int mode = -1;
            while (true) {
                char[] charArray = part.toCharArray();
                int charArrayLength = charArray.length;
                for (int i = 0; charArrayLength > i; i++) {
                    char ch = charArray[i];
                    int key;
                    // The key cycles every seven characters and is XORed with mask, which is 15
                    // for the first segment of each outer pass and 68 for every later one.
                    switch (i % 7) {
                        case 0:
                            key = 68;
                            break;
                        case 1:
                            key = 51;
                            break;
                        case 2:
                            key = 93;
                            break;
                        case 3:
                            key = 22;
                            break;
                        case 4:
                            key = 31;
                            break;
                        case 5:
                            key = 127;
                            break;
                        default:
                            key = 16;
                            break;
                    }
                    charArray[i] = (char) (ch ^ (key ^ mask));
                }
                // Interning makes each decoded name share one String instance with any equal
                // string already in the pool.
                String value = new String(charArray).intern();
                int next;
                // A mode of -1 marks the first table. When its segments run past limit, the code
                // switches to the second table with limit 95 and a first length of '<', and mode
                // becomes 0.
                if (mode != 0) {
                    int nextCount = count + 1;
                    decoded[count] = value;
                    offset = start + partLength;
                    if (offset < limit) {
                        partLength = data.charAt(offset);
                        count = nextCount;
                        break;
                    }
                    limit = 95;
                    count = nextCount;
                    next = -1;
                    partLength = '<';
                    data = "";
                } else {
                    int nextCount = count + 1;
                    decoded[count] = value;
                    next = start + partLength;
                    if (next >= limit) {
                        // Reached only when the second table is used up. Each flag is then created
                        // from its decoded name, with true as the second argument.
                        bj factory = new bj(eC.a(decoded[3]));
                        a = factory.a(decoded[0], true);
                        b = factory.a(decoded[1], true);
                        c = factory.a(decoded[2], true);
                        break outer;
                    }
                    partLength = data.charAt(next);
                    count = nextCount;
                }
                start = next + 1;
                part = data.substring(start, start + partLength);
                mode = 0;
                mask = 68;
            }
        }
    }
}
