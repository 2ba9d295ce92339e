package ru.welrozo.kdsproserver.extensions;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler of the service's worker thread.
 */
public class ServiceHandler extends Handler {

    public ServiceHandler(Looper looper) {
        super(looper);
    }
}
