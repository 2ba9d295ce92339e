package core;

import com.google.gson.Gson;

import core.api.FoodDbManager;
import core.enums.AppSettingsEnums;
import core.enums.CashGroupProtocol;
import core.enums.ReturnCodes;
import core.enums.ServiceState;
import core.helpers.AutoStartService;
import core.helpers.AutoStartTasks;
import core.helpers.CommonHelper;
import core.helpers.CryptHelper;
import core.helpers.EAppException;
import core.helpers.Log;
import core.helpers.MachineIdHelper;
import core.helpers.OrderNumGen;
import core.helpers.ServerStatus;
import core.helpers.timers.SettingsSyncTimer;
import core.interfaces.SyncDocConsumer;
import core.models.CssModel;
import core.models.RKCachedState;
import core.models.SessionsList;
import core.models.settings.AppSettings;
import core.models.settings.CashGroupConfig;
import core.rk7.Rk7Sync;
import core.rk7.RkFeedbackWorkers;
import core.rk7.RkOrderHandler;
import core.rk7.RkSyncThread;
import core.shtable.SyncManager;
import core.syncsrv.LicenseObserver;
import core.syncsrv.LicenseSyncState;
import core.syncsrv.SettingsHelper;
import core.syncsrv.UpdateInstaller;
import core.syncsrv.sync2.SyncHttpClient;
import core.webserver.WebServer;

import java.util.Map;
import java.util.Set;

public final class Core extends Thread {

    private static OrderDispatcher sessionsFeed;

    private static RkOrderHandler rk7Manager;
    private static WebServer webServer;
    private static Rk7Sync rk7Sync;
    private static RkSyncThread rk7Sender;
    public static RkFeedbackWorkers feedbackProc;

    private static final String[] strings;

    private static boolean rk7Started = false;
    private static boolean running = false;

