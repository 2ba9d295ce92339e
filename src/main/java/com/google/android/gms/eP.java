/*
 * Queues fv callbacks and later hands a finished fk to each of them in FIFO order. a(fv) appends
 * under lock c and creates the queue on first use. a(fk) drains the queue, and flag a lets only
 * one thread drain at a time. Callbacks run outside the lock, so callbacks added during a drain
 * are picked up by the same loop.
 */
package com.google.android.gms;

import java.util.ArrayDeque;
import java.util.Queue;

final class eP<TResult> {
    private final Object c = new Object();
    private Queue<fv<TResult>> b;
    private boolean a;
    
    public final void a(fv<TResult> callback) {
        synchronized(c) {
            if (b == null) {
                b = new ArrayDeque<>();
            }
            b.add(callback);
        }
    }
    
    public final void a(fk<TResult> task) {
        synchronized(c) {
            if ((b == null) || (a))
                return;
            a = true;
        }
        
        while (true)
        {
            fv<TResult> callback;
            synchronized(c) {
                callback = b.poll();
                if (callback == null)
                {
                    a = false;
                    return;
                }
            }
            callback.a(task);
        }
    }
}
