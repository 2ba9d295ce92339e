package core.enums;

/**
 * Application error codes. The code is the number sent to clients and received from the licence server.
 */
public enum AppErrorCodes {
    ERR_DB_CONNECT(101),
    ERR_DB_DRIVER_LOAD(102),
    ERR_DB_QUERY_EXCEPTION(103),
    ERR_LIC_OTHER(200),
    ERR_LIC_NOT_FOUND(201),
    ERR_LIC_EXPIRED(202),
    ERR_LIC_OFFLINE_TIME_EXPIRED(203),
    ERR_RK7_HTTPS_CONNECT(301),
    ERR_RK7_HTTPS_UNKNOWN_ERROR(302),
    ERR_RK7_BADXML(303),
    ERR_SESSION_OBJECT_NOT_FOUND(401),
    ERR_SESSION_STATE_CAN_NOT_BE_SETTED(402),
    ERR_SESSION_STATE_CAN_NOT_BE_SETTED_DRAFT(403),
    ERR_SESSION_STATE_CAN_NOT_BE_SETTED_POSTPONED(404),
    ERR_SESSION_STATE_SETTED_BY_OTHER_STATION(405),
    ERR_OPERATION_NO_CHANGES(501);

    private final int code;

    AppErrorCodes(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The error with this code, or null. */
    public static AppErrorCodes fromCode(int code) {
        for (AppErrorCodes error : values()) {
            if (error.code == code) {
                return error;
            }
        }
        return null;
    }
}
