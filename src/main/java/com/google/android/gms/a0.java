/*
 * Binder interface with one call that takes a Bundle and may throw RemoteException.
 */
package com.google.android.gms;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface a0 extends IInterface {
    void a(Bundle bundle) throws RemoteException;
}
