package com.google.android.gms;

/** A listener queued on a task (eP) and handed the task once it is complete. */
interface fv<TResult> {
    void a(fk<TResult> task);
}
