package core.syncsrv.sync2;

import core.syncsrv.SyncCommand;

import java.util.Map;

/**
 * One HTTP request of the sync client: its URL, method, headers and body, and the sync command
 * it carries. Requests are POST unless GET is asked for.
 */
public class HttpSyncData {
    public enum HttpMethod {
        GET,
        POST
    }

    public String url;
    public String requestData;
    public Map<String, String> headers;
    public HttpMethod queryMethod;
    public SyncCommand command;

    public HttpSyncData() {
        this(false);
    }

    public HttpSyncData(boolean get) {
        queryMethod = get ? HttpMethod.GET : HttpMethod.POST;
    }
}
