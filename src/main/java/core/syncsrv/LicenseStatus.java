package core.syncsrv;

/**
 * Result of a licence check as the licence server reports it (a numeric status in its answer).
 */
public enum LicenseStatus {
    CHECK_OK(0),
    LICENSE_NOT_FOUND(1),
    LIC_NO_SERVER_ANSWER(2),
    LIC_CLIENT_INT_ERROR(3),
    LIC_SERVER_INT_ERROR(4),
    LIC_RPC_SERVER_ERROR(5);

    private final int code;

    LicenseStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static LicenseStatus fromCode(int code) {
        for (LicenseStatus status : values()) {
            if (status.code == code)
                return status;
        }
        return null;
    }
}
