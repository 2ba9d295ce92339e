/*
 * Tells a cancel listener, through the executor, that a task was canceled; other outcomes are
 * ignored.
 */
package com.google.android.gms;

import java.util.concurrent.Executor;

/** Queued cancel listener: tells its listener on the executor that the task was canceled. */
final class e6<TResult> implements fv<TResult> {
    private final Executor a;
    private final Object b = new Object();
    private dx c;

    e6(Executor executor, dx listener) {
        this.a = executor;
        this.c = listener;
    }

    @Override
    public final void a(fk<TResult> task) {
        if (task.g()) {
            synchronized (b) {
                if (c == null) {
                    return;
                }
            }
            // The executor may run the job later, so the listener is checked again under lock b
            // inside it; a null listener then skips the call.
            a.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (b) {
                        if (c != null) {
                            c.a();
                        }
                    }
                }
            });
        }
    }
}
