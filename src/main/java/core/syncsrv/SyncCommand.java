package core.syncsrv;

/**
 * Commands of the sync server. The name of a command is the last segment of its URL.
 */
public enum SyncCommand {
    MidInfo,
    Settings,
    Styles,
    Activation,
    Info,
    Logs,
    Message,
    RkRefs
}
