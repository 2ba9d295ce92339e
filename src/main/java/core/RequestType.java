package core;

/**
 * Тип запроса сервера синхронизации (поле requestType сообщения SyncMessage)
 */
public enum RequestType {
    ActivationRequest,
    GetMidInfo,
    GetServerStyles,
    GetServerSettings,
    Update,
    Restart,
    LogRequest,
    CheckOnline,
    GetServerRaw
}
