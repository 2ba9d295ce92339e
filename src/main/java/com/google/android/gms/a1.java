/*
 * Static helpers that write an entry's key as field 1 and its value as field 2 through cr, and
 * size that same encoding.
 */
package com.google.android.gms;

import java.io.IOException;

public final class a1<K, V> {
    static <K, V> void a(dV output, aR<K, V> entry, K k, V v) throws IOException {
        cr.a(output, entry.d, 1, k);
        cr.a(output, entry.a, 2, v);
    }

    static <K, V> int a(aR<K, V> entry, K k, V v) {
        return cr.a(entry.d, 1, k) + cr.a(entry.a, 2, v);
    }
}
