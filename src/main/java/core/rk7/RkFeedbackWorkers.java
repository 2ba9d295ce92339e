/*
 * Takes cached RK7 states from a shared queue and hands them to worker threads, one per cash group
 * id, creating a worker the first time its group appears. The dispatcher's run polls queue, finds
 * or creates the CashGroupWorker keyed by the state's cashServer, and offers the state to that
 * worker's pendingStates. The worker resolves the employee and, when needed, runs the cached
 * command through Rk7QueryService before sending the state with ExtApiSync. After a successful
 * send it deletes the state from the database and from References.rkCachedStates; after a failure
 * it requeues the state and waits 500 ms. Both loops sleep 5 ms between polls and stop on
 * interruption, which interruptWorkers triggers.
 */
package core.rk7;

import core.DbManager;
import core.References;
import core.api.ExtApiSync;
import core.enums.CashGroupProtocol;
import core.helpers.CommonHelper;
import core.helpers.Log;
import core.models.RKCachedState;
import core.models.dbsql.base.SQLQuery;
import core.models.references.CashGroup;
import core.models.settings.AppSettings;
import core.rk7.helpers.RkConnectHelper;
import core.utils.StringUtils;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Thread dispatching cached RK7 states to per-cash-group worker threads.
 *
 */
public class RkFeedbackWorkers extends Thread
{
    /**
     * Log text and the thread-name prefixes, filled once by the static block below; the instance
     * initializer and run read them at fixed indices 0 to 5.
     */
    private static final String[] messages;

    /**
     * Queue of cached states to dispatch
     */
    public Queue<RKCachedState> queue;

    /**
     * A ConcurrentHashMap, so interruptWorkers can iterate and clear it while the dispatcher
     * thread inserts without a ConcurrentModificationException.
     */
    private ConcurrentHashMap<Integer, CashGroupWorker> workers;

