/*
 * Base Binder stub that serves as its own IInterface. The constructor registers it under a
 * descriptor. onTransact checks that descriptor on ordinary call codes and passes every call
 * Binder itself did not handle to dispatchTransaction, which subclasses override; the default
 * handles nothing and returns false.
 */
package com.google.android.gms;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {

    protected RemoteStub(String descriptor) {
        // attachInterface lets queryLocalInterface return this object to callers in the same
        // process.
        attachInterface(this, descriptor);
    }

    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }

    private static RemoteInterfaceMarker stubInterface = null;

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled;
        // Codes above 16777215 go to Binder's own handling. Lower codes skip it and must carry
        // this stub's descriptor, or enforceInterface throws SecurityException.
        if (code > 16777215) {
            handled = super.onTransact(code, data, reply, flags);
        } else {
            data.enforceInterface(getInterfaceDescriptor());
            handled = false;
        }
        if (handled) return true;
        return dispatchTransaction(code, data, reply, flags);
    }
}
