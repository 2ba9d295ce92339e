package core.rk7;

import com.google.common.net.HttpHeaders;

import core.enums.AppErrorCodes;
import core.helpers.EAppException;
import core.helpers.Log;
import core.interfaces.SyncConsumer;
import core.interfaces.SyncDocConsumer;
import core.rk7.helpers.ConnectionInfo;
import core.syncsrv.sync2.SyncResponse;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends XML queries to the cash server, and JSON or other bodies to the other HTTP(S) services
 * (back office, notifications), to ConnectionInfo.url. The login and password of the cash group
 * travel in ConnectionInfo.scheme and ConnectionInfo.path and go out as basic authorization.
 * HTTPS servers are checked against the platform's trusted certificates and their host names.
 */
public class HttpClient {

    public enum SendMode {
        GET,
        POST
    }

    private static final MediaType xmlType = MediaType.parse("application/xml; charset=utf-8");
    private static final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
    private static HttpClient instance;

    private final OkHttpClient client;

    public HttpClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * Posts an XML query and gives the answer body, or null when the exchange failed.
     */
    public String sendRequest(ConnectionInfo c, String xml) {
        SyncResponse<String> response = exchange(c, xml, SendMode.POST);
        if (response.error != null) {
            Log.error(response.error);
        }
        return response.body;
    }

    /**
     * Posts an XML command and gives the answer body, or null when the exchange failed.
     */
    public String sendCommand(ConnectionInfo c, String xml) {
        return sendRequest(c, xml);
    }

    /**
     * Posts an XML query and hands the result (body or error) to the listener as well.
     * With logErrors a failed exchange is also logged.
     */
    public String sendRequestWithListener(ConnectionInfo c, String xml, SyncConsumer listener, boolean logErrors) {
        SyncResponse<String> response = exchange(c, xml, SendMode.POST);
        if (logErrors && response.error != null) {
            Log.error(response.error);
        }
        if (listener != null) {
            listener.accept(response);
        }
        return response.body;
    }

    /**
     * Sends the body with the given method, hands the result to the callback and gives the answer body.
     */
    public String send(ConnectionInfo c, String body, SyncConsumer callback, SendMode mode) {
        SyncResponse<String> response = exchange(c, body, mode);
        if (callback != null) {
            callback.accept(response);
        }
        return response.body;
    }

    /**
     * Sends the body with the given method and hands the result to the callback, which may set its data.
     */
    public void execute(ConnectionInfo c, String body, SyncDocConsumer<Integer> callback, SendMode mode) {
        SyncResponse<String> response = exchange(c, body, mode);
        if (callback != null) {
            callback.accept(new SyncResponse<>(response.body, response.error, null));
        }
    }

    private SyncResponse<String> exchange(ConnectionInfo c, String body, SendMode mode) {
        try {
            return new SyncResponse<>(call(c, body, mode), null, null);
        } catch (EAppException e) {
            return new SyncResponse<>(null, e.getMessage(), null);
        }
    }

    private String call(ConnectionInfo c, String body, SendMode mode) throws EAppException {
        if (c == null || isEmpty(c.url)) {
            throw new EAppException(AppErrorCodes.ERR_RK7_HTTPS_CONNECT);
        }
        Request.Builder request;
        try {
            request = new Request.Builder().url(c.url);
        } catch (IllegalArgumentException e) {
            throw new EAppException(AppErrorCodes.ERR_RK7_HTTPS_CONNECT, e);
        }
        if (!isEmpty(c.scheme) || !isEmpty(c.path)) {
            request.header(HttpHeaders.AUTHORIZATION, Credentials.basic(c.scheme == null ? "" : c.scheme, c.path == null ? "" : c.path));
        }
        if (mode == SendMode.POST) {
            String text = body == null ? "" : body;
            request.post(RequestBody.create(text.trim().startsWith("<") ? xmlType : jsonType, text));
        } else {
            request.get();
        }
        try (Response response = client.newCall(request.build()).execute()) {
            ResponseBody responseBody = response.body();
            String answer = responseBody == null ? null : responseBody.string();
            if (!response.isSuccessful()) {
                throw new EAppException(AppErrorCodes.ERR_RK7_HTTPS_UNKNOWN_ERROR, response.code() + " " + response.message(), response.code());
            }
            return answer;
        } catch (IOException e) {
            throw new EAppException(AppErrorCodes.ERR_RK7_HTTPS_CONNECT, e);
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
