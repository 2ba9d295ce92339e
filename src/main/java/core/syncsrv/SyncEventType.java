package core.syncsrv;

/**
 * Type of an answer of the sync server (SyncErrorEvent.type). Settings and Styles answers take the
 * default branch of SyncEventDispatcher.handleRequest and go to SettingsHelper.
 */
public enum SyncEventType {
    Activation,
    Logs,
    UpdateRequest,
    MidInfo,
    Settings,
    Styles
}
