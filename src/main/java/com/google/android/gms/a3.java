/*
 * Maps each Throwable to a shared, synchronized list and creates the list on first request. Keys
 * polled from the reference queue are removed before each lookup.
 */
package com.google.android.gms;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

final class a3 {
    private final ConcurrentHashMap<b4, List<Throwable>> b = new ConcurrentHashMap<>(16, 0.75f, 10);
    private final ReferenceQueue<Throwable> a = new ReferenceQueue<>();

    public final List<Throwable> a(Throwable th, boolean z) {
        int[] flags = K.d_4();
        Reference reference = this.a.poll();
        while (reference != null) {
            this.b.remove(reference);
            reference = this.a.poll();
            if (flags != null) {
                break;
            }
        }
        // This lookup key has no queue, so a miss registers nothing.
        List<Throwable> list = this.b.get(new b4(th, null));
        if (list != null) {
            return list;
        }
        Vector<Throwable> vector = new Vector<>(2);
        // putIfAbsent gives racing callers one list: the loser gets the winner's list, not its own
        // Vector.
        List<Throwable> putIfAbsent = this.b.putIfAbsent(new b4(th, this.a), vector);
        if (putIfAbsent == null) {
            return vector;
        }
        return putIfAbsent;
    }
}
