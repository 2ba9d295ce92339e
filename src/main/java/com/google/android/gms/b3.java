/*
 * Passes the exception of a failed task to a failure listener through the executor. The listener
 * is checked under lock b before the job is queued and again when it runs.
 */
package com.google.android.gms;

import java.util.concurrent.Executor;

/** Queued failure listener: hands the exception of a failed task to its listener on the executor. */
final class b3<TResult> implements fv<TResult> {
    private final Executor a;
    private final Object b = new Object();
    private ba c;

    b3(Executor executor, ba listener) {
        this.a = executor;
        this.c = listener;
    }

    @Override
    public final void a(final fk<TResult> task) {
        // A task that neither succeeded nor was canceled counts as failed, the case left over by
        // the checks in cX and e6.
        if (!task.a() && !task.g()) {
            synchronized (b) {
                if (c == null) {
                    return;
                }
            }
            a.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (b) {
                        if (c != null) {
                            c.a(task.c());
                        }
                    }
                }
            });
        }
    }
}
