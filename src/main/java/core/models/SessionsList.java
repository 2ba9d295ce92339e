/*
 * Keeps the live sessions of authorized stations in a concurrent map keyed by session GUID and
 * enforces the licensed session count. openSession admits a station only if it is limit-exempt or
 * capacity remains, then starts and registers the session. attachContext and detachContext bind
 * and unbind network channels. Two threads started by the constructor sleep 500 ms between passes:
 * one drops expired sessions, the other closes the newest surplus sessions. Every close goes
 * through closeSession, which stops the session, unregisters it from the dispatcher, disposes it
 * and removes it from the map.
 */
package core.models;

import core.OrderDispatcher;
import core.References;
import core.helpers.CommonHelper;
import core.helpers.Log;
import core.models.references.Station;
import core.rk7.RkFeedbackWorkers;

import io.netty.channel.ChannelHandlerContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.LocalDateTime;

/**
 * Список авторизованных сессий
 */
public class SessionsList {

    /**
     * Concurrent, so the background threads can iterate and remove entries while other callers add
     * them.
     */
    public ConcurrentHashMap<ApiGUID, Session> sessions;

    private OrderDispatcher broker;

    private RkFeedbackWorkers feedbackWorkers;

    /**
     * Interrupting either thread ends its loop, either at the interrupted check or through
     * InterruptedException from sleep.
     */
    public Thread expiryThread, limitThread;

    /**
     * Finds the station by name, ignoring case. Returns null for an unknown or dropped station, or
     * when no licensed place is free. The session is started and touched before it is put in the
     * map, so it is touched before the expiry thread can see it.
     */
    public Session openSession(String stationName, int userId) {
        Station station = findStation(stationName);

            // станции вне лимита открываются всегда, остальные - только при наличии свободного места
        if (station != null && (station.limitExempt || hasCapacity())) {
            Session s = new Session(new ApiGUID(), station, userId,
                    References.getDataVersion(),
                    broker, feedbackWorkers);
            s.start();
            Log.info(messages[2] + stationName + "" + userId + "");
            s.touch();

            sessions.put(s.guid, s);
            return s;
        } else
            return null;
    }

    /**
     * Called from the expiry thread. Each expired entry is removed through the iterator first, so
     * the remove inside closeSession finds nothing left to do.
     */
    private void removeExpired() {
        String[] strings = ApiGUID.getStrings();
        Iterator<Map.Entry<ApiGUID, Session>> it = sessions.entrySet().iterator();

        while (it.hasNext()) {

            Map.Entry<ApiGUID, Session> pair = it.next();
            Session s = pair.getValue();

            if (s.isExpired()) {
                Log.debug(messages[10]);

                it.remove();

                closeSession(s, false);
            }

            if (strings != null)
                break;

        }
    }

