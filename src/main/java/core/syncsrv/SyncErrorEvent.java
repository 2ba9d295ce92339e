package core.syncsrv;

/**
 * Answer of the sync server (gson-parsed from the body) and the events that the dispatchers hand
 * to their observers: its type, its JSON payload and, when the server reports one, its error.
 */
public class SyncErrorEvent {
    private static int[] flags = new int[1];

    public SyncEventType type;

    public JsonHolder holder;

    public ErrorInfo error;

    public SyncCommand command;

    public boolean handled;

    public enum ErrorCode {
        ERR_KDS_SERVER_NOT_FOUND
    }

    public static class ErrorInfo {
        public String message;
        public ErrorCode code;
        public String detail;

        public ErrorInfo() {
        }

        public ErrorCode getCode() {
            return code;
        }

        public ErrorCode getType() {
            return code;
        }
    }

    public boolean isValid() {
        return type != null;
    }

    public boolean hasError() {
        return error != null;
    }

    public boolean isSuccess() {
        return !hasError();
    }

    public static boolean isValid(SyncErrorEvent event) {
        return event != null && event.isValid();
    }

    public static boolean shouldHandle(SyncErrorEvent event) {
        return event != null && !event.handled;
    }

    public static boolean isPresent(SyncErrorEvent event) {
        return event != null;
    }

    public static int[] getFlags() {
        return flags;
    }
}
