/*
 * Content observer that calls df.d() on every change; its owner and handler arguments are unused.
 */
package com.google.android.gms;

import android.database.ContentObserver;
import android.os.Handler;

final class ff extends ContentObserver {
    ff(co owner, Handler handler) {
        super(null);
    }

    @Override
    public final void onChange(boolean selfChange) {
        df.d();
    }
}
