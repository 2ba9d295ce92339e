package com.google.android.gms;

import android.os.RemoteException;

final class fa extends cg.c {
    private final cg f;
    private final String e;

    @Override
    final void b() throws RemoteException {
        f.l_2.endAdUnitExposure(e, d);
    }

    fa(cg owner, String adUnitId) {
        this.f = owner;
        this.e = adUnitId;
        owner.super();
    }
}
