/*
 * Performs one HTTP exchange as a Callable. call builds an RkConnectHelper from the QueryParams,
 * or from empty values when there are none, and lets the optional callback change it. It then
 * sends the input's text with the chosen method and folds the SyncResponse into a Response.
 */
package core.helpers;

import core.rk7.HttpClient;
import core.rk7.XmlHelper;
import core.rk7.helpers.RkConnectHelper;
import core.rk7.models.xml.Rk7QueryResult;
import core.syncsrv.sync2.SyncResponse;

import java.util.concurrent.Callable;

/**
 * Sends one request body to one cash group (QueryParams) and gives its answer. The callback may
 * adjust the connection (host, port, url) before the request goes out.
 */
public class RequestTask implements Callable<Response<String>> {

    /** How the answer body is read. */
    public enum ResultType {
        RkQueryResult, STRING
    }

    public RkConnectCallback callback;

    private final Object input;
    private final HttpClient client;
    private final QueryParams params;
    /**
     * POST unless setMethod is called before call.
     */
    private HttpClient.SendMode method = HttpClient.SendMode.POST;

    public RequestTask(Object input, HttpClient client, QueryParams params) {
        this.input = input;
        this.client = client;
        this.params = params;
    }

    public void setMethod(HttpClient.SendMode method) {
        this.method = method;
    }

    @Override
    public Response<String> call() {
        RkConnectHelper helper = params == null
                ? new RkConnectHelper(null, null, null, 0, null)
                : new RkConnectHelper(params.value, params.code, params.title, params.position, null);
        // The callback runs before getData is read, so any connection changes it makes reach this
        // request.
        if (callback != null) {
            callback.onConnect(helper);
        }
        Response<String> result = new Response<>();
        // A one-slot array lets the lambda hand back the answer; it is read right after send
        // returns, and no answer counts as a failure with null data and message.
        SyncResponse[] answer = new SyncResponse[1];
        client.send(helper.getData(), input == null ? "" : input.toString(), response -> answer[0] = response, method);
        result.failed = answer[0] == null || answer[0].hasError();
        result.data = answer[0] == null ? null : answer[0].body;
        result.message = answer[0] == null ? null : answer[0].error;
        // Only successful RkQueryResult queries are parsed; a parse error turns the result into a
        // failure carrying the exception's text.
        if (!result.failed && params != null && params.getResultType() == ResultType.RkQueryResult) {
            try {
                result.value = XmlHelper.parseXml(Rk7QueryResult.class, result.data);
            } catch (EAppException e) {
                result.failed = true;
                result.message = e.getMessage();
            }
        }
        return result;
    }
}
