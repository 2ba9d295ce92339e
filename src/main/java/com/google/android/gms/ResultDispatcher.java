/*
 * Runnable that delivers result.e() to target.c.onResult. It does the null check and the call
 * while holding target.b's monitor, and skips delivery when target.c is null.
 */
package com.google.android.gms;

final class ResultDispatcher implements Runnable {

    private final cX target;
    private final fk result;

    @Override
    public final void run() {
        synchronized (target.b) {
            if (target.c != null) {
                target.c.onResult(result.e());
            }
        }
    }

    ResultDispatcher(cX resultHolder, fk task) {
        this.target = resultHolder;
        this.result = task;
    }
}
