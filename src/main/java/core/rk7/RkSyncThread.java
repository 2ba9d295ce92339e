/*
 * Pulls open orders from RK7 cash servers and hands them to the order handler for saving, using
 * one coordinating thread and one short-lived worker thread per connection. The run loop takes
 * PendingTask entries from a concurrent queue; a task with no helper becomes one worker per cash
 * group in the app settings, and a task with a helper starts a worker for that connection alone.
 * Each worker fetches system info and the order list, builds a cash-format record for each order
 * that is new or changed, then marks itself finished. The run loop removes finished workers from
 * the shared map and re-queues those flagged for restart, while shutdown and clearAll cancel every
 * worker from another thread.
 */
package core.rk7;

import core.DbManager;
import core.References;
import core.helpers.CommonHelper;
import core.helpers.Log;
import core.helpers.timers.SettingsSyncTimer;
import core.models.ApiGUID;
import core.models.Order;
import core.models.OrderKey;
import core.models.dbsql.base.SQLQuery;
import core.models.references.CashGroup;
import core.models.references.CashGroups;
import core.models.references.Unit;
import core.models.settings.AppSettings;
import core.models.settings.CashGroupConfig;
import core.enums.CollectingState;
import core.rk7.helpers.RkConnectHelper;
import core.rk7.models.xml.Rk7CashFormat;
import core.rk7.models.xml.orderlistqry.Rk7OrderList;
import core.rk7.models.xml.orderlistqry.VisitOrders;
import core.rk7.models.xml.queries.Rk7GetSystemInfo2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RkSyncThread extends Thread {

    /**
     * Volatile so the run loop sees a shutdown requested from another thread; it is checked
     * together with the interrupt flag at the top of each pass.
     */
    public volatile boolean stopped = false;
    private DbManager dbManager;
    private RkFeedbackWorkers feedbackWorkers;
    private RkOrderHandler feedbackSender;
    /**
     * Other threads may offer tasks while run polls them, hence the concurrent queue.
     */
    public Queue<PendingTask> taskQueue;
    /**
     * Holds at most one worker per connection key, so lookups depend on RkConnectHelper's equals
     * and hashCode.
     */
    private Map<RkConnectHelper, ConnectionWorker> workers;
    private static Rk7QueryService helperCache;
    /**
     * Used as this thread's name in the constructor and assigned by the static block at the end of
     * the class.
     */
    private static final String threadName;

    /**
     * A queued sync request: a helper targets one connection, and a null helper asks the run loop
     * to expand it into every configured cash group.
     */
    public static class PendingTask {
        public RkConnectHelper helper;

        public PendingTask() {
            this.helper = null;
        }

        public PendingTask(RkConnectHelper data) {
            this.helper = data;
        }
    }

    /**
     * A connection without a worker gets a new one, registered before it starts. If a worker
     * already exists, whether running or finished but not yet swept, it is flagged restart
     * instead, so the run loop re-queues the connection once that worker ends and two workers
     * never share one connection.
     */
    private void startWorker(RkConnectHelper connection) {
        SQLQuery[] sqlEntries = Rk7QueryService.getDbSqlEntries();
        ConnectionWorker worker = this.workers.get(connection);
        if (worker == null) {
            worker = new ConnectionWorker(connection, this.feedbackWorkers);
            this.workers.put(connection, worker);
            worker.start();
            if (sqlEntries != null) {
                return;
            }
        }
        worker.restart = true;
    }

    /**
     * The interrupt ends any sleep in run, which then exits through its InterruptedException
     * handler. Each worker is cancelled and removed through the iterator, which ConcurrentHashMap
     * views allow while other threads use the map.
     */
    public void shutdown() {
        SQLQuery[] sqlEntries = Rk7QueryService.getDbSqlEntries();
        this.stopped = true;
        interrupt();
        Iterator<Map.Entry<RkConnectHelper, ConnectionWorker>> it = this.workers.entrySet().iterator();
        while (it.hasNext()) {
            it.next().getValue().cancel();
            it.remove();
            if (sqlEntries == null) {
                break;
            }
        }
    }

    /**
     * Unlike shutdown, this leaves the sync thread running and only drops queued work and current
     * workers.
     */
    public void clearAll() {
        SQLQuery[] sqlEntries = Rk7QueryService.getDbSqlEntries();
        this.taskQueue.clear();
        Iterator<Map.Entry<RkConnectHelper, ConnectionWorker>> it = this.workers.entrySet().iterator();
        while (it.hasNext()) {
            it.next().getValue().cancel();
            it.remove();
            if (sqlEntries == null) {
                break;
            }
        }
        // The second clear discards tasks offered while workers were being cancelled, for example
        // a restart task the run loop added for a worker that had just finished.
        this.taskQueue.clear();
    }

    /**
     * Runs one pass: sendOrders, a 500 ms pause, then a settings-timer restart, after which it
     * sets finished for the sync loop to sweep. As an inner class it reaches the enclosing
     * thread's feedbackSender.
     */
    private class ConnectionWorker extends Thread {
        /**
         * Filled by the static block below and used as log text and as the changelog entry's name
         * and guid.
         */
        private static final String[] messages;
        /**
         * Set by cancel; sendOrders checks it before and after fetching each order so a cancelled
         * worker stops between orders.
         */
        public boolean cancelled = false;
        private RkConnectHelper connection;
        private Rk7QueryService dataLoader;
        private RkFeedbackWorkers feedbackWorkers;
        public boolean finished = false;
        /**
         * Set by startWorker when another sync is requested for this connection while this worker
         * exists.
         */
        public boolean restart = false;

        // XOR-decodes the embedded string table
        static {
            String[] strArr = new String[8];
            String encoded = "";
            int limit = 108;
            char chunkLength = '\u0016';
            int index = 0;
            int position = -1;
            outer:
            while (true) {
                int key = 78;
                int start = position + 1;
                String chunk = encoded.substring(start, start + chunkLength);
                int pass = -1;
                while (true) {
                    char[] chars = chunk.toCharArray();
                    int length = chars.length;
                    for (int j = 0; length > j; j++) {
                        char ch = chars[j];
                        int mod = j % 7;
                        int mask = 2;
                        if (mod != 0) {
                            mask = mod != 1 ? mod != 2 ? mod != 3 ? mod != 4 ? mod != 5 ? 89 : 126 : 37 : 65 : 10 : 116;
                        }
                        chars[j] = (char) (mask ^ key ^ ch);
                    }
                    String decoded = new String(chars).intern();
                    int nextIndex = index + 1;
                    int end;
                    if (pass != 0) {
                        strArr[index] = decoded;
                        position = start + chunkLength;
                        if (position < limit) {
                            chunkLength = encoded.charAt(position);
                            index = nextIndex;
                            break;
                        }
                        limit = 45;
                        index = nextIndex;
                        end = -1;
                        chunkLength = '&';
                        encoded = "";
                    } else {
                        strArr[index] = decoded;
                        end = start + chunkLength;
                        if (end >= limit) {
                            messages = strArr;
                            break outer;
                        }
                        chunkLength = encoded.charAt(end);
                        index = nextIndex;
                    }
                    key = 47;
                    start = end + 1;
                    chunk = encoded.substring(start, start + chunkLength);
                    pass = 0;
                }
            }
        }

        /**
         * Returns false when the port is not positive, when system info or the cash group cannot
         * be found, when the order list is missing or empty, or when cancelled. Otherwise it
         * returns true after walking all orders, even if every order was skipped. The system info
         * supplies both the cash group id used for the lookup and the shift number stamped on each
         * order.
         */
        private boolean sendOrders() {
            SQLQuery[] sqlEntries = Rk7QueryService.getDbSqlEntries();
            boolean result = false;
            if (this.connection.getPort() <= 0) {
                return false;
            }
            Log.info(messages[0] + this.connection.getAddr());
            Rk7GetSystemInfo2 systemInfo = this.dataLoader.getSystemInfo(this.connection.getData());
            if (systemInfo != null) {
                CashGroup cashGroup = CashGroups.findCashGroup(this.connection.getData().host, this.connection.getData().port, this.connection.getData().scheme, this.connection.getData().path, systemInfo.systemInfo2.cashGroupId, this.feedbackWorkers);
                if (cashGroup != null) {
                    Rk7OrderList list = this.dataLoader.getOrderList(this.connection.getData(), 0);
                    if (list == null || list.getOrders().size() == 0) {
                        Log.info(messages[1]);
                        return false;
                    }
                    Log.info(messages[5] + list.getOrders().size());
                    ArrayList orders = list.getOrders();
                    Iterator it = orders.iterator();
                    int i = 1;
                    while (it.hasNext()) {
                        VisitOrders visitOrders = (VisitOrders) it.next();
                        if (this.cancelled) {
                            return false;
                        }
                        // Logs progress at orders 1, 101, 201 and so on, giving the position and
                        // the total.
                        if (i % 100 == 1) {
                            Log.info(messages[3] + i + messages[7] + orders.size());
                        }
                        i++;
                        OrderKey orderKey = new OrderKey();
                        orderKey.guid = new ApiGUID(visitOrders.guid);
                        Order order = References.orders.get(orderKey);
                        // An order already stored locally with the same rkVersion as the server's
                        // dataVersion is unchanged and needs no fetch.
                        if (order != null && order.rkVersion == visitOrders.dataVersion && sqlEntries != null) {
                            continue;
                        }
                        Rk7CashFormat cashFormat = this.dataLoader.getCashFormat(this.connection.getData(), visitOrders.guid);
                        if (cashFormat.purchase == 1 && sqlEntries != null) {
                            continue;
                        }
                        if (this.cancelled) {
                            return false;
                        }
                        // Stamps the fetched order with the local cash group, restaurant, current
                        // time and the server's current shift so the saved record identifies where
                        // it came from.
                        cashFormat.cashGroupIdent = cashGroup.ident;
                        cashFormat.restCode = References.restaurant.code;
                        cashFormat.server = new Rk7CashFormat.Rk7CFServer();
                        cashFormat.server.netName = cashGroup.name;
                        cashFormat.server.code = cashGroup.code;
                        cashFormat.server.id = cashGroup.ident;
                        cashFormat.setDateTime(References.getCurrentDateTime());
                        cashFormat.situation = 9;
                        // Replaces whatever changelog came from the server with a single entry
                        // built here.
                        cashFormat.changeLog = new ArrayList<>();
                        cashFormat.shiftNum = systemInfo.systemInfo2.shiftNum;
                        Rk7CashFormat.Rk7CFChangelogItem changelogItem = new Rk7CashFormat.Rk7CFChangelogItem();
                        changelogItem.operID = 416;
                        changelogItem.name = messages[4];
                        changelogItem.guid = messages[6];
                        cashFormat.changeLog.add(changelogItem);
                        // True for orders not seen locally or with an older local version; for
                        // example, local rkVersion 3 against remote dataVersion 5 gives true.
                        boolean isNewer = order == null ? true : order.rkVersion < visitOrders.dataVersion;
                        if (order != null && sqlEntries == null) {
                            isNewer = true;
                        }
                        // Orders without sessions are not saved; orders with no session dishes,
                        // with no dish below the taken state, or fully closed are skipped.
                        if (isNewer && cashFormat.sessions != null) {
                            if (!cashFormat.hasSessionDishes() && sqlEntries != null
                                    || !hasUnfinishedDishes(cashFormat.sessions) && sqlEntries != null
                                    || cashFormat.isFullyClosed() && sqlEntries != null) {
                                continue;
                            }
                            // Fills a missing station with the first active unit, falling back to
                            // the first of all units; with no units at all the station stays null.
                            if (cashFormat.station == null && cashFormat.station_base == null) {
                                Unit[] units = References.units.getActiveUnits();
                                Unit unit = null;
                                if (units.length > 0) {
                                    unit = units[0];
                                } else if (References.units.size() > 0) {
                                    unit = (Unit) References.units.values().toArray()[0];
                                }
                                if (unit != null) {
                                    cashFormat.station = new Rk7CashFormat.Rk7CFBaseType();
                                    cashFormat.station.code = unit.code;
                                    cashFormat.station.id = unit.ident;
                                    cashFormat.station.name = unit.name;
                                }
                            }
                            RkSyncThread.this.feedbackSender.saveOrder(cashFormat, cashGroup.address, true);
                        }
                        if (sqlEntries == null) {
                            break;
                        }
                    }
                    result = true;
                }
            }
            // Reached only by paths that do not return early, so a cancelled or empty run does not
            // log this line.
            Log.info(messages[2] + this.connection.getAddr());
            return result;
        }

        /**
         * Finds the lowest CollectingState value over every dish of every session and reports
         * whether it is below taken. With no dishes the minimum stays -1 and the result is false;
         * if one dish is below taken and the rest are at or above it, the minimum is below taken
         * and the result is true.
         */
        private boolean hasUnfinishedDishes(ArrayList<Rk7CashFormat.Rk7CFSession> sessions) {
            SQLQuery[] sqlEntries = Rk7QueryService.getDbSqlEntries();
            if (sessions == null) {
                return false;
            }
            CollectingState collectingState;
            int statePriority = -1;
            Iterator<Rk7CashFormat.Rk7CFSession> it = sessions.iterator();
            while (it.hasNext()) {
                Rk7CashFormat.Rk7CFSession session = it.next();
                if (session.dishes == null && sqlEntries != null) {
                    continue;
                }
                Iterator<Rk7CashFormat.Rk7CFDish> it2 = session.dishes.iterator();
                while (it2.hasNext()) {
                    Rk7CashFormat.Rk7CFDish dish = it2.next();
                    try {
                        // valueOf throws for a name it does not know and for null; both cases
                        // count the dish as newOrder.
                        collectingState = CollectingState.valueOf(dish.kdsstate);
                    } catch (Exception e) {
                        collectingState = CollectingState.newOrder;
                    }
                    if (statePriority == -1 || statePriority > collectingState.getValue()) {
                        statePriority = collectingState.getValue();
                    }
                    if (sqlEntries == null) {
                        break;
                    }
                }
                if (sqlEntries == null) {
                    break;
                }
            }
            return statePriority >= 0 && statePriority < CollectingState.taken.getValue();
        }

        public ConnectionWorker(RkConnectHelper connectHelper, RkFeedbackWorkers workers) {
            this.connection = connectHelper;
            this.feedbackWorkers = workers;
            // Each worker gets its own query service instead of sharing one across threads.
            this.dataLoader = new Rk7QueryService();
        }

        /**
         * The interrupt cuts short the 500 ms sleep in run; the flag stops sendOrders between
         * orders.
         */
        public void cancel() {
            this.cancelled = true;
            interrupt();
        }

        /**
         * An interrupted sleep skips the timer restart. The finally block sets finished even when
         * sendOrders throws, so the sync loop can still remove this worker.
         */
        @Override
        public void run() {
            try {
                sendOrders();
                sleep(500);
                SettingsSyncTimer.getInstance().restart();
            } catch (InterruptedException e) {
            } finally {
                this.finished = true;
            }
        }
    }

    /**
     * Does not start the thread, so the caller must call start. The static helperCache is replaced
     * on every construction.
     */
    public RkSyncThread(DbManager dbManager, RkFeedbackWorkers feedbackWorkers, RkOrderHandler feedbackSender) {
        this.dbManager = dbManager;
        this.feedbackWorkers = feedbackWorkers;
        this.feedbackSender = feedbackSender;
        helperCache = new Rk7QueryService();
        setName(threadName);
        this.taskQueue = new ConcurrentLinkedQueue<>();
        this.workers = new ConcurrentHashMap<>();
    }

    /**
     * Each pass removes finished workers, re-queuing those flagged restart, then takes at most one
     * task. It sleeps 50 ms after handling a task and 500 ms when the queue is empty. The loop
     * ends on interrupt, on the stopped flag or on InterruptedException from a sleep.
     */
    @Override
    public void run() {
        SQLQuery[] sqlEntries = Rk7QueryService.getDbSqlEntries();
        try {
            while (!interrupted() && !this.stopped) {
                Iterator<Map.Entry<RkConnectHelper, ConnectionWorker>> it = this.workers.entrySet().iterator();
                while (it.hasNext()) {
                    ConnectionWorker connectionWorker = it.next().getValue();
                    if (connectionWorker != null && connectionWorker.finished) {
                        if (connectionWorker.restart) {
                            this.taskQueue.offer(new PendingTask(connectionWorker.connection));
                        }
                        it.remove();
                    }
                    if (sqlEntries == null) {
                        break;
                    }
                }
                PendingTask pendingTask = this.taskQueue.poll();
                if (pendingTask != null) {
                    if (pendingTask.helper == null) {
                        // A task with no helper is dropped without effect while the restaurant id
                        // is 0.
                        if (References.restaurant.id != 0) {
                            AppSettings appSettings = CommonHelper.getAppSettings();
                            if (appSettings != null && appSettings.cashGroups != null) {
                                for (CashGroupConfig cashGroupBase : appSettings.cashGroups) {
                                    if (interrupted()) {
                                        return;
                                    }
                                    if (cashGroupBase == null && sqlEntries != null) {
                                        continue;
                                    }
                                    // A fresh helper is built for each config, so reuse of a
                                    // running worker depends on map-key equality between helpers.
                                    startWorker(new RkConnectHelper(cashGroupBase));
                                    if (sqlEntries == null) {
                                        break;
                                    }
                                }
                            }
                            if (sqlEntries == null) {
                                startWorker(pendingTask.helper);
                            }
                        }
                    } else {
                        startWorker(pendingTask.helper);
                    }
                    sleep(50);
                    if (sqlEntries == null) {
                        sleep(500);
                    }
                } else {
                    sleep(500);
                }
                if (sqlEntries == null) {
                    return;
                }
            }
        } catch (InterruptedException e) {
        }
    }

    // XOR-decodes the thread name
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            char c2;
            switch (i % 7) {
                case 0:
                    c2 = '>';
                    break;
                case 1:
                    c2 = 'e';
                    break;
                case 2:
                    c2 = '2';
                    break;
                case 3:
                    c2 = 'K';
                    break;
                case 4:
                    c2 = 'k';
                    break;
                case 5:
                    c2 = 'l';
                    break;
                default:
                    c2 = '5';
                    break;
            }
            chars[i] = (char) (c ^ (c2 ^ 0x67));
        }
        threadName = new String(chars).intern();
    }
}
