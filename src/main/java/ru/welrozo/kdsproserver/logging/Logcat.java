package ru.welrozo.kdsproserver.logging;

import android.util.Log;

/**
 * Writes to the Android log. A null message is written as "null", where android.util.Log would throw.
 */
public final class Logcat {

    private Logcat() {
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
