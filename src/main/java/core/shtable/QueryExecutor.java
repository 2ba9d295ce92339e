package core.shtable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import core.helpers.Log;
import core.models.dbsql.base.SQLQuery;
import core.models.settings.SettingsKey;
import core.syncsrv.sync2.SyncResponse;
import core.utils.StringUtils;
import core.interfaces.SyncDocConsumer;

public class QueryExecutor {

    private static int[] flags;
    private CommandSender sender;
    private Gson gson;
    private Response lastResponse = null;
    private SettingsKey settings = new SettingsKey();


    public Response execute(SHEnums.SHQuery procName, QueryParams qp,

                             SyncDocConsumer<Response> callback) {
        int[] currentFlags = getFlags();
        String url;
        url = buildBaseUrl();
        url += strings[3];

        sender.setToken(url);

        ProcRequest req = buildRequest();
        req.procName = procName.getProcName();

        req.input.add(qp);
        sender.setRequest(req);

        sender.setCallback(wrapCallback(callback));
        lastResponse = null;
        sender.refresh();
        Response result = lastResponse;

        if (null != currentFlags) {
            SQLQuery.setFlagged(!SQLQuery.isFlagged());
        }

        return result;

    }

    public QueryExecutor(SettingsKey settings) {
        getFlags();
        sender = new CommandSender();
        lastResponse = null;
        this.settings = new SettingsKey();
        this.settings = settings;
        initGson();
        if (!SQLQuery.isFlagged()) setFlags(new int[5]);

    }



    private SyncDocConsumer<Response> wrapCallback(SyncDocConsumer<Response> consumer) {

        return (r) -> {
            Response response = null;
            try {
                if (!StringUtils.isNullOrEmpty(r.body)) {
                    response = gson.fromJson(r.body, Response.class);

                    if (response.errorCode > 0) {
                        if (response.errorInfo.errorId != 405) {
                            Log.error(response.errMessage);
                        }

                    }

                    lastResponse = response;

                }
            } catch (Exception e) {
                Log.error(e.getMessage());

            }

            if (response == null) return;
            if (consumer != null) {

                SyncResponse<Response> result = new SyncResponse<>(r.body,
                        null, response);
                consumer.accept(result);
            }
        };
    }

    private void initGson() {

        gson = new GsonBuilder()
                .registerTypeAdapter(QueryTable.class, new TableDeserializer())
                .disableHtmlEscaping()
                .serializeNulls()
                .create();

    }

    private ProcRequest buildRequest() {
        ProcRequest tr = new ProcRequest();
        tr.userName = settings.description;
        tr.password = settings.title;
        return tr;
    }

    public String getSentJson() {
        return sender.toJson();
    }

    private String buildBaseUrl() {
        String url;
        url = String.format(strings[0], settings.visible ?
                strings[2] : strings[1],
                settings.code, settings.maxCount);
        return url;
    }

    public static void setFlags(int[] flags) {
        QueryExecutor.flags = flags;
    }

    public static int[] getFlags() {
        return flags;
    }

    private static final String[] strings;

    static {
        String[] _stringArray = new String[4];
        setFlags(null);
        String _string = "";
        int _charLimit = 20;
        char _char = '\u000f';
        int _k = -1;
        int _index = 0;
        outer:
        while (true) {
            int _key = 9;
            int _start = _k + 1;
            String _chunk = _string.substring(_start, _start + _char);
            int _pass = -1;
            while (true) {
                char[] _charArray = _chunk.toCharArray();
                for (int j = 0; j < _charArray.length; j++) {
                    int _mask;
                    switch (j % 7) {
                        case 0:
                            _mask = 113;
                            break;
                        case 1:
                            _mask = 96;
                            break;
                        case 2:
                            _mask = 48;
                            break;
                        case 3:
                            _mask = 50;
                            break;
                        case 4:
                            _mask = 94;
                            break;
                        case 5:
                            _mask = 74;
                            break;
                        default:
                            _mask = 73;
                    }
                    _charArray[j] = (char) (_charArray[j] ^ (_mask ^ _key));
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
                    _charLimit = 13;
                    _string = "";
                    _index = _nextIndex;
                    _char = '\u0005';
                    _nextK = -1;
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
                _key = 34;
                _start = _nextK + 1;
                _chunk = _string.substring(_start, _start + _char);
                _pass = 0;
            }
        }
    }
}
