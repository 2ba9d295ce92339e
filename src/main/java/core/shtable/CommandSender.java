/*
 * Sends JSON procedure requests by HTTP POST and hands the reply to a consumer. A ProcRequest
 * given to setRequest is serialized with Gson in refresh, or a caller passes ready JSON to
 * sendCommand; both paths go through sendCommandText, which posts to the address stored by
 * setToken. The transport's result handler keeps the reply in lastResult and then forwards it to
 * the current callback, which by default only writes a debug line. setToken and setRequest must be
 * called before refresh, because both values are read only at send time.
 */
package core.shtable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import core.helpers.Log;
import core.interfaces.SyncDocConsumer;
import core.rk7.HttpClient;
import core.rk7.helpers.ConnectionInfo;
import core.syncsrv.sync2.SyncResponse;

public class CommandSender {
    /**
     * Read only when refresh serializes it, so a later setRequest replaces what the next refresh
     * sends.
     */
    ProcRequest request;
    /**
     * Copied into ConnectionInfo.url on every send, so it holds the full target address, not a
     * credential.
     */
    private String token;
    private boolean debug = false;
    private HttpClient transport;
    /**
     * Overwritten by each transport result; it stays null until the first reply arrives.
     */
    private SyncResponse lastResult;
    private SyncDocConsumer<Response> callback;
    private boolean ready;

    public CommandSender() {
        // When the response has an error, strings[3] is logged. If SHQuery flags are set, the
        // handler returns there; otherwise strings[0] is logged as well.
        callback = (response) -> {
            int[] flags = SHEnums.SHQuery.getFlags();
            if (response.hasError()) {
                Log.debug(strings[3]);
                if (flags != null) {
                    return;
                }
            }
            Log.debug(strings[0]);
        };
        transport = new HttpClient();
    }

    /**
     * Builds a fresh ConnectionInfo per call, so a setToken made between sends takes effect on the
     * next one.
     */
    private void sendCommandText(String commandText) {
        if (debug) {
            Log.debug(strings[1] + commandText);
        }
        ConnectionInfo info = new ConnectionInfo();
        info.url = token;
        // The lambda runs when the transport delivers a result. It stores the reply before
        // notifying, so getResult inside the callback already sees it.
        String response = transport.send(info, commandText, (result) -> {
            lastResult = result;
            ready = result.hasError();
            notifyCallback(lastResult);
        }, HttpClient.SendMode.POST);
        if (debug) {
            Log.debug(strings[2] + response);

        }

    }

    /**
     * Passing null to setCallback turns notification off rather than failing here.
     */
    private void notifyCallback(SyncResponse response) {
        if (callback != null) {
            callback.accept(response);
        }


    }

    public void setCallback(SyncDocConsumer<Response> callback) {
        this.callback = callback;
    }


    /**
     * Sends whatever serializeRequest yields; if serialization failed, an empty string is posted.
     */
    public void refresh() {
        String request = serializeRequest();
        sendCommandText(request);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public SyncResponse getResult() {
        return lastResult;
    }

    public String toJson() {
        return serializeRequest();
    }

    /**
     * A plain Gson instance with default settings, so fields of the request that are null are left
     * out of the JSON. Exceptions are logged and the method falls back to "".
     */
    private String serializeRequest() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        String result = "";
        try {
            result = gson.toJson(request);
        } catch (Exception ex) {
            Log.error(ex.getMessage());
        }
        return result;
    }

    /**
     * The given JSON is sent as is and the stored request is ignored. The handler receives
     * getResult(), which is whatever the transport handler last stored in lastResult.
     */
    public void sendCommand(String json, SyncDocConsumer<Response> handler) {
        sendCommandText(json);
        SyncResponse result = getResult();
        if (handler != null) {
            handler.accept(result);
        }
    }

    private void sendCommandLater(String json, SyncDocConsumer handler) {
        sendCommand(json, handler);
    }

    public void setRequest(ProcRequest request) {
        this.request = request;
    }


    /**
     * Four entries filled once by the static block below; indexes 0 to 3 pick the debug messages
     * used above.
     */
    private static final String[] strings;

    static {

        String[] _stringArray = new String[4];
        String _string = "";
        int _charLimit = 30;
        char _char = '\n';
        int _k = -1;
        int _index = 0;
        outer:
        while (true) {
            int _key = 118;
            int _start = _k + 1;
            String _chunk = _string.substring(_start, _start + _char);
            int _pass = -1;
            while (true) {
                char[] _charArray = _chunk.toCharArray();
                for (int j = 0; j < _charArray.length; j++) {
                    int _mask;
                    switch (j % 7) {
                        case 0:
                            _mask = 78;
                            break;
                        case 1:
                            _mask = 50;
                            break;
                        case 2:
                            _mask = 18;
                            break;
                        case 3:
                            _mask = 99;
                            break;
                        case 4:
                            _mask = 62;
                            break;
                        default:
                            _mask = 43;
                    }
                    _charArray[j] = (char) (_key ^ _mask ^ _charArray[j]);
                }
                String _decoded = new String(_charArray).intern();
                int _nextIndex = _index + 1;
                int _nextK;
                if (_pass != 0) {
                    _stringArray[_index] = _decoded;
                    _k = _start + _char;
                    if (_k < _charLimit) {
                        _char = _string.charAt(_k);
                        _index = _nextIndex;
                        break;
                    }
                    _charLimit = 42;
                    _index = _nextIndex;
                    _nextK = -1;
                    _char = '\u0014';
                    _string = "";
                } else {
                    _stringArray[_index] = _decoded;
                    _nextK = _start + _char;
                    if (_nextK >= _charLimit) {
                        strings = _stringArray;
                        break outer;
                    }
                    _char = _string.charAt(_nextK);
                    _index = _nextIndex;
                }
                _key = 86;
                _start = _nextK + 1;
                _chunk = _string.substring(_start, _start + _char);
                _pass = 0;
            }
        }
    }
}
