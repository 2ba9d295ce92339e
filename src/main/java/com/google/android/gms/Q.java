/*
 * Base proxy for a binder interface: a_3() starts a request stamped with the descriptor, and a()
 * sends it and returns the reply.
 */
package com.google.android.gms;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class Q implements IInterface {
    private final IBinder a_2;
    private final String b;

    protected Q(IBinder binder, String descriptor) {
        this.a_2 = binder;
        this.b = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return this.a_2;
    }

    protected final Parcel a_3() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.b);
        return obtain;
    }

    protected final Parcel a(int i, Parcel parcel) throws RemoteException {
        com.google.android.gms.common.internal.p[] checks = cP.b();
        Parcel obtain = Parcel.obtain();
        try {
            this.a_2.transact(i, parcel, obtain, 0);
            // Rethrows an exception the remote side wrote into the reply.
            obtain.readException();
        } catch (RuntimeException e) {
            obtain.recycle();
            throw e;
        } finally {
            // The request is recycled on every path, so callers must not reuse it; the caller owns
            // the returned reply.
            parcel.recycle();
        }
        if (checks != null) {
            com.google.android.gms.common.internal.p.b("");
        }
        return obtain;
    }
}
