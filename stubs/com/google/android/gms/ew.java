// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

import android.os.RemoteException;

interface ew {
    String a_3() throws RemoteException;

    boolean a(boolean defaultValue) throws RemoteException;
}