    public Core() throws EAppException {
        try {
            if (!CommonHelper.isAndroid()) {
                io.prometheus.client.hotspot.DefaultExports.initialize();
            }
        } catch (Exception fatal) {
            Log.debug(fatal.getMessage());
        }

        setName(strings[9]);
        CommonHelper.syncClient = new SyncHttpClient();

        Log.info(strings[31]);
        CommonHelper.webSettings = SettingsHelper.readWebSettings();
        webServer = new WebServer();

        rk7Manager = new RkOrderHandler();
        feedbackProc = new RkFeedbackWorkers();

        DbManager.dbManager = new DbManager();
        DbManager.dbManager.logQueryResults();
        loadDataFromDb();
        if (CommonHelper.getAppSettings() != null) {
            SyncManager.configure(CommonHelper.getAppSettings().integrations.get(
                    pr -> pr.type.equals(AppSettingsEnums.IntegrationType.SH5)
            ));
        }

        feedbackProc.start();

        sessionsFeed = new OrderDispatcher();
        References.sessions = new SessionsList(sessionsFeed, feedbackProc);

        References.statusCode = ServiceState.STARTING;

        rk7Sender = new RkSyncThread(DbManager.dbManager, feedbackProc, rk7Manager);
        rk7Sender.start();

        rk7Manager.feedbackWorkers = feedbackProc;
        rk7Manager.setOrderKeyQueue(sessionsFeed.pendingKeys);
        rk7Manager.dbManager = DbManager.dbManager;
        rk7Manager.connector = rk7Sender;

        FoodDbManager.foodDbManager = new FoodDbManager();

        References.orders.setDroppedQueue(sessionsFeed.pendingKeys);

        DbManager.dbManager.vacuumDatabase();

        if (CommonHelper.getAppSettings() != null) {
            References.setDataVersion(CommonHelper.getAppSettings().dataVersion);
            References.prefix = CommonHelper.getAppSettings().prefix;
        }
        ServerStatus.instance.applySettings(CommonHelper.getAppSettings());

        core.syncsrv.sync2.SyncManager.getInstance().addObserver2(new LicenseObserver());
        core.syncsrv.sync2.SyncManager.getInstance().addObserver2(new UpdateInstaller());
        core.syncsrv.sync2.SyncManager.getInstance().addObserver2(new SettingsHelper());
        core.syncsrv.sync2.SyncManager.getInstance().addObserver2(RabbitConnectionManager.getInstance());
        sessionsFeed.start();
        // Retries each initial sync step once a second until all of them succeed
        new Thread(() -> {
            try {
                boolean sent = false,
                        docsGet = false,
                        set = false,
                        styles = false,
                        sentOrders = false;
                while (!Thread.interrupted()) {
                    if (!sent) {
                        sent = core.syncsrv.sync2.SyncManager.getInstance().sendData(null, null);
                    }
                    if (!sent) {
                        Thread.sleep(1000);
                        continue;
                    }
                    if (!docsGet) {
                        docsGet = core.syncsrv.sync2.SyncManager.getInstance().registerHandler((SyncDocConsumer) null);
                    }
                    if (!docsGet) {
                        Thread.sleep(1000);
                        continue;
                    }
                    if (!set) {
                        set = core.syncsrv.sync2.SyncManager.getInstance().requestSettings();
                    }
                    if (!set) {
                        Thread.sleep(1000);
                        continue;
                    }
                    if (!styles) {
                        styles = core.syncsrv.sync2.SyncManager.getInstance().requestStyles();
                    }
                    if (!styles) {
                        Thread.sleep(1000);
                        continue;
                    }
                    if (!sentOrders) {
                        sentOrders = core.syncsrv.sync2.SyncManager.getInstance().sendPendingRefs();
                    }
                    if (!sentOrders) {
                        Thread.sleep(1000);
                        continue;
                    }
                    break;
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }).start();
        SettingsSyncTimer.getInstance().restart();
    }

    public void tryToStop() {
        References.initialized = true;
        Log.debug(strings[34]);
        SyncManager.getInstance().stopTimer();

        RabbitConnectionManager.getInstance().disconnect(true);

        if (CommonHelper.backgroundTask != null) {
            CommonHelper.backgroundTask.cancel();
            CommonHelper.backgroundTask = null;
        }
        if (webServer != null) {
            webServer.stop();
        }
        if (sessionsFeed != null) {
            sessionsFeed.shutdown();
            sessionsFeed = null;
        }
        if (feedbackProc != null) {
            feedbackProc.interruptWorkers();
            feedbackProc = null;
        }
        rk7Sender.shutdown();
        new WorkerNotifier().stopWorkers();
        if (References.sessions != null && References.sessions.expiryThread != null) {
            References.sessions.expiryThread.interrupt();
        }
        if (References.orders != null) {
            References.orders.stopThreads();
        }
        interrupt();
        stopRk7();
    }

    private static boolean startRk7() {
        running = true;
        if (CommonHelper.getAppSettings() == null) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return false;
        }
        boolean rk7enabled = CommonHelper.getAppSettings().secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_api_methods);
        if (CommonHelper.getAppSettings().cashGroups.size() == 0) {
            Log.error(strings[14]);
            if (!rk7enabled) {
                ServerStatus.instance.getMidTracker().setStatus(0);
                ServerStatus.instance.getMidTracker().setStatusText(strings[18]);
                return false;
            } else {
                ServerStatus.instance.getMidTracker().setStatus(1);
                ServerStatus.instance.getMidTracker().setStatusText(strings[12]);
            }
        }

        if (ServerStatus.instance.getLicenseStatus() < 0) {
            return false;
        }

        AppSettings rk7settings = CommonHelper.getAppSettings().copy();
        for (CashGroupConfig group : CommonHelper.getAppSettings().cashGroups) {
            if (group.protocol == CashGroupProtocol.RK7) {
                rk7settings.cashGroups.add(new CashGroupConfig(group));
            }
        }

        if (interrupted()) {
            return false;
        }

        if (rk7settings.cashGroups.size() > 0) {
            rk7Sync = new Rk7Sync(DbManager.dbManager, rk7settings, feedbackProc);
            if (!rk7Sync.connect(true)) {
                try {
                    if (References.initialized) {
                        return false;
                    }
                    Thread.sleep(50);
                    if (rk7settings.cashGroups.size() <= 1) {
                        return false;
                    }
                } catch (InterruptedException ignored) {
                    return false;
                }
            }

            Log.debug(strings[16] + rk7Sync.getConnectionInfo().toString());

            int e_tries = 0;
            if (!running) {
                return false;
            }
            Set<ReturnCodes> rk7result = rk7Sync.checkState();
            if (!running) {
                return false;
            }
            while (rk7result.contains(ReturnCodes.NEED_CLEARALL) || rk7result.contains(ReturnCodes.NEED_RESTART) || !rk7result.contains(ReturnCodes.TRUE)) {
                if (rk7result.contains(ReturnCodes.NEED_RESEND)) {
                    Log.debug(strings[10]);
                    References.coreQueue.offer(ReturnCodes.NEED_RESEND);
                    rk7result.remove(ReturnCodes.NEED_RESEND);
                }
                if (rk7result.contains(ReturnCodes.NEED_CLEARALL)) {
                    Log.debug(strings[26]);
                    References.coreQueue.offer(ReturnCodes.NEED_CLEARALL);
                    return false;
                }
                if (rk7result.contains(ReturnCodes.NEED_RESTART)) {
                    Log.debug(strings[5]);
                    References.coreQueue.offer(ReturnCodes.NEED_RESTART);
                    return false;
                }
                try {
                    if (References.initialized) {
                        return false;
                    }

                    Thread.sleep(50);
                    if (++e_tries > 5) {
                        return false;
                    }
                } catch (InterruptedException ignored) {
                    return false;
                }
                if (!running) {
                    return false;
                }
                rk7result = rk7Sync.checkState();
            }
            if (rk7result.contains(ReturnCodes.NEED_RESEND)) {
                References.coreQueue.offer(ReturnCodes.NEED_RESEND);
                rk7result.remove(ReturnCodes.NEED_RESEND);
            }
            Log.debug(strings[30]);
            rk7Sync.start();
        }
        if (CommonHelper.getAppSettings().resendOnStart) {
            rk7Sender.taskQueue.offer(new RkSyncThread.PendingTask());
        }
        rk7Manager.start();
        Log.info(strings[17]);
        return true;
    }

