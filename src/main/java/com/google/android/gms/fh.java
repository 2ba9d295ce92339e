/*
 * Content observer that forwards every change notification to its dispatcher's b(); the handler
 * argument is unused.
 */
package com.google.android.gms;

import android.database.ContentObserver;
import android.os.Handler;

final class fh extends ContentObserver {
    private final dg a;

    fh(dg dispatcher, Handler handler) {
        super(null);
        this.a = dispatcher;
    }

    @Override
    public final void onChange(boolean selfChange) {
        a.b();
    }
}
