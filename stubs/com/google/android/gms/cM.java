// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.HashMap;

final class cM {
    static <T> T a(Parcel parcel, Parcelable.Creator<T> creator) {
        throw new UnsupportedOperationException();
    }

    static boolean b(Parcel parcel) {
        throw new UnsupportedOperationException();
    }

    static HashMap a(Parcel parcel) {
        throw new UnsupportedOperationException();
    }
}
