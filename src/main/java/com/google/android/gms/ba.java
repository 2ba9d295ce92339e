package com.google.android.gms;

/** Listener told of the exception of a task that failed. */
public interface ba {
    void a(Exception exception);
}
