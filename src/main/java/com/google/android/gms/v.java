package com.google.android.gms;

/** Thrown by fk.e() when the task failed: carries the task's exception as its cause. */
public final class v extends RuntimeException {
    public v(Throwable cause) {
        super(cause);
    }
}
