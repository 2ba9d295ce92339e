/*
 * Holds the fixed English text for each application error code, filled once when the class loads.
 * Each of the sixteen AppErrorCodes constants has an entry, so a lookup by any of them finds a
 * text.
 */
package core.enums;

import java.util.EnumMap;
import java.util.Map;

/**
 * The text sent to clients for each error code.
 */
public class ErrorMessageTable {

    /**
     * EnumMap iterates in the declaration order of AppErrorCodes. The map is not wrapped as
     * unmodifiable, so a later put replaces a text below.
     */
    public static final Map<AppErrorCodes, String> messages = new EnumMap<>(AppErrorCodes.class);

    static {
        // A numeric code reaches its text through the enum: AppErrorCodes.fromCode(202) gives
        // ERR_LIC_EXPIRED, and this map gives "Licence expired".
        messages.put(AppErrorCodes.ERR_DB_CONNECT, "Database connection error");
        messages.put(AppErrorCodes.ERR_DB_DRIVER_LOAD, "Database driver not loaded");
        messages.put(AppErrorCodes.ERR_DB_QUERY_EXCEPTION, "Database query error");
        messages.put(AppErrorCodes.ERR_LIC_OTHER, "Licence error");
        messages.put(AppErrorCodes.ERR_LIC_NOT_FOUND, "Licence not found");
        messages.put(AppErrorCodes.ERR_LIC_EXPIRED, "Licence expired");
        messages.put(AppErrorCodes.ERR_LIC_OFFLINE_TIME_EXPIRED, "Licence offline time expired");
        messages.put(AppErrorCodes.ERR_RK7_HTTPS_CONNECT, "Cash server connection error");
        messages.put(AppErrorCodes.ERR_RK7_HTTPS_UNKNOWN_ERROR, "Cash server error");
        messages.put(AppErrorCodes.ERR_RK7_BADXML, "Cash server sent bad XML");
        messages.put(AppErrorCodes.ERR_SESSION_OBJECT_NOT_FOUND, "Object not found");
        messages.put(AppErrorCodes.ERR_SESSION_STATE_CAN_NOT_BE_SETTED, "State can not be set");
        messages.put(AppErrorCodes.ERR_SESSION_STATE_CAN_NOT_BE_SETTED_DRAFT, "State can not be set: the order is a draft");
        messages.put(AppErrorCodes.ERR_SESSION_STATE_CAN_NOT_BE_SETTED_POSTPONED, "State can not be set: the order is postponed");
        messages.put(AppErrorCodes.ERR_SESSION_STATE_SETTED_BY_OTHER_STATION, "State was set by another station");
        messages.put(AppErrorCodes.ERR_OPERATION_NO_CHANGES, "No changes");
    }
}
