package core.models;

/**
 * What the dispatcher needs to place a session: the guid of the settings collection its station
 * belongs to (null or a collection of category byNone: the session stands alone).
 */
public class SessionContext {
    public ApiGUID rootGuid;

    public SessionContext(ApiGUID rootGuid) {
        this.rootGuid = rootGuid;
    }
}
