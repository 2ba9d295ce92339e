package com.google.android.gms;

import java.util.concurrent.Executor;

/** Queued success listener: hands the result of a successful task to its listener on the executor. */
final class cX<TResult> implements fv<TResult> {
    private final Executor a;
    final Object b = new Object();
    ResultCallback2<? super TResult> c;

    cX(Executor executor, ResultCallback2<? super TResult> listener) {
        this.a = executor;
        this.c = listener;
    }

    @Override
    public final void a(fk<TResult> task) {
        if (task.a()) {
            synchronized (b) {
                if (c == null) {
                    return;
                }
            }
            a.execute(new ResultDispatcher(this, task));
        }
    }
}
