package com.google.android.gms;

import android.os.RemoteException;

final class fe extends cg.c {
    private final cg e;
    private final String f;

    fe(cg client, String adUnitId) {
        this.e = client;
        this.f = adUnitId;
        client.super();
    }

    @Override
    final void b() throws RemoteException {
        e.l_2.beginAdUnitExposure(f, d);
    }
}