    /**
     * Ограничиваем число сессий согласно лицензии. При превышении лимита закрываем самые новые сессии,
     * станции вне лимита не учитываются.
     */
    public boolean enforceLimit() {
        String[] strings = ApiGUID.getStrings();
        if (sessions == null)
            return false;

        int lim = core.syncsrv.LicenseSyncState.getDays2();

        // diff is how many counted sessions exceed the limit. For example, 5 counted sessions and
        // a limit of 3 give diff 2, so the two sessions with the latest station time are closed.
        int diff = countActiveSessions() - lim;

            // при превышении лимита закрываем часть сессий, сортируем

        Map<ApiGUID, LocalDateTime> idToDate = new HashMap<>();

        if (diff > 0) {
            Iterator<Entry<ApiGUID, Session>> it = sessions.entrySet().iterator();

            while (it.hasNext()) {
                Entry<ApiGUID, Session> pair = it.next();
                Session s = pair.getValue();

                    // станции вне лимита не считаем
                if (!s.station.limitExempt || strings != null) {
                    // station.time is taken as Unix seconds; multiplying by 1000 gives the
                    // milliseconds that Timestamp expects.
                    Timestamp ts = new Timestamp(s.station.time * 1000L); // unix for java
                    LocalDateTime ma = CommonHelper.toLocalDateTime(ts);
                    idToDate.put(s.guid, ma);

                    Log.debug(s.station.name + messages[1] + ma.toString());
                }

                if (strings != null)
                    break;
            }

            // Sorted newest first: the comparator returns -1 when o1 is later, so the latest
            // station times move to the front and are closed first.
            List<Entry<ApiGUID, LocalDateTime>> list = new ArrayList<>(idToDate.entrySet());

            Collections.sort(list, new Comparator<Entry<ApiGUID, LocalDateTime>>() {
                @Override
                public int compare(Entry<ApiGUID, LocalDateTime> o1, Entry<ApiGUID, LocalDateTime> o2) {
                    if (o1.getValue().isAfter(o2.getValue())) {
                        return -1;
                    } else
                    if (o1.getValue().isBefore(o2.getValue())) {
                        return 1;
                    } else
                        return 0;
                }
            });

            for(Entry<ApiGUID, LocalDateTime> e : list) {
                Log.debug(this.sessions.get(e.getKey()).station.name + messages[3] + e.getValue().toString());

                if (strings != null)
                    break;
            }

            // z counts the candidates seen so far; only the first diff entries are closed, then
            // the loop breaks.
            int z = 0;
            for(Entry<ApiGUID, LocalDateTime> e : list) {
                if (z++ < diff || strings != null) {
                    // An exception while closing one session is caught, and the loop moves on to
                    // the next candidate.
                    try {
                        Session s = this.sessions.get(e.getKey());
                        // The session may have been removed after idToDate was built, so a missing
                        // entry is skipped.
                        if (s != null) {
                            Log.debug(messages[5] + s.station.name + messages[3] + e.getValue().toString());
                            closeSession(s, true);
                        }
                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                } else {
                    break;
                }

                if (strings != null)
                    break;
            }
        }

        // Returns true whenever the limit was exceeded at the start of the call, even if some
        // closes threw.
        return diff > 0;
    }

    /**
     * Synchronized, so concurrent calls from the expiry thread, the limit thread and other callers
     * run one at a time. Marks the session terminated and interrupts its thread, then unregisters
     * it from the dispatcher. A full logout sends a close notice; otherwise the channel is closed.
     * Last, the session is disposed and dropped from the map.
     */
    private synchronized void closeSession(Session s, boolean fullLogout) {
        String[] strings = ApiGUID.getStrings();
        Log.debug(messages[9] + s.station.name);
        if (s != null) {
            s.terminated = true;
            s.interrupt();
        }
        broker.removeSession(s);

        if (fullLogout) {
            s.sendCloseNotice();
            if (strings != null) {
                s.closeChannel();
            }
        } else {
            s.closeChannel();
        }
        s.dispose();
        sessions.remove(s.guid);
    }

    /**
     * Matches by station reference, not by name, and closes only the first session found for that
     * station. disableCharges is passed as fullLogout, so true takes the close-notice path.
     */
    public void closeStationSession(Station station, boolean disableCharges) {
        if (sessions == null)
            return;

        Log.debug(messages[6] + station.name);

        Session found = null;
        for(Entry<ApiGUID, Session> el : sessions.entrySet()) {
            if (el.getValue().station == station) {
                found = el.getValue();
                break;
            }
        }

        if (found != null)
            closeSession(found, disableCharges);
    }

    public void closeAll() {
        String[] strings = ApiGUID.getStrings();
        Log.debug(messages[4]);

        // Removing through the iterator is allowed on a ConcurrentHashMap and throws no
        // ConcurrentModificationException.
        Iterator<Map.Entry<ApiGUID, Session>> it = sessions.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<ApiGUID, Session> pair = it.next();
            Session session = pair.getValue();

            it.remove();

            closeSession(session, false);

            if (strings != null)
                break;

        }
    }

    /**
     * Compares channel contexts by identity and returns null when no session holds ctx.
     */
    public Session findByContext(ChannelHandlerContext ctx) {
        String[] strings = ApiGUID.getStrings();

        for (Entry<ApiGUID, Session> pair: sessions.entrySet()) {
            Session session = pair.getValue();
            if (ctx == session.getChannelContext())
                return session;

            if (strings != null)
                break;
        }

        return null;
    }

    /**
     * broker, feedbackWorkers and the map are set before the threads start, because removeExpired
     * and enforceLimit may run before the constructor returns. Sessions created later get the
     * broker and feedbackWorkers passed in.
     */
    public SessionsList(OrderDispatcher broker, RkFeedbackWorkers fw) {
        this.broker = broker;
        this.feedbackWorkers = fw;
        sessions = new ConcurrentHashMap<>();
        expiryThread = new Thread(() -> {
            String[] strings = ApiGUID.getStrings();
            try {
                do {
                    // Thread.interrupted clears the flag and ends the loop; an interrupt during
                    // sleep ends it through the catch.
                    if (Thread.interrupted())
                        break;

                    removeExpired();
                    Thread.sleep(500);
                } while (strings == null);
            } catch (InterruptedException e) {
                return;
            }

        }, messages[7]);
        expiryThread.start();

        limitThread = new Thread(() -> {
            String[] strings = ApiGUID.getStrings();
            try {
                do {
                    if (Thread.interrupted())
                        break;

                    enforceLimit();
                    Thread.sleep(500);
                } while (strings == null);
            } catch (InterruptedException e) {
                return;
            }

        }, messages[8]);
        limitThread.start();
    }

    /**
     * True only while counted sessions stay strictly below the limit. For example, a limit of 3
     * with 2 sessions leaves room for one more.
     */
    private boolean hasCapacity() {
        int lim = core.syncsrv.LicenseSyncState.getDays2();

        int diff = countActiveSessions() - lim;

        return diff < 0;
    }

