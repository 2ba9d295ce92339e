package com.google.android.gms;

/** Listener told that a task was canceled. */
public interface dx {
    void a();
}
