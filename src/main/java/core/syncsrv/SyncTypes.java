package core.syncsrv;

/**
 * Types shared by the requests of the sync server (SyncHandler) and their answers (ServerResponse).
 */
public class SyncTypes {
    public enum Status {
        Created
    }

    public enum EntryType {
        LogRequest,
        UpdateRequest
    }
}
