package com.google.android.gms;

import android.os.RemoteException;

final class fI extends cg.c {
    private final cg e;
    private final f9 f;

    @Override
    protected final void a() {
        f.a(null);
    }

    @Override
    final void b()
            throws RemoteException {
        this.e.l_2.getGmpAppId(f);
    }

    fI(cg client, f9 callback) {
        client.super();
        this.e = client;
        this.f = callback;
    }
}
