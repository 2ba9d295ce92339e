/*
 * Immutable value pairing a required Android Context with an optional gH<aS<dn>> key, exposed
 * through the two accessors that f_ declares. Equality and hashing use both parts and accept any
 * f_, so two instances built from equal parts work as the same map key. The static initializer
 * fills a three-entry string table that supplies the constructor's null-context message and the
 * fixed text of toString.
 */
package com.google.android.gms;

import android.content.Context;

import javax.annotation.Nullable;

final class fZ extends f_ {
    private static final String[] c;
    private final Context b;
    private final gH<aS<dn>> a;

    // Decodes the string table.
    static {
        // Each pass takes the next segment of the packed source, whose length is the character
        // stored just after the previous segment, and XORs every character with 18 and a mask
        // picked by its position modulo 7; the loop ends once a segment ends at or past offset 59.
        String[] values = new String[3];
        char chunk = 21;
        int limit = -1;
        int index = 0;

        l1:
        while (true) {
            int start = limit + 1;
            limit = chunk + start;
            char[] chars = "".substring(start, limit).toCharArray();
            int len = chars.length;
            int j = 0;
            while (true) {
                int m = 59;
                if (len <= j) {
                    String decoded = new String(chars).intern();
                    int nextIndex = index + 1;
                    values[index] = decoded;
                    if (limit < 59) {
                        chunk = "".charAt(limit);
                        index = nextIndex;
                        break;
                    } else {
                        c = values;
                        break l1;
                    }
                }
                char ch = chars[j];
                int k = j % 7;
                if (k != 0) {
                    if (k != 1) {
                        if (k != 2) {
                            if (k == 3) {
                                m = 93;
                            } else if (k == 4) {
                                m = 102;
                            } else if (k != 5) {
                                m = 97;
                            } else {
                                m = 100;
                            }
                        } else {
                            m = 100;
                        }
                    } else {
                        m = 126;
                    }
                }
                chars[j] = (char) (m ^ 18 ^ ch);
                j++;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Mixes the context hash with 1000003 by XOR and multiplication, then XORs in the key's
        // hash, using 0 for a null key so two null keys hash alike, as equals requires.
        int result = (b.hashCode() ^ 1000003) * 1000003;
        gH<aS<dn>> clientKey = this.a;
        return result ^ (clientKey == null ? 0 : clientKey.hashCode());
    }

    @Override
    public final String toString() {
        String contextString = String.valueOf(b);
        String clientKeyString = String.valueOf(a);
        // The capacity is only a presizing estimate of both lengths plus 46; the builder still
        // grows if the text is longer.
        StringBuilder stringBuilder = new StringBuilder(((contextString.length() + 46) + String.valueOf(clientKeyString).length()));
        String[] strings = fZ.c;
        return stringBuilder.append(strings[0]).append(contextString).append(strings[2]).append(clientKeyString).append("").toString();
    }

    @Override
    public final boolean equals(Object obj) {
        boolean result = false;
        if (obj == this) {
            return true;
        }
        // Accepts any f_, not just fZ, and compares through its accessors: the contexts must be
        // equal and the keys both null or equal.
        if (obj instanceof f_) {
            f_ other = (f_) obj;
            if (b.equals(other.b())) {
                gH<aS<dn>> clientKey = this.a;
                if (clientKey == null ? other.a() == null : clientKey.equals(other.a())) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    final Context b() {
        return b;
    }

    fZ(Context context, @Nullable gH<aS<dn>> clientKey) {
        // The context is mandatory and a null one fails here with the message in c[1]; a null key
        // is stored as given.
        if (context == null) {
            throw new NullPointerException(c[1]);
        } else {
            this.b = context;
            this.a = clientKey;
        }
    }

    @Override
    @Nullable
    final gH<aS<dn>> a() {
        return a;
    }
}
