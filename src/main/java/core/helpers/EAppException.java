package core.helpers;

import core.enums.AppErrorCodes;

/**
 * An application error with its code. The message is the given text, or the code's name when none is given.
 */
public class EAppException extends Exception {

    private final AppErrorCodes errorCode;
    private final String xml;
    private final int httpCode;

    public EAppException(AppErrorCodes errorCode) {
        this(errorCode, null, null, 0, null);
    }

    public EAppException(AppErrorCodes errorCode, String message) {
        this(errorCode, message, null, 0, null);
    }

    /** A cash server answer that could not be read; xml is the answer. */
    public EAppException(AppErrorCodes errorCode, String message, String xml) {
        this(errorCode, message, xml, 0, null);
    }

    /** A failed HTTP exchange with its status code. */
    public EAppException(AppErrorCodes errorCode, String message, int httpCode) {
        this(errorCode, message, null, httpCode, null);
    }

    public EAppException(AppErrorCodes errorCode, Throwable cause) {
        this(errorCode, cause.getMessage(), null, 0, cause);
    }

    private EAppException(AppErrorCodes errorCode, String message, String xml, int httpCode, Throwable cause) {
        super(message != null ? message : String.valueOf(errorCode), cause);
        this.errorCode = errorCode;
        this.xml = xml;
        this.httpCode = httpCode;
    }

    public AppErrorCodes getErrorCode() {
        return errorCode;
    }
}
