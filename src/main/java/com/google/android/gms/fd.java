/*
 * Helpers for a compact hash table kept in parallel arrays. A bucket array of byte, short or int
 * holds 1-based entry indices, with 0 meaning empty. next[] packs each entry's hash bits above
 * mask with the 1-based index of the following chain entry.
 */
package com.google.android.gms;

final class fd {
    private static final String a;

    // Decodes the error message prefix.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char ch = chars[i];
            int k = i % 7;
            int mask = 49;
            if (k != 0) {
                if (k != 1) {
                    if (k != 2) {
                        mask = k != 3 ? k != 4 ? k != 5 ? 11 : 96 : 106 : 32;
                    }
                } else {
                    mask = 31;
                }
            }
            chars[i] = (char) (ch ^ (76 ^ mask));
        }
        a = new String(chars).intern();
    }

    static Object a(int size) {
        // Size must be a power of two from 2 to 2^30, and the array type follows it: up to 256 is
        // byte, up to 65536 short, else int. For example, 512 gives short[512], and 100 is
        // rejected.
        if (size >= 2 && size <= 1073741824 && Integer.highestOneBit(size) == size) {
            if (size <= 256) {
                return new byte[size];
            }
            if (size <= 65536) {
                return new short[size];
            }
            return new int[size];
        } else throw new IllegalArgumentException(new StringBuilder(52).append(a).append(size).toString());
    }

    /**
     * Removes the entry that matches key, and value too when values is non-null, from its bucket's
     * chain, returning the entry's 0-based index or -1 if none matches.
     */
    static int a(@javax.annotation.Nullable Object key, @javax.annotation.Nullable Object value, int mask, Object table, int[] next, Object[] keys, @javax.annotation.Nullable Object[] values) {
        String suffix = eQ.b();
        int hash = gm.a(key);
        int tableIndex = hash & mask;
        int entryIndex = a(table, tableIndex);
        if (entryIndex == 0) {
            return -1;
        }
        // The bits above mask in a next[] word hold that entry's hash prefix, so a prefix mismatch
        // skips the key comparison.
        int hashPrefix = ~mask;
        hash &= hashPrefix;
        int prevIndex = -1;
        while (true) {
            int index = entryIndex - 1;
            entryIndex = next[index];
            if ((entryIndex & hashPrefix) == hash && dX.a(key, keys[index]) && (values == null || dX.a(value, values[index]))) {
                entryIndex &= mask;
                // The head of a chain is unlinked by pointing the bucket at its successor; a later
                // entry is unlinked by rewriting its predecessor's low bits.
                if (prevIndex == -1) {
                    a(table, tableIndex, entryIndex);
                    if (suffix != null) {
                        return index;
                    }
                }
                next[prevIndex] = a(next[prevIndex], entryIndex, mask);
                return index;
            }
            entryIndex &= mask;
            if (entryIndex == 0) {
                return -1;
            }
            prevIndex = index;
        }
    }

    static int a(Object table, int index) {
        if (table instanceof byte[]) {
            return ((byte[]) table)[index] & 255;
        }
        if (table instanceof short[]) {
            return ((short[]) table)[index] & 65535;
        }
        return ((int[]) table)[index];
    }

    static void a(Object table, int index, int value) {
        if (table instanceof byte[]) {
            ((byte[]) table)[index] = (byte) value;
        } else if (table instanceof short[]) {
            ((short[]) table)[index] = (short) value;
        } else {
            ((int[]) table)[index] = value;
        }
    }

    static int a(int value, int bits, int mask) {
        // Replaces the bits of value selected by mask with those of bits: value 0xF3, bits 0x05
        // and mask 0x0F give 0xF5.
        return (bits & mask) | (value & (~mask));
    }

    static int b(int expectedSize) {
        // Four slots per expected entry below 32 entries, otherwise two; for example, 10 gives 44
        // and 32 gives 66.
        return (expectedSize < 32 ? 4 : 2) * (expectedSize + 1);
    }
}
