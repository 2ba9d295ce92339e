/*
 * Sends sync commands to a server over HTTP through one shared SyncSender2, building each URL from
 * a format string, the client address and the client port. Each public method sets the sender's
 * URL and request data, installs a success callback, then fires with send(true) or sendCMD(). Most
 * callbacks parse the reply body with Gson into a SyncErrorEvent, tag it with the command and pass
 * it to the caller. Because sender is shared, each call overwrites the URL, request and callback
 * set by the previous call. The static strings and stringTable arrays are filled at class load and
 * steer URL choice and several branches.
 */
package core.syncsrv.sync2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import core.helpers.CommonHelper;
import core.helpers.Log;
import core.helpers.MachineIdHelper;
import core.helpers.ItemList;
import core.interfaces.SyncDocConsumer;
import core.models.dbsql.base.SQLQuery;
import core.syncsrv.JsonElementDeserializer;
import core.syncsrv.JsonHolder;
import core.syncsrv.ReferencesSnapshot;
import core.syncsrv.ServerResponse;
import core.syncsrv.SyncCommand;
import core.syncsrv.SyncErrorEvent;
import core.syncsrv.SyncHandler;
import core.syncsrv.SyncStatus;
import core.utils.StringUtils;
import core.webserver.WebHelper;

import org.joda.time.LocalDateTime;

public class SyncHttpClient {
    private String machineInfo = "";
    /**
     * Cached machine fingerprint, empty until loadMachineId first fills it.
     */
    private String machineId = "";
    /**
     * Last event recorded by wrapCallback; null until the first command reply.
     */
    private SyncErrorEvent lastResponse = null;
    private boolean enabled = false;
    private Gson gson = null;
    /**
     * Starts at instant zero and is not updated in this class.
     */
    public LocalDateTime lastUpdate = new LocalDateTime(0);

    private final SyncSender2 sender = new SyncSender2();

    /**
     * Both debug flags are read once at construction, so later changes to CommonHelper.debug do
     * not affect this instance.
     */
    private final boolean notDebug = !CommonHelper.debug;
    private int retryCount = 0;
    private final boolean debugMode = CommonHelper.debug;

    /**
     * Read once at construction and used both for the URL and for the reachability probe in
     * checkStatus.
     */
    private final String clientKey = CommonHelper.getAddress();
    private final int clientPort = CommonHelper.getPort();

    /**
     * In debug mode the format is strings[10] unless stringTable is null, in which case it is
     * strings[5]; outside debug it is always strings[5]. The format gets three arguments:
     * strings[1] or strings[9] chosen by notDebug, then clientKey, then clientPort. Callers append
     * the command name to the result.
     */
    private String buildBaseUrl() {
        String[] stringTable = getStringTable();
        String baseUrl = "";
        if (this.debugMode) {
            baseUrl = strings[10];
            if(stringTable == null) baseUrl = strings[5];
        } else {
            baseUrl = strings[5];
        }

        return String.format(baseUrl, notDebug ? strings[1] : strings[9], clientKey, clientPort);
    }

    private SyncHandler createRequest() {
        // clientId comes from the cached fingerprint; sendCommand overwrites it with the device id
        // afterwards.
        SyncHandler queryData = new SyncHandler();
        queryData.clientId = this.loadMachineId();
        return queryData;
    }

    public SyncHttpClient() {
        // Gson must exist before any send, since every reply callback parses with it.
        this.initGson();
    }

    //// SECTION DOC API
    public void sendMidInfo(ItemList midListCount,
                            SyncDocConsumer<SyncErrorEvent> doCallback) {
        String[] stringTable = getStringTable();
        Log.debug(strings[0]);

        SyncCommand type = SyncCommand.MidInfo;
        this.sender.setUrl(buildBaseUrl() + type.toString());
        HttpSyncData syncData = new HttpSyncData();
        syncData.command = type;
        syncData.url = buildBaseUrl() + type.toString();

        // The item list is serialized with the Gson built in initGson, so JsonHolder fields use
        // the custom adapter.
        syncData.requestData = gson.toJson(midListCount);
        Log.debug(strings[3] + syncData.requestData);

        this.sender.setDataRequest(syncData);

        this.sender.setOnSuccess(data -> {
            SyncResponse<SyncErrorEvent> response = new SyncResponse<>();
            // When the reply has an error the callback is not invoked at all, so callers hear only
            // about successes.
            if(!data.hasError()) {
                response.data = gson.fromJson(data.body, SyncErrorEvent.class);
                // The command is copied from the request data carried back with the reply, letting
                // one consumer tell replies apart.
                response.data.command = data.data.command;

                if(doCallback != null) doCallback.accept(response);
            }
        });

        this.sender.send(true);

        // After sending, a checked SQLQuery replaces the shared string table with a new two-slot
        // array, which later makes buildBaseUrl's debug branch use strings[10].
        if(SQLQuery.isChecked())
            setStringTable(new String[2]);
    }

