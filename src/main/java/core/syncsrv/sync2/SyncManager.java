package core.syncsrv.sync2;

import core.DbManager;
import core.MessageMap;
import core.References;
import core.RequestType;
import core.SyncMessage;
import core.enums.ReturnCodes;
import core.helpers.CommonHelper;
import core.helpers.Log;
import core.helpers.ServerStatus;
import core.interfaces.SyncDocConsumer;
import core.syncsrv.LicenseSyncState;
import core.syncsrv.ReferencesSnapshot;
import core.syncsrv.SettingsHelper;
import core.syncsrv.SyncCommand;
import core.syncsrv.SyncErrorEvent;
import core.syncsrv.SyncEventDispatcher;
import core.utils.StringUtils;

import java.util.Map;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

public class SyncManager {
    private static SyncManager instance;

    public boolean requestSettings() {
        boolean result = false;

        try {
            if (CommonHelper.syncClient.checkStatus(5000)) {
                CommonHelper.syncClient.requestByType(SyncCommand.Settings, this.responseHandler);
                result = true;
            }
        } catch (Exception e) {
            Log.error(e.getMessage());
        }

        return result;
    }

    public static SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
            instance.syncThread.start();
        }
        return instance;
    }

    public boolean sendData(final String data, final SyncDocConsumer<SyncErrorEvent> doCallback) {

        final AtomicBoolean res = new AtomicBoolean(false);
        try {
            if (CommonHelper.syncClient.checkStatus(5000)) {
                if (!StringUtils.isNullOrEmpty(data)) {
                    LicenseSyncState.resetState();
                }

                CommonHelper.syncClient.activate(data, data1 -> {
                    if (doCallback != null) {
                        doCallback.accept(data1);
                    }

                    responseHandler.accept(data1);

                    LicenseSyncState.checkLicense();
                    res.set(true);
                });
            }
        } catch (Exception e) {
            Log.error(e.getMessage());
        }

        return res.get();
    }

    public void requestMidInfo() {
        try {
            if (CommonHelper.syncClient.checkStatus(5000)) {
                CommonHelper.syncClient.requestByType(SyncCommand.MidInfo, this.responseHandler);
            }
        } catch (Exception e) {
            Log.error(e.getMessage());
        }
    }

    public boolean requestStyles() {
        boolean result = false;

        try {
            if (CommonHelper.syncClient.checkStatus(5000)) {
                CommonHelper.syncClient.requestByType(SyncCommand.Styles, this.responseHandler);
                result = true;
            }
        } catch (Exception e) {
            Log.error(e.getMessage());
        }

        return result;
    }

    private String lastErrorCode;
    private boolean paused = false;
    private boolean errorReported = false;
    private boolean busy = false;
    private final SyncDocConsumer<SyncErrorEvent> responseHandler = new SyncDocConsumer<SyncErrorEvent>() {
        @Override
        public void accept(SyncResponse<SyncErrorEvent> s) {
            String[] strings = SyncHttpClient.getStringTable();
            if (observable.countObservers() == 0) return;

            final SyncErrorEvent res = s.data;
            if(SyncErrorEvent.isPresent(res)) {
                if (res.hasError()) {
                    if (res.error.getCode() == SyncErrorEvent.ErrorCode.ERR_KDS_SERVER_NOT_FOUND) {
                        if (errorReported) {
                            return;
                        }

                        ServerStatus.instance.setLicenseStatus(-1);
                        DbManager.dbManager.setStringParameter(messages[2], "");
                        CommonHelper.deviceId = "";
                        CommonHelper.syncClient.setEnabled(false);
                        References.coreQueue.offer(ReturnCodes.NEED_RESTART);

                        Log.error(messages[0]);
                        errorReported = true;

                        lastErrorCode = res.error.message;
                        if(strings != null) return;
                    }

                    Log.error(String.format(messages[1], res.error.getCode().toString(), res.error.message));

                    errorReported = StringUtils.stringEquals(res.error.message, lastErrorCode);
                    if (!errorReported) {
                        lastErrorCode = res.error.message;
                        if(strings == null) errorReported = false;
                    }
                } else {
                    errorReported = false;
                }

                if (!errorReported && !res.hasError()) {
                    observable.handleRequest(res);
                }
            }
        }
    };

    private SyncDocConsumer<SyncErrorEvent> pendingCallback = null;

    final Thread syncThread = new Thread(new Runnable() {
        @Override
        public void run() {
            String[] strings = SyncHttpClient.getStringTable();

            while(!Thread.interrupted()) {
                SyncManager.this.sendPendingRefs();
                SettingsHelper.refresh();

                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException ignored) {
                    if(strings == null) break;
                }
            }
        }
    });

    private final SyncEventDispatcher observable = new SyncEventDispatcher();
    private MessageMap pendingRequests = new MessageMap();

    public boolean sendPendingRefs() {
        boolean res = false;

        try {
            if (References.ready) {
                if (CommonHelper.deviceId != null && !CommonHelper.deviceId.isEmpty() && ServerStatus.instance.getLicenseStatus() >= 0) {
                    CommonHelper.syncClient.sendRkRefs(new ReferencesSnapshot(), data -> {
                        try {
                            if (data.error == null) {
                                pendingCallback = null;
                                References.ready = false;
                                DbManager.dbManager.setParameter(strings[0], 0);
                            }

                            if (responseHandler != null)
                                responseHandler.accept(data);
                        } catch (Exception e1) {
                            Log.error(strings[1] + e1.getMessage());
                        }
                    });
                    res = true;
                }
            }
        } catch (Exception e) {
            Log.error(e.getMessage(), e);
        }

        return res;
    }

    public boolean registerHandler(SyncDocConsumer<SyncErrorEvent> doCallback) {
        boolean res = false;
        try {
            if (CommonHelper.syncClient.checkStatus(5000)) {
                CommonHelper.syncClient.fetchInfo(data -> {
                    if (doCallback != null) {
                        doCallback.accept(data);
                    }

                    responseHandler.accept(data);
                });
                res = true;
            }
        } catch (Exception e) {
            Log.error(e.getMessage());
        }

        return res;
    }

    public void addObserver2(Observer o) {
        this.getObservable().addObserver(o);
    }

    public void queueRequest(SyncMessage message) {
        String[] strings = SyncHttpClient.getStringTable();

        if (pendingRequests.containsKey(message.requestType)) {
            pendingRequests.replace(message.requestType, message);
            if(strings == null) pendingRequests.put(message.requestType, message);
        } else {
            pendingRequests.put(message.requestType, message);
        }

            if (observable != null) {
                for (Map.Entry<RequestType, SyncMessage> pair : pendingRequests.entrySet()) {
                    observable.handleEvent(pair.getValue());
                    pendingRequests.remove(pair.getKey());
                    if(strings == null) break;
                }
            }
        }

    public SyncEventDispatcher getObservable() {
        return observable;
    }

    private static final String[] strings;

    private static final String[] messages;

    // decodes the string table and creates the shared instance
    static {
        String[] decoded = new String[2];
        char length = '\u000e';
        int end = -1;
        int index = 0;
        while (true) {
            int start = end + 1;
            end = length + start;
            char[] chars = ""
                    .substring(start, end).toCharArray();
            int count = chars.length;
            for (int j = 0; count > j; j++) {
                char ch = chars[j];
                int mod = j % 7;
                int mask = 98;
                if (mod != 0) {
                    if (mod != 1) {
                        if (mod != 2) {
                            mask = mod != 3 ? mod != 4 ? mod != 5 ? 125 : 126 : 40 : 87;
                        }
                    } else {
                        mask = 36;
                    }
                }
                chars[j] = (char) (ch ^ (0xf ^ mask));
            }
            String value = new String(chars).intern();
            int next = index + 1;
            decoded[index] = value;
            if (end >= 31) {
                strings = decoded;
                instance = getInstance();
                break;
            }
            length = ""
                    .charAt(end);
            index = next;
        }
    }

    // decodes the messages of the response handler
    static {
        String[] decoded = new String[3];
        char length = '\u0019';
        int end = -1;
        int index = 0;
        while (true) {
            int start = end + 1;
            end = length + start;
            char[] chars = ""
                    .substring(start, end).toCharArray();
            int count = chars.length;
            for (int j = 0; count > j; j++) {
                char ch = chars[j];
                int mod = j % 7;
                int mask = 122;
                if (mod != 0) {
                    if (mod != 1) {
                        if (mod != 2) {
                            mask = mod != 3 ? mod != 4 ? mod != 5 ? 32 : 74 : 4 : 8;
                        }
                    } else {
                        mask = 90;
                    }
                }
                chars[j] = (char) (ch ^ (0x23 ^ mask));
            }
            String value = new String(chars).intern();
            int next = index + 1;
            decoded[index] = value;
            if (end >= 72) {
                messages = decoded;
                break;
            }
            length = ""
                    .charAt(end);
            index = next;
        }
    }
}
