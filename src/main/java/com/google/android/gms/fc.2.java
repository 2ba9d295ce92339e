package com.google.android.gms;

import android.os.RemoteException;

final class fc extends cg.c {
    private final cg f;
    private final f9 e;

    @Override
    final void b() throws RemoteException {
        f.l_2.generateEventId(e);
    }

    @Override
    protected final void a() {
        e.a(null);
    }

    fc(cg client, f9 eventIdCallback) {
        this.f = client;
        this.e = eventIdCallback;
        client.super();
    }
}