    public void requestByType(SyncCommand type,
                              SyncDocConsumer<SyncErrorEvent> doCallback) {
        Log.debug(strings[11] + type.toString());
        this.sender.setUrl(buildBaseUrl() + type.toString());
        HttpSyncData request = new HttpSyncData();
        // Only this method sets GET; the other commands keep HttpSyncData's default method.
        request.queryMethod = HttpSyncData.HttpMethod.GET;
        request.url = buildBaseUrl() + type.toString();
        request.command = type;

        this.sender.setDataRequest(request);
        this.sender.setOnSuccess(data -> {
            SyncResponse<SyncErrorEvent> response = new SyncResponse<>();
            if(!data.hasError()) {
                response.data = gson.fromJson(data.body, SyncErrorEvent.class);
                response.data.command = data.data.command;

                if(doCallback != null) doCallback.accept(response);
            }
        });
        this.sender.send(true);
    }

    private void sendCommand(Object data,
                             SyncCommand type,
                             SyncDocConsumer<SyncErrorEvent> doCallback) {
        // The payload wraps the caller's data in a ServerResponse marked Created; the fingerprint
        // lookup in createRequest still runs, but its clientId is replaced by the device id.
        SyncHandler preCheckResponse = this.createRequest();
        preCheckResponse.clientId = CommonHelper.deviceId;
        preCheckResponse.payload = new ServerResponse();
        preCheckResponse.payload.status = SyncHandler.Status.Created;
        preCheckResponse.payload.rawResponse = data;

        this.sender.setSyncHandler(preCheckResponse);
        // Uses wrapCallback, so the reply also updates lastResponse and errors reach the consumer
        // instead of being dropped.
        this.sender.setOnSuccess(this.wrapCallback(doCallback));

        // sendCMD does not set a URL here, so the caller must call setUrl first, as
        // sendRkRefsCommand does.
        this.sender.sendCMD();
    }

    public void activate(String licenseKey,
                         SyncDocConsumer<SyncErrorEvent> doCallback ) {
        Log.debug(strings[12] );

        SyncCommand type = SyncCommand.Activation;
        this.sender.setUrl( buildBaseUrl() + type.toString() );

        final HttpSyncData syncData = new HttpSyncData();
        syncData.url = buildBaseUrl() + type.toString();
        syncData.command = type;

        // A null key leaves requestData at its default; otherwise the key is sent as the raw body.
        if( licenseKey != null)
            syncData.requestData = "" + licenseKey + "";

        this.sender.setDataRequest( syncData );
        this.sender.setOnSuccess(data -> {
            SyncResponse<SyncErrorEvent> response = new SyncResponse<>();
            if(!data.hasError()) {
                response.data = gson.fromJson(data.body, SyncErrorEvent.class);
                response.data.command = data.data.command;
                if(doCallback != null) doCallback.accept(response);
            }
        });
        this.sender.sendCMD();
    }

