package com.google.android.gms;

import android.os.RemoteException;

final class CachedAppIdTask extends cg.c {

    private final cg owner;

    private final f9 callback;

    @Override
    protected final void a() {
        callback.a(null);
    }

    @Override
    final void b() throws RemoteException {
        owner.l_2.getCachedAppInstanceId(callback);
    }

    CachedAppIdTask(cg owner, f9 callback) {
        owner.super();
        this.owner = owner;
        this.callback = callback;
    }
}
