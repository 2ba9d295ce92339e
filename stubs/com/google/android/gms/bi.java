// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

import android.os.Bundle;
import android.os.Parcelable;

final class bi {
    static final Parcelable.Creator<bi> CREATOR = null;

    bi(long version, int featureLevel, boolean disableAdIdDetection, String origin, String appId, String appName, Bundle extras) {
    }
}