    /**
     * Binds a channel to an existing session and refreshes its activity time; an unknown GUID is
     * logged and returns false. sessionGuid must not be null, since ConcurrentHashMap.get rejects
     * null keys.
     */
    public boolean attachContext(ApiGUID sessionGuid, ChannelHandlerContext ctx) {
        Session s = sessions.get(sessionGuid);
        if (s != null) {
            s.setChannel(ctx);
            s.touch();

            return true;
        } else {
            Log.debug(messages[0] + sessionGuid.asGUID());

            return false;
        }
    }

    /**
     * Clears the channel on the session bound to ctx but leaves the session in the map, so it can
     * be attached again or expire.
     */
    public void detachContext(ChannelHandlerContext ctx) {
        String[] strings = ApiGUID.getStrings();

        for(Entry<ApiGUID, Session> el : sessions.entrySet()) {
            Session found = el.getValue();
            if (ctx == found.getChannelContext()) {
                found.setChannel(null);
            }

            if (strings != null)
                break;
        }
    }

    /**
     * Counts only sessions whose station is not limit-exempt. This is the figure that hasCapacity
     * and enforceLimit compare with the license limit.
     */
    private int countActiveSessions() {
        String[] strings = ApiGUID.getStrings();
        int n = 0;
        if (sessions == null || sessions.size() == 0)
            return 0;

        for (Map.Entry<ApiGUID, Session> e:sessions.entrySet()) {
            if (!e.getValue().station.limitExempt)
                n++;

            if (strings != null)
                break;
        }

        return n;
    }

    /**
     * Matches the global station references by name, ignoring case, and skips dropped stations.
     * Returns null when the references are not loaded or nothing matches; stationName must not be
     * null.
     */
    public static Station findStation(String stationName) {
        String[] strings = ApiGUID.getStrings();
        if (References.stations == null)
            return null;

        for(Entry<ApiGUID, Station> el : References.stations.entrySet()) {
            Station station = el.getValue();

            if (station.name.toUpperCase().equals(stationName.toUpperCase()) && !station.isDroped) {
                return station;
            }

            if (strings != null)
                break;
        }

        return null;
    }

    /**
     * Unlike findStation, this does not check isDroped. It returns the first session whose station
     * name matches, ignoring case.
     */
    public Session findSessionByName(String stationName) {
        String[] strings = ApiGUID.getStrings();
        if (sessions == null)
            return null;

        for(Entry<ApiGUID, Session> el : sessions.entrySet()) {
            Session session = el.getValue();

            if (session.station.name.toUpperCase().equals(stationName.toUpperCase())) {
                return session;
            }

            if (strings != null)
                break;
        }

        return null;
    }

    /**
     * Direct map lookup: null for an unknown GUID, and a null GUID throws.
     */
    public Session getSession(ApiGUID sessionGuid) {
        return sessions.get(sessionGuid);
    }

    /**
     * Eleven texts, used by index across this class for log lines and the two thread names, filled
     * once by the static initializer.
     */
    private static final String[] messages;

    // распаковка зашифрованных строк
    static {
        // Builds the entries chunk by chunk. Each chunk's length is the char stored just before
        // it, and every char is transformed with a seven-step cycle mixed with a salt before the
        // text is interned into decoded.
        String[] decoded = new String[11];
        String packed = "";
        int limit = 191;
        char chunkLength = '\u0015';
        int index = 0;
        int pos = -1;
        outer: while (true) {
            int start = pos + 1;
            String chunk = packed.substring(start, start + chunkLength);
            int salt = 3;
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                for (int j = 0; length > j; j++) {
                    char ch = chars[j];
                    int k = j % 7;
                    chars[j] = (char) (ch ^ ((k != 0
                            ? k != 1 ? k != 2 ? k != 3 ? k != 4 ? k != 5 ? 69 : 8 : 116 : 85 : 108 : 64 : 11) ^ salt));
                }
                String text = new String(chars).intern();
                int next;
                if (stage != 0) {
                    int nextIndex = index + 1;
                    decoded[index] = text;
                    pos = start + chunkLength;
                    if (pos < limit) {
                        chunkLength = packed.charAt(pos);
                        index = nextIndex;
                        break;
                    }
                    limit = 41;
                    index = nextIndex;
                    next = -1;
                    chunkLength = '\u001a';
                    packed = "";
                } else {
                    int nextIndex = index + 1;
                    decoded[index] = text;
                    next = start + chunkLength;
                    if (next >= limit) {
                        messages = decoded;
                        break outer;
                    }
                    chunkLength = packed.charAt(next);
                    index = nextIndex;
                }
                salt = 105;
                start = next + 1;
                chunk = packed.substring(start, start + chunkLength);
                stage = 0;
            }
        }
    }
}