    @Override
    public void run() {
        try {
            if (CommonHelper.webSettings != null) {
                webServer.port = CommonHelper.webSettings.webServerPort;
                while (!webServer.start()) {
                    if (isInterrupted()) {
                        return;
                    }
                    Log.debug(strings[13]);
                    Thread.sleep(1000);
                }
            } else {
                Log.error(strings[38]);
            }

            if (CommonHelper.getAppSettings() != null) {
                rk7Started = startRk7();
            }
            References.statusCode = ServiceState.STARTED;

            Log.info(strings[6]);

            while (true) {
                if (interrupted()) {
                    return;
                }

                if (References.initialized) {
                    interrupt();
                    return;
                }
                ReturnCodes command = References.coreQueue.poll();
                if (command != null) {
                    if (command == ReturnCodes.NEED_RESTART
                            || command == ReturnCodes.NEED_CLEARALL) {
                        References.statusCode = ServiceState.RESTARTING;
                        stopRk7();
                        sleep(2000);
                        if (command == ReturnCodes.NEED_CLEARALL) {
                            try {
                                DbManager.dbManager.createSchema();
                            } catch (EAppException p) {
                                Log.error(strings[20], p);
                            }
                            References.sessions.closeAll();
                            References.clearAll();
                            References.coreQueue.clear();
                        }
                        rk7Started = startRk7();
                    }
                    if (command == ReturnCodes.NEED_REREAD_REFZ && rk7Sync != null) {
                        rk7Sync.rereadReferences();
                    }
                    if (command == ReturnCodes.WEB_RESTART) {
                        webServer.stop();
                        webServer.port = CommonHelper.webSettings.webServerPort;
                        boolean RK7enabled = rk7Manager.isEnabled();
                        rk7Manager.stop();
                        while (!webServer.start()) {
                            Log.debug(strings[8]);
                            Thread.sleep(1000);
                        }
                        if (RK7enabled) {
                            rk7Manager.start();
                        }
                    }
                    if (command == ReturnCodes.NEED_RESEND) {
                        References.ready = true;
                        DbManager.dbManager.setParameter(strings[24], 1);
                        core.syncsrv.sync2.SyncManager.getInstance().sendPendingRefs();
                    }
                } else {
                    if (CommonHelper.syncClient.isEnabled()) {
                        if (!rk7Started) {
                            if (!rk7Manager.ensureInitialized()) {
                                rk7Started = startRk7();
                            }
                        }
                    }
                }
                sleep(5);
            }
        } catch (InterruptedException ex) {
        }
    }

