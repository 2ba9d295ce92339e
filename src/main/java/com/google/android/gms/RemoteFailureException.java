/*
 * Unchecked exception whose text is the class constant defaultMessage; its constructor takes an
 * a7.
 */
package com.google.android.gms;

import java.util.List;

public final class RemoteFailureException extends RuntimeException {

    private final List<String> details = null;
    private static final String defaultMessage = "".intern();

    public RemoteFailureException(a7 message) {
        super(defaultMessage);
    }
}