    public void fetchInfo(SyncDocConsumer<SyncErrorEvent> doCallback) {
        Log.debug(strings[13]);

        SyncCommand type = SyncCommand.Info;
        this.sender.setUrl( buildBaseUrl() + type.toString() );
        HttpSyncData httpData = new HttpSyncData();
        httpData.command = type;
        httpData.url = buildBaseUrl() + type.toString();

        // A freshly constructed SyncStatus is serialized as the request body.
        SyncStatus dbCount = new SyncStatus();

        httpData.requestData = this.gson.toJson( dbCount );

        this.sender.setDataRequest( httpData );
        this.sender.setOnSuccess(data -> {
            SyncResponse<SyncErrorEvent> response = new SyncResponse<>();
            if(!data.hasError()) {
                response.data = gson.fromJson(data.body, SyncErrorEvent.class);
                response.data.command = data.data.command;
                if(doCallback != null) doCallback.accept(response);
            }
        });
        this.sender.send(true);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean checkStatus(int timeout) {
        // Only probes the configured host and port within the timeout and returns the reachable
        // flag; nothing is sent.
        return WebHelper.probeHostPort(this.clientKey, this.clientPort, timeout).reachable;
    }

    public void sendLogs(String logFile,
                         SyncDocConsumer<SyncErrorEvent> doCallback) {
        // A null or empty path returns without sending and without calling the callback.
        if(StringUtils.isNullOrEmpty(logFile)) {
            return;
        }

        SyncCommand type = SyncCommand.Logs;
        this.sender.setUrl(buildBaseUrl() + type.toString());
        HttpSyncData httpData = new HttpSyncData();
        httpData.command = type;
        httpData.url = buildBaseUrl() + type.toString();

        if(logFile != null)
        httpData.requestData = "" + logFile + "";

        this.sender.setDataRequest(httpData);
        this.sender.setOnSuccess(data -> {
            SyncResponse<SyncErrorEvent> response = new SyncResponse<>();
            if(!data.hasError()) {
                response.data = gson.fromJson(data.body, SyncErrorEvent.class);
                // The command is fixed to Logs rather than copied from the reply's request data.
                response.data.command = SyncCommand.Logs;
                if(doCallback != null) doCallback.accept(response);
            }
        });
        this.sender.sendCMD();
    }

    public void sendMessage(String message,
                            SyncDocConsumer<SyncErrorEvent> doCallback) {
        // The table is captured before sending, so the toggle at the end depends on its state at
        // entry.
        String[] stringTable = getStringTable();

        Log.debug(strings[2]);

        SyncCommand type = SyncCommand.Message;
        this.sender.setUrl(buildBaseUrl() + type.toString());
        HttpSyncData httpData = new HttpSyncData();
        httpData.command = type;
        httpData.url = buildBaseUrl() + type.toString();

        // The message is wrapped between strings[6] and strings[7]; a null message becomes the
        // text "null" through concatenation.
        httpData.requestData = strings[6] + message + strings[7];

        Log.debug(strings[4] + httpData.requestData);

        this.sender.setDataRequest(httpData);
        this.sender.setOnSuccess(data -> {
            SyncResponse<SyncErrorEvent> response = new SyncResponse<>();
            if(!data.hasError()) {
                response.data = gson.fromJson(data.body, SyncErrorEvent.class);
                response.data.command = data.data.command;

                if(doCallback != null) doCallback.accept(response);
            }
        });
        this.sender.send(true);
        // Each call made while the table is null flips the SQLQuery checked flag once.
        if(stringTable == null) SQLQuery.setChecked(!SQLQuery.isChecked());
    }

    public void sendRkRefs(ReferencesSnapshot data,
                           SyncDocConsumer<SyncErrorEvent> doCallback) {
        // A null snapshot returns silently without sending or calling back.
        if(data == null) {
            return;
        }

        SyncCommand type = SyncCommand.RkRefs;
        this.sender.setUrl(buildBaseUrl() + type.toString());
        HttpSyncData httpData = new HttpSyncData();
        httpData.command = type;
        httpData.url = buildBaseUrl() + type.toString();

        httpData.requestData = gson.toJson(data);

        this.sender.setDataRequest(httpData);
        this.sender.setOnSuccess(data_ -> {
            SyncResponse<SyncErrorEvent> response = new SyncResponse<>();
            if(!data_.hasError()) {
                response.data = gson.fromJson(data_.body, SyncErrorEvent.class);
                response.data.command = data_.data.command;
                if(doCallback != null) doCallback.accept(response);
            }
        });
        this.sender.send(true);
    }

    public void sendRkRefsCommand(ReferencesSnapshot data,
                                  SyncDocConsumer<SyncErrorEvent> doCallback) {
        if(data == null) {
            return;
        }

        // This variant posts to the base URL plus strings[8] instead of the command name, and
        // routes the reply through wrapCallback.
        String CONST_RAW_COMMAND_SET_REFS = strings[8];
        this.sender.setUrl(buildBaseUrl() + CONST_RAW_COMMAND_SET_REFS);
        sendCommand(data, SyncCommand.RkRefs, doCallback);
    }

    public String getMachineInfo() {
        // The machine info is refreshed from the cached fingerprint on every call before being
        // returned.
        this.refreshMachineInfo();
        return machineInfo;
    }

    //// SECTION INITIALIZATION
    private void initGson() {
        gson = new GsonBuilder().registerTypeAdapter(JsonHolder.class, new JsonElementDeserializer()).create();
    }

    //// SECTION MACHINE INFO
    private void refreshMachineInfo() {
        machineInfo = loadMachineId();
    }

    private String loadMachineId() {
        String res = this.machineId;
        // A null or empty id triggers a fresh fingerprint; if that also comes back empty, the next
        // call tries again.
        if( res == null || res.isEmpty() ) {
            res = MachineIdHelper.getFingerprint(false);
            this.machineId = res;
        }
        return res;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private SyncDocConsumer<HttpSyncData> wrapCallback(SyncDocConsumer<SyncErrorEvent> callback) {
        return data_ -> {
            // The table is read once per reply so every branch below sees the same value.
            final String[] localStringTable = getStringTable();
            final SyncResponse<SyncErrorEvent> data = new SyncResponse<>();
            update:
            try {
                parse:
                {
                    // With the table set, a successful reply keeps its parsed event; otherwise the
                    // event is replaced by a new one whose error message is the raw error text,
                    // which is null for an error-free reply.
                    if (!data_.hasError()) {
                        data.data = gson.fromJson(data_.body, SyncErrorEvent.class);
                        if (localStringTable != null) break parse;
                    }

                    data.data = new SyncErrorEvent();
                    data.data.error = new SyncErrorEvent.ErrorInfo();
                    data.data.error.message = data_.error;
                }

                // With a previous event present, a handled one is replaced at once. An unhandled
                // one goes through retryCount: at 0 it becomes 1 and the previous event is
                // replaced only if it was not successful; at 1 it returns to 0 and the event is
                // replaced. For example, with the table set, an unhandled successful event
                // survives one reply and is replaced on the next.
                if (this.lastResponse != null) {
                    if (this.lastResponse.handled) {
                        this.lastResponse = data.data;
                        if (localStringTable != null) break update;
                    }

                    if (this.retryCount == 0) {
                        ++this.retryCount;
                        if (!this.lastResponse.isSuccess()) {
                            this.lastResponse = data.data;
                            if (localStringTable == null) {
                                this.retryCount = 0;
                                this.lastResponse = data.data;
                            }
                        }
                    } else {
                        this.retryCount = 0;
                        this.lastResponse = data.data;
                    }

                    // With a null table the newest event always ends up in lastResponse, whatever
                    // the branches above did.
                    if (localStringTable == null) this.lastResponse = data.data;
                } else {
                    this.lastResponse = data.data;
                }
            } catch (Exception e) {
                Log.error(e.getMessage());
            }

            // Unlike the per-method lambdas, this callback runs for failed replies too.
            if (callback != null) {
                callback.accept(data);
            }
        };
    }

    /**
     * Static and shared by every instance and by SyncManager; whether it is null selects branches
     * in several methods.
     */
    private static String[] stringTable;
    public static void setStringTable(String[] value) {
        stringTable = value;
    }
    public static String[] getStringTable() {
        return stringTable;
    }

    /**
     * Filled once by the static initializer and read by fixed index throughout the class.
     */
    private final static String[] strings;

    // decodes the string table
    static {
        // Fills a fourteen-slot array at class load and installs a four-slot stringTable before
        // any instance exists.
        String[] decoded = new String[14];
        setStringTable(new String[4]);
        String source = "";
        int limit = 151;
        char length = '\r';
        int pos = -1;
        int index = 0;
        outer:
        while (true) {
            int key = 36;
            int start = pos + 1;
            // Each chunk's length is taken from the character just before it, and each character
            // is XORed with a key and a mask that cycles with its position mod 7.
            String chunk = source.substring(start, start + length);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int count = chars.length;
                for (int j = 0; count > j; j++) {
                    char ch = chars[j];
                    int mod = j % 7;
                    int mask = 102;
                    if (mod != 0) {
                        if (mod != 1) {
                            if (mod != 2 && mod != 3) {
                                mask = mod != 4 ? mod != 5 ? 41 : 21 : 109;
                            }
                        } else {
                            mask = 86;
                        }
                    } else {
                        mask = 114;
                    }
                    chars[j] = (char) (key ^ mask ^ ch);
                }
                String value = new String(chars).intern();
                int next = index + 1;
                int end;
                // The first pass uses key 36 and stops at limit 151, then switches to a second
                // source with key 74 and limit 26; strings is assigned once that source is used
                // up.
                if (pass != 0) {
                    decoded[index] = value;
                    pos = start + length;
                    if (pos < limit) {
                        length = source.charAt(pos);
                        index = next;
                        break;
                    }
                    limit = 26;
                    index = next;
                    end = -1;
                    length = '\u0010';
                    source = "";
                } else {
                    decoded[index] = value;
                    end = start + length;
                    if (end >= limit) {
                        strings = decoded;
                        break outer;
                    }
                    length = source.charAt(end);
                    index = next;
                }
                key = 74;
                start = end + 1;
                chunk = source.substring(start, start + length);
                pass = 0;
            }
        }
    }
}