    private static void loadDataFromDb() {

        Log.info(strings[23]);

        Gson gson = CommonHelper.createGsonBuilder(true).create();

        try {
            CommonHelper.setAppSettings(gson.fromJson(CryptHelper.getInstance().decrypt(DbManager.dbManager.readStringSetting(strings[32])), AppSettings.class));
        } catch (Exception err) {
        }

        if (CommonHelper.getAppSettings() != null) {
            CommonHelper.getAppSettings().setTimestamp(DbManager.dbManager.readDateTimeSetting(strings[1]));
            ServerStatus.instance.applySettings(CommonHelper.getAppSettings());
        }

        try {
            CommonHelper.cssModel = new CssModel(DbManager.dbManager.readStringSetting(strings[27]));
        } catch (Exception err) {
        }

        try {
            MachineIdHelper.getMachineId();
            CommonHelper.syncClient.setEnabled(CommonHelper.syncClient.getMachineInfo().equals(CommonHelper.machineId));
        } catch (Exception err) {
        }

        try {
            References.ready = DbManager.dbManager.queryIntByName(strings[0]) > 0;
        } catch (Exception err) {
        }

        References.restaurant = DbManager.dbManager.loadRestaurant();

        References.roles = DbManager.dbManager.loadRoles();

        References.employees = DbManager.dbManager.loadEmployees();

        References.orderCategories = DbManager.dbManager.loadOrderCategories();

        References.orderTypes = DbManager.dbManager.loadOrderTypes();

        References.orderCourses = DbManager.dbManager.loadOrderCourses();

        References.tables = DbManager.dbManager.loadTables();

        References.units = DbManager.dbManager.loadUnits();

        References.classifications = DbManager.dbManager.loadClassifications();

        References.modifiers = DbManager.dbManager.loadModifiers();

        References.menu = DbManager.dbManager.loadMenuList();

        References.cashGroups = DbManager.dbManager.loadCashGroups();

        if (CommonHelper.getAppSettings() != null) {
            CommonHelper.getAppSettings().dbManager = DbManager.dbManager;
            CommonHelper.getAppSettings().linkReferences();
        }

        References.rkCachedStates = DbManager.dbManager.loadRkStates();
        for (Map.Entry<Integer, RKCachedState> entry : References.rkCachedStates.entrySet()) {
            feedbackProc.queue.offer(entry.getValue());
        }

        References.stations = DbManager.dbManager.loadStations();

        References.guidRecords = DbManager.dbManager.loadOrderIndex();

        References.orders = DbManager.dbManager.loadOrders();

        References.state = DbManager.dbManager.loadTimeRecords();

        References.printers = DbManager.dbManager.loadPrinters();

        References.dataVersions.employeeVersion = DbManager.dbManager.queryIntByName(strings[22]);
        References.dataVersions.modifierVersion = DbManager.dbManager.queryIntByName(strings[29]);
        References.dataVersions.menuVersion = DbManager.dbManager.queryIntByName(strings[36]);
        References.dataVersions.guidVersion = DbManager.dbManager.queryIntByName(strings[39]);

        References.dataVersions.classificationVersion = DbManager.dbManager.queryIntByName(strings[7]);
        References.dataVersions.unitVersion = DbManager.dbManager.queryIntByName(strings[15]);

        References.dataVersions.restaurantVersion = DbManager.dbManager.queryIntByName(strings[25]);
        References.dataVersions.printerVersion = DbManager.dbManager.queryIntByName(strings[37]);

        References.dataVersions.orderCategoryVersion = DbManager.dbManager.queryIntByName(strings[43]);
        References.dataVersions.roleVersion = DbManager.dbManager.queryIntByName(strings[28]);

        References.dataVersions.orderCourseVersion = DbManager.dbManager.queryIntByName(strings[2]);
        References.dataVersions.last_cashgroups = DbManager.dbManager.queryIntByName(strings[42]);

        References.dataVersions.sessionVersion = DbManager.dbManager.queryIntByName(strings[41]);
        References.dataVersions.orderTypeVersion = DbManager.dbManager.queryIntByName(strings[33]);
        References.dataVersions.stationVersion = DbManager.dbManager.queryIntByName(strings[19]);

        References.dataVersions.lastCleanup = DbManager.dbManager.readDateTimeSetting(strings[35]);
        // Create and store the entry when it is missing
        if (References.dataVersions.lastCleanup == null) {
            References.dataVersions.lastCleanup = References.getCurrentDateTime().plusMinutes(10);
            DbManager.dbManager.setParameter(strings[40], References.dataVersions.lastCleanup);
        }
        References.dataVersions.tableVersion = DbManager.dbManager.queryIntByName(strings[21]);

        DbManager.dbManager.loadMaxIds();

        LicenseSyncState.getSysStatus().load();
        LicenseSyncState.getLicStatus().load();
        LicenseSyncState.getLicStatuses().load();
        OrderNumGen.init();

        if (CommonHelper.getAppSettings() != null && CommonHelper.getAppSettings().isAutoStartEnabled()) {
            AutoStartService.start();
            AutoStartTasks.start();
        }
    }

