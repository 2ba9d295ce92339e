/*
 * Sync reply whose typed data carries the HttpSyncData that produced it.
 */
package core.syncsrv.sync2;

public class HttpSyncResponse extends SyncResponse<HttpSyncData> {

    public HttpSyncResponse(String body, String error, HttpSyncData data) {
        super(body, error, data);
    }
}
