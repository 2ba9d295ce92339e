// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

interface av extends IInterface {
    abstract class a extends Binder implements av {
        static av a(IBinder binder) {
            throw new UnsupportedOperationException();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static final class b {
            static String[] b() {
                throw new UnsupportedOperationException();
            }
        }
    }
}