    private static void stopRk7() {
        running = false;
        Log.info(strings[4]);
        if (rk7Sync != null) {
            rk7Sync.stopRequested = true;
            rk7Sync.interrupt();
        }
        rk7Sync = null;
        ServerStatus.instance.getMidTracker().setStatus(0);
        ServerStatus.instance.getMidTracker().setStatusText(strings[11]);
        rk7Manager.stop();
        rk7Sender.clearAll();
        Log.info(strings[3]);
    }

    static {
        // Decodes the string table used for log messages and parameter names
        String[] decoded = new String[44];
        String source = "";
        int sourceLength = 771;
        char chunkLength = '\u000e';
        int index = 0;
        int offset = -1;
        outer:
        while (true) {
            int salt = 122;
            int start = offset + 1;
            String chunk = source.substring(start, start + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                int pos = 0;
                while (true) {
                    int key = 15;
                    if (length <= pos) {
                        String value = new String(chars).intern();
                        int nextIndex = index + 1;
                        int next;
                        if (pass != 0) {
                            decoded[index] = value;
                            offset = start + chunkLength;
                            if (offset < sourceLength) {
                                chunkLength = source.charAt(offset);
                                index = nextIndex;
                                continue outer;
                            }
                            sourceLength = 31;
                            source = "";
                            index = nextIndex;
                            chunkLength = '\u000f';
                            next = -1;
                        } else {
                            decoded[index] = value;
                            next = start + chunkLength;
                            if (next >= sourceLength) {
                                strings = decoded;
                                break outer;
                            }
                            chunkLength = source.charAt(next);
                            index = nextIndex;
                        }
                        salt = 116;
                        start = next + 1;
                        chunk = source.substring(start, start + chunkLength);
                        pass = 0;
                        break;
                    }
                    char current = chars[pos];
                    int column = pos % 7;
                    if (column != 0) {
                        if (column != 1) {
                            if (column != 2) {
                                if (column != 3) {
                                    key = column != 4 ? column != 5 ? 6 : 76 : 77;
                                }
                            } else {
                                key = 101;
                            }
                        } else {
                            key = 16;
                        }
                    } else {
                        key = 38;
                    }
                    chars[pos] = (char) (salt ^ key ^ current);
                    pos++;
                }
            }
        }
    }
}
