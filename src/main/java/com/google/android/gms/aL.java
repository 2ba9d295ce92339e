/*
 * Declares a binder interface that returns an int and accepts two strings, a Bundle and a long;
 * each call may throw RemoteException.
 */
package com.google.android.gms;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface aL extends IInterface {
   int a() throws RemoteException;

   void a(String first, String second, Bundle bundle, long time) throws RemoteException;
}