    /**
     * Fills messages by reading length-prefixed chunks from a character source and XOR-ing each
     * character with a key chosen by its position modulo 7 and with a per-pass salt. Each result
     * is interned and stored at the next index. Reading ends when the position passes the current
     * limit.
     */
    static
    {
        String[] decoded = new String[6];
        String encoded = "";
        char chunkLength = '\u0015';
        int index = 0;
        int position = -1;
        int limit = 96;
        // decrypt
        outer:
        while (true)
        {
            int salt = 118;
            int start = position + 1;
            String chunk = encoded.substring(start, start + chunkLength);
            int pass = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                for (int j = 0; length > j; j++)
                {
                    char ch = chars[j];
                    int key;
                    switch (j % 7)
                    {
                        case 0:
                            key = 13;
                            break;
                        case 1:
                            key = 16;
                            break;
                        case 2:
                            key = 100;
                            break;
                        case 3:
                            key = 54;
                            break;
                        case 4:
                            key = 115;
                            break;
                        case 5:
                            key = 104;
                            break;
                        default:
                            key = 96;
                    }
                    chars[j] = (char) (key ^ salt ^ ch);
                }
                String value = new String(chars).intern();
                int nextIndex = index + 1;
                int end;
                if (pass != 0)
                {
                    decoded[index] = value;
                    // The position moves past the chunk just read; while it is still below limit,
                    // the character at that position gives the length of the next chunk.
                    position = start + chunkLength;
                    if (position < limit)
                    {
                        chunkLength = encoded.charAt(position);
                        index = nextIndex;
                        break;
                    }
                    chunkLength = '\u001c';
                    limit = 56;
                    encoded = "";
                    index = nextIndex;
                    end = -1;
                }
                else
                {
                    decoded[index] = value;
                    end = start + chunkLength;
                    if (end >= limit)
                    {
                        messages = decoded;
                        break outer;
                    }
                    chunkLength = encoded.charAt(end);
                    index = nextIndex;
                }
                salt = 78;
                start = end + 1;
                chunk = encoded.substring(start, start + chunkLength);
                pass = 0;
            }
        }
    }

    @Override
    public void run()
    {
        final SQLQuery[] sqlEntries = Rk7QueryService.getDbSqlEntries();

        try {
            do {

                // interrupted() also clears the flag. An interrupt that is pending here ends the
                // thread at the top of the loop, and one that arrives during sleep ends it through
                // InterruptedException.
                if (interrupted())
                    return;
                // poll returns null on an empty queue, so an idle dispatcher only sleeps 5 ms and
                // polls again.
                RKCachedState st = queue.poll();
                handled:
                {
                    if (st != null)
                    {
                        Log.debug(messages[5] + st.cashServerStatus);
                        // Only a state with a positive cashServerStatus can cause a new worker to
                        // be created; a state with any other status is handed only to a worker
                        // that already exists.
                        if (st.cashServerStatus > 0)
                        {
                            CashGroupWorker worker = workers.get(st.cashServer);
                            if (worker == null)
                            {
                                CashGroup targetGroup = null;
                                // The cash group is found by scanning all entries for a matching
                                // CashGroup.id, not by the map key, so the match depends only on
                                // the id field.
                                for (Map.Entry<Integer, CashGroup> entry : References.cashGroups.entrySet()) {
                                    CashGroup g = entry.getValue();
                                    if (g.id == st.cashServer) {
                                        targetGroup = g;
                                        break;
                                    }
                                }
                                // The worker is created even when no cash group matches; it then
                                // has no RkConnectHelper until its own loop finds the group later.
                                worker = new CashGroupWorker();
                                worker.cashGroupId = st.cashServer;
                                if (targetGroup != null)
                                {
                                    int realPort = targetGroup.port;
                                    // A cash group port of 0 falls back to the first configured
                                    // server's port: group port 0 with servers.get(0).port 8080
                                    // gives realPort 8080, and with no settings or servers it
                                    // stays 0.
                                    if (realPort == 0)
                                    {
                                        final AppSettings settings = CommonHelper.getAppSettings();
                                        if (settings != null && settings.servers != null && settings.servers.size() > 0)
                                        {
                                            realPort = settings.servers.get(0).port;
                                        }
                                    }
                                    worker.connection = new RkConnectHelper(targetGroup.user,
                                            targetGroup.password, targetGroup.address, realPort, targetGroup.url);
                                    worker.protocol = targetGroup.protocol;
                                    if (sqlEntries == null)
                                        Log.debug(messages[1]);
                                } else {
                                    Log.debug(messages[1]);
                                }

                                // The ExtApiSync connection is initialised before the thread
                                // starts, so the worker can send as soon as it polls a state.
                                worker.apiSync.initConnection();

                                // The worker is registered before it is named, so it takes the new
                                // map size as its suffix: the first worker gets 1 and the second
                                // 2. After interruptWorkers clears the map, the suffixes start
                                // again at 1.
                                workers.put(worker.cashGroupId, worker);
                                worker.setName(messages[2] + workers.size());
                                worker.start();
                            }

                            if (worker != null) {
                                // The state passes to the worker through its queue, and from here
                                // on the worker handles sending it and any retries.
                                worker.pendingStates.offer(st);
                                if (sqlEntries == null)
                                    Log.debug(messages[3]);
                            }
                            else
                                Log.debug(messages[3]);
                            if (sqlEntries != null)
                                break handled;
                        }
                        CashGroupWorker worker = workers.get(st.cashServer);
                        if (worker != null) {
                            worker.pendingStates.offer(st);
                            if (sqlEntries == null)
                                Log.debug(messages[0]);
                        }
                        else
                            Log.debug(messages[0]);
                    }
                }
                sleep(5);
            } while (sqlEntries != null);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Interrupts the workers, clears the map and then interrupts the dispatcher. Because the map
     * is emptied, a later state for the same group creates a new worker.
     */
    public void interruptWorkers()
    {
        final SQLQuery[] sqlEntries = Rk7QueryService.getDbSqlEntries();
        for (Map.Entry<Integer, CashGroupWorker> entry : workers.entrySet())
        {
            entry.getValue().interrupt();
            if (sqlEntries == null)
                break;
        }
        workers.clear();
        interrupt();
    }

    /**
     * Worker thread sending cached states for one cash group.
     *
     */
    private class CashGroupWorker extends Thread
    {
        /**
         * Filled by the dispatcher thread and drained by this worker, so it is a concurrent queue;
         * a state that fails to send goes back onto its tail.
         */
        public Queue<RKCachedState> pendingStates = new ConcurrentLinkedQueue<>();

        public int cashGroupId;

        public RkConnectHelper connection;

        public CashGroupProtocol protocol;

        public CashGroupWorker()
        {
        }

        /**
         * Uses the RkConnectHelper address when it is non-empty and otherwise the ExtApiSync
         * address; when the chosen address is empty the thread keeps its current name.
         */
        private void updateThreadName()
        {
            final SQLQuery[] sqlEntries = Rk7QueryService.getDbSqlEntries();
            String addr;
            if (connection != null && !StringUtils.isNullOrEmpty(connection.getAddr())) {

                addr = connection.getAddr();
                if (sqlEntries == null)
                    addr = apiSync.getAddr();
            }
            else {
                addr = apiSync.getAddr();
            }
            if (!StringUtils.isNullOrEmpty(addr))
                setName(logMessages[0] + addr);
        }

        @Override
        public void run()
        {
            CashGroup targetGroup = null;
            RKCachedState state = null;
            final SQLQuery[] sqlEntries = Rk7QueryService.getDbSqlEntries();
            // The name is set once at start and set again after the connection settings are
            // reloaded below.
            updateThreadName();
            try
            {
                do {
                    if (interrupted())
                        return;
                    state = pendingStates.poll();
                    handled:
                    {
                        if (state != null)
                        {
                            Log.debug(logMessages[4] + state.cashServerStatus);
                            if (state.cashServerStatus > 0)
                            {
                                // resolveEmployeeId sets employeeId; when it is 0 the
                                // cached-command step is skipped and the state is sent directly.
                                state.resolveEmployeeId();
                                if (state.employeeId == 0 || policy.runCachedCommand(connection, state))
                                {
                                    // Only a successful send deletes the state, both from the
                                    // database and from References.rkCachedStates, using
                                    // cashServerStatus as the key.
                                    if (apiSync.sendDishState(state.name, state.guid, state.employeeId))
                                    {
                                        Log.trace(logMessages[2] + state.name);
                                        DbManager.dbManager.deleteRkState(state.cashServerStatus);
                                        References.rkCachedStates.remove(Integer.valueOf(state.cashServerStatus));
                                        if (sqlEntries != null)
                                            break handled;
                                    }
                                }
                                // A failed command or send puts the state back at the tail of
                                // pendingStates and pauses 500 ms, so it is retried after any
                                // states already queued.
                                Log.trace(logMessages[1] + state.name);
                                pendingStates.offer(state);
                                sleep(500);
                                if (sqlEntries != null)
                                    break handled;
                            }
                            // A state whose status is not positive reloads this group's connection
                            // settings instead of being sent, and it is not put back on the queue.
                            targetGroup = null;
                            for (Map.Entry<Integer, CashGroup> entry : References.cashGroups.entrySet()) {
                                CashGroup g = entry.getValue();
                                if (g.id == cashGroupId) {
                                    targetGroup = g;
                                    break;
                                }
                            }
                            if (targetGroup != null)
                            {
                                // Uses the same port fallback as the dispatcher: a port of 0 takes
                                // the first configured server's port.
                                int realPort = targetGroup.port;
                                if (realPort == 0)
                                {
                                    final AppSettings settings = CommonHelper.getAppSettings();
                                    if (settings != null && settings.servers != null && settings.servers.size() > 0)
                                    {
                                        realPort = settings.servers.get(0).port;
                                    }
                                }
                                connection = new RkConnectHelper(targetGroup.user,
                                        targetGroup.password, targetGroup.address, realPort, targetGroup.url);
                                protocol = targetGroup.protocol;
                                // Reinitialises the ExtApiSync connection and renames the thread
                                // from the refreshed address.
                                apiSync.initConnection();
                                updateThreadName();
                                if (sqlEntries == null)
                                    Log.debug(logMessages[3]);
                            } else {
                                Log.debug(logMessages[3]);
                            }

                        }
                    }
                    sleep(5);
                } while (sqlEntries != null) ;
            } catch (InterruptedException e) {
            }
        }

        /**
         * policy runs cached commands over connection; apiSync sends the states and supplies the
         * fallback address for the thread name.
         */
        public Rk7QueryService policy;
        public ExtApiSync apiSync;

        {
            // Both are created in the instance initializer for every worker, so apiSync already
            // exists when the dispatcher calls initConnection on a new worker.
            policy = new Rk7QueryService();
            apiSync = new ExtApiSync();
        }
        private static final String[] logMessages;

        /**
         * Fills logMessages in the same way as the outer messages block, using its own keys, salts
         * and limits; run and updateThreadName read indices 0 to 4.
         */
        static
        {
            String[] decoded = new String[5];
            String encoded = "";
            int limit = 91;
            char chunkLength = '\u001c';
            int position = -1;
            int index = 0;
            // decrypt
            outer:
            while (true)
            {
                int start = position + 1;
                String chunk = encoded.substring(start, start + chunkLength);
                int salt = 27;
                int pass = -1;
                while (true)
                {
                    char[] chars = chunk.toCharArray();
                    int length = chars.length;
                    for (int j = 0; length > j; j++)
                    {
                        char ch = chars[j];
                        int key;
                        switch (j % 7)
                        {
                            case 0:
                                key = 27;
                                break;
                            case 1:
                                key = 44;
                                break;
                            case 2:
                                key = 46;
                                break;
                            case 3:
                                key = 11;
                                break;
                            case 4:
                                key = 68;
                                break;
                            case 5:
                                key = 109;
                                break;
                            default:
                                key = 19;
                        }
                        chars[j] = (char) (ch ^ (key ^ salt));
                    }
                    String value = new String(chars).intern();
                    int end;
                    if (pass != 0)
                    {
                        int nextIndex = index + 1;
                        decoded[index] = value;
                        // The position moves past the chunk just read; while it is below limit,
                        // the character at that position gives the next chunk's length.
                        position = start + chunkLength;
                        if (position < limit)
                        {
                            chunkLength = encoded.charAt(position);
                            index = nextIndex;
                            break;
                        }
                        limit = 47;
                        index = nextIndex;
                        end = -1;
                        chunkLength = '\u0017';
                        encoded = "";
                    }
                    else
                    {
                        int nextIndex = index + 1;
                        decoded[index] = value;
                        end = start + chunkLength;
                        if (end >= limit)
                        {
                            logMessages = decoded;
                            break outer;
                        }
                        chunkLength = encoded.charAt(end);
                        index = nextIndex;
                    }
                    salt = 57;
                    start = end + 1;
                    chunk = encoded.substring(start, start + chunkLength);
                    pass = 0;
                }
            }
        }
    }

    {
        // Runs for every constructor and after messages is filled by class initialization: it
        // names the dispatcher and creates the map and the queue, so producers can offer to queue
        // as soon as the object exists.
        setName(messages[4]);
        workers = new ConcurrentHashMap<>();
        queue = new ConcurrentLinkedQueue<>();
    }
}
