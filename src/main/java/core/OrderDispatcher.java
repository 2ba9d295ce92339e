package core;

import core.enums.AppSettingsEnums;
import core.helpers.CommonHelper;
import core.helpers.Log;
import core.models.ApiGUID;
import core.models.Order;
import core.models.OrderGuidSet;
import core.models.OrderKey;
import core.models.OrderLine;
import core.models.OrderLineList;
import core.models.Session;
import core.models.settings.SettingsCollection;
import core.models.EntryList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class OrderDispatcher extends Thread {

    private static final String[] MESSAGES;
    private ConcurrentHashMap<ApiGUID, Session> sessions;
    private ConcurrentHashMap<ApiGUID, SessionGroup> groups;
    private ReentrantReadWriteLock lock;
    public Queue<OrderKey> pendingKeys;
    private ArrayList<DispatchWorker> workers;

    // Decodes the log message table.
    static {
        String[] table = new String[12];
        String data = "";
        int limit = 173;
        char length = '\u000e';
        int pos = -1;
        int index = 0;
        outer: while (true) {
            int key = 110;
            int start = pos + 1;
            String chunk = data.substring(start, start + length);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int count = chars.length;
                int j = 0;
                while (true) {
                    int mask = 25;
                    if (count <= j) {
                        String decoded = new String(chars).intern();
                        int next = index + 1;
                        int end;
                        if (pass != 0) {
                            table[index] = decoded;
                            pos = start + length;
                            if (pos < limit) {
                                length = data.charAt(pos);
                                index = next;
                                continue outer;
                            }
                            data = "";
                            length = '\f';
                            index = next;
                            limit = 25;
                            end = -1;
                        } else {
                            table[index] = decoded;
                            end = start + length;
                            if (end >= limit) {
                                MESSAGES = table;
                                break outer;
                            }
                            length = data.charAt(end);
                            index = next;
                        }
                        key = 27;
                        start = end + 1;
                        chunk = data.substring(start, start + length);
                        pass = 0;
                        break;
                    }
                    char ch = chars[j];
                    int slot = j % 7;
                    if (slot != 0) {
                        if (slot != 1) {
                            if (slot != 2) {
                                if (slot == 3 || slot == 4) {
                                    mask = 120;
                                }
                            } else {
                                mask = 121;
                            }
                        } else {
                            mask = 4;
                        }
                    } else {
                        mask = 89;
                    }
                    chars[j] = (char) (ch ^ (key ^ mask));
                    j++;
                }
            }
        }
    }

    @Override
    public void run() {
        try {
            while (!interrupted()) {
                OrderKey key = pendingKeys.poll();
                if (key != null) {
                    Log.info(MESSAGES[9] + key.guid.asGUID());
                    lock.readLock().lock();
                    try {
                        for (Map.Entry<ApiGUID, Session> entry : sessions.entrySet()) {
                            Session session = entry.getValue();
                            Log.info(MESSAGES[1] + session.station.id + MESSAGES[11] + key.guid.asGUID());
                            dispatch(key, session, null);
                            Log.debug(MESSAGES[7] + session.station.id + MESSAGES[3] + key.guid.asGUID());
                        }
                        Log.debug(MESSAGES[4]);
                        Iterator<Map.Entry<ApiGUID, SessionGroup>> iterator = groups.entrySet().iterator();
                        Log.debug(MESSAGES[8]);
                        while (iterator.hasNext()) {
                            Log.debug(MESSAGES[10]);
                            dispatch(key, null, iterator.next().getValue());
                            Log.debug(MESSAGES[6]);
                        }
                        Log.debug(MESSAGES[0]);
                    } finally {
                        lock.readLock().unlock();
                    }
                }
                sleep(5L);
            }
        } catch (InterruptedException ex) {}
    }

    public void addSession(Session session) {
        ApiGUID rootGuid = session.getContext().rootGuid;

        AppSettingsEnums.SettingCategory categ = AppSettingsEnums.SettingCategory.byNone;
        String groupName = "";
        if (rootGuid != null && CommonHelper.getAppSettings().settingsCollections != null) {
            Iterator<SettingsCollection> iterator = CommonHelper.getAppSettings().settingsCollections.iterator();
            while (iterator.hasNext()) {
                SettingsCollection settings = iterator.next();
                if (settings.guid.equals(rootGuid)) {
                    groupName = settings.name;
                    categ = settings.category;
                    break;
                }
            }
        }

        lock.writeLock().lock();
        try {
            if (rootGuid == null || categ == AppSettingsEnums.SettingCategory.byNone) {
                sessions.put(session.guid, session);
                dispatch(null, session, null);
            } else {
                SessionGroup group = groups.get(rootGuid);
                if (group == null) {
                    group = new SessionGroup();
                    group.guid = new ApiGUID(rootGuid);
                    group.name = groupName;
                    group.category = categ;
                    groups.put(rootGuid, group);
                }
                group.add(session);
                dispatch(null, session, group);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    // Hands the task to the worker with the fewest pending tasks.
    private void dispatch(OrderKey key, Session session, SessionGroup group) {
        DispatchTask task = new DispatchTask();
        task.key = key;
        task.session = session;
        task.group = group;

        DispatchWorker worker = workers.get(0);
        if (worker.pendingCount.get() != 0) {
            for (int i = 1; i < 4; i++) {
                if (workers.get(i).pendingCount.get() < worker.pendingCount.get()) {
                    worker = workers.get(i);
                }
            }
        }
        worker.pendingCount.getAndIncrement();
        worker.tasks.offer(task);
    }

    public void removeSession(Session session) {
        ApiGUID rootGuid = session.getContext().rootGuid;

        AppSettingsEnums.SettingCategory categ = AppSettingsEnums.SettingCategory.byNone;
        if (rootGuid != null && CommonHelper.getAppSettings().settingsCollections != null) {
            Iterator<SettingsCollection> iterator = CommonHelper.getAppSettings().settingsCollections.iterator();
            while (iterator.hasNext()) {
                SettingsCollection settings = iterator.next();
                if (settings.guid.equals(rootGuid)) {
                    categ = settings.category;
                    break;
                }
            }
        }

        lock.writeLock().lock();
        try {
            if (rootGuid == null || categ == AppSettingsEnums.SettingCategory.byNone) {
                sessions.remove(session.guid);
            } else {
                SessionGroup group = groups.get(rootGuid);
                if (group != null) {
                    Iterator<Session> iterator = group.iterator();
                    while (iterator.hasNext()) {
                        Session inner = iterator.next();
                        if (inner.guid.equals(session.guid)) {
                            iterator.remove();
                            break;
                        }
                    }
                    if (group.size() == 0) {
                        groups.remove(rootGuid);
                    }
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void shutdown() {
        for (int i = 0; i < workers.size(); i++) {
            workers.get(i).interrupt();
        }
        workers.clear();
        sessions.clear();
        groups.clear();
        interrupt();
    }

    public OrderDispatcher() {
        setName(MESSAGES[2]);
        sessions = new ConcurrentHashMap<>();
        groups = new ConcurrentHashMap<>();
        lock = new ReentrantReadWriteLock();
        pendingKeys = new ConcurrentLinkedQueue<>();
        workers = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            DispatchWorker worker = new DispatchWorker();
            worker.setName(MESSAGES[5] + i);
            worker.start();
            workers.add(worker);
        }
    }

    private class DispatchTask {
        OrderKey key;
        Session session;
        SessionGroup group;
    }

    private class SessionGroup extends ArrayList<Session> {
        public ApiGUID guid;
        public AppSettingsEnums.SettingType type = AppSettingsEnums.SettingType.byQuantity;
        public String name = "";
        public AppSettingsEnums.SettingCategory category = AppSettingsEnums.SettingCategory.byNone;

        public boolean hasActiveSession() {
            lock.readLock().lock();
            try {
                for (int i = 0; i < size(); i++) {
                    if (get(i).isPending()) return true;
                }
                return false;
            } finally {
                lock.readLock().unlock();
            }
        }

        public boolean matchesAny(Order order, Order orderLazy) {
            for (Session session : this) {
                if (session.isOrderAllowed(order, orderLazy, false))
                    return true;
            }
            return false;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            SessionGroup other = (SessionGroup) o;
            return Objects.equals(guid, other.guid);
        }

        public SessionGroup() {
        }

        @Override
        public int hashCode() {
            return Objects.hash(guid);
        }

        public void beginBatch() {
            int[] flags = DbManager.getDebugFlags();
            for (Session session : this) {
                session.lockRead();
                if (flags != null) {
                    break;
                }
            }
        }

        public void endBatch() {
            int[] flags = DbManager.getDebugFlags();
            for (Session session : this) {
                session.unlockRead();
                if (flags != null) {
                    break;
                }
            }
        }
    }

    private class DispatchWorker extends Thread {
        private static final String[] WORKER_MESSAGES;
        Queue<DispatchTask> tasks = new ConcurrentLinkedQueue<>();
        AtomicInteger pendingCount = new AtomicInteger(0);

        // Decodes the worker's log message table.
        static {
            String[] table = new String[15];
            String data = "";
            int limit = 307;
            int index = 0;
            int pos = -1;
            char length = '\u001e';
            outer: while (true) {
                int key = 64;
                int start = pos + 1;
                String chunk = data.substring(start, start + length);
                int pass = -1;
                while (true) {
                    char[] chars = chunk.toCharArray();
                    int count = chars.length;
                    for (int j = 0; count > j; j++) {
                        char ch = chars[j];
                        int slot = j % 7;
                        chars[j] = (char) ((slot != 0
                                ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 22 : 98 : 77 : 73 : 82 : 78 : 93)
                                ^ key ^ ch);
                    }
                    String decoded = new String(chars).intern();
                    int next = index + 1;
                    int end;
                    if (pass != 0) {
                        table[index] = decoded;
                        pos = start + length;
                        if (pos < limit) {
                            length = data.charAt(pos);
                            index = next;
                            break;
                        }
                        limit = 63;
                        data = "";
                        index = next;
                        end = -1;
                        length = '\u001e';
                    } else {
                        table[index] = decoded;
                        end = start + length;
                        if (end >= limit) {
                            WORKER_MESSAGES = table;
                            break outer;
                        }
                        length = data.charAt(end);
                        index = next;
                    }
                    key = 44;
                    start = end + 1;
                    chunk = data.substring(start, start + length);
                    pass = 0;
                }
            }
        }

        @Override
        public void run() {
            try {
                while (!interrupted()) {
                    DispatchTask task = tasks.poll();
                    if (task == null) {
                        Thread.sleep(50);
                    }
                    else {
                        Log.debug(WORKER_MESSAGES[10]);
                        if (task.key == null) {
                            Session session = task.session;
                            if (task.group == null) {
                                Log.debug(WORKER_MESSAGES[0]);
                                session.beginLoad();
                                try {
                                    for (Map.Entry<OrderKey, Order> entry : References.orders.entrySet()) {
                                        session.accepts(entry.getValue(), entry.getValue(), true);
                                    }
                                } finally {
                                    session.unlockWrite();
                                }
                                session.setSuspended(false);
                                Log.debug(WORKER_MESSAGES[11]);
                            } else {
                                Log.debug(WORKER_MESSAGES[14]);
                                SessionGroup group = task.group;
                                lock.readLock().lock();
                                try {
                                    for (Map.Entry<OrderKey, Order> entry : References.orders.entrySet()) {
                                        collectSessions(group, task.session, entry.getValue(), true);
                                    }
                                } finally {
                                    lock.readLock().unlock();
                                }
                                task.session.setSuspended(false);
                                Log.debug(WORKER_MESSAGES[7]);
                            }
                        } else {
                            if (task.group == null) {
                                if (task.session.isPending()) {
                                    tasks.offer(task);
                                    continue;
                                }
                                Log.debug(WORKER_MESSAGES[4]);
                                Order order = References.orders.get(task.key);
                                if (order == null) {
                                    order = new Order((DbManager) null);
                                    order.key = task.key.getCopy();
                                }
                                Log.info(WORKER_MESSAGES[9] + order.key.guid.asGUID() + WORKER_MESSAGES[5] + task.session.station.id);
                                if (task.session.accepts(order, order, false)) {
                                    Log.info(WORKER_MESSAGES[6]);
                                    if (task.session.isEQClient()) {
                                        task.session.doContextUpdate();
                                    } else {
                                        task.session.doContextUpdate2();
                                    }
                                } else{
                                    Log.info(WORKER_MESSAGES[2]);
                                }
                                Log.debug(WORKER_MESSAGES[12]);
                            } else {
                                if (task.group.hasActiveSession()) {
                                    tasks.offer(task);
                                    continue;
                                }
                                Log.debug(WORKER_MESSAGES[1]);
                                Order order = References.orders.get(task.key);
                                if (order == null) {
                                    order = new Order((DbManager) null);
                                    order.key = task.key.getCopy();
                                }
                                ArrayList<Session> accepted;
                                lock.readLock().lock();
                                try {
                                    accepted = collectSessions(task.group, null, order, false);
                                } finally {
                                    lock.readLock().unlock();
                                }
                                if (accepted != null) {
                                    for (Session session : accepted) {
                                        Log.info(WORKER_MESSAGES[8]);
                                        if (!session.isEQClient()) {
                                            session.doContextUpdate2();
                                        } else {
                                            session.doContextUpdate();
                                        }
                                    }
                                }
                                Log.debug(WORKER_MESSAGES[13]);
                            }
                        }

                        pendingCount.decrementAndGet();
                        Log.debug(WORKER_MESSAGES[3]);
                        Thread.sleep(5);
                    }
                }
            } catch (InterruptedException ex) {}
        }

        // Assigns the order (or its lines) to sessions of the group where needed and
        // returns the sessions that accepted it.
        private ArrayList<Session> collectSessions(SessionGroup group,
                                                   Session forSession,
                                                   Order orderDetails,
                                                   boolean locked) {
            ArrayList<Session> accepted = new ArrayList<>();
            boolean hasDb = orderDetails.dbManager != null;
            if (hasDb) orderDetails.lockRead();

            // set once a write has started; from then on the read lock is not released here
            boolean modified = false;
            if (hasDb && group.matchesAny(orderDetails, orderDetails)) {
                try {
                    switch (group.category) {
                        case byPackage: {
                            EntryList filtered = orderDetails.discounts.filterByHolder(group.guid);
                            for (OrderLine line : orderDetails.orderlines) {
                                if (filtered.containsOwner(line.sessionGuid))
                                    continue;
                                ApiGUID holder = pickGuid(group, locked, 0, line.unit,
                                        orderDetails.getTypesForSession(line.sessionGuid));
                                if (holder == null)
                                    continue;
                                OrderGuidSet gs = new OrderGuidSet();
                                gs.cashierGuid = new ApiGUID(group.guid);
                                gs.guestGuid = new ApiGUID(line.sessionGuid);
                                gs.flags = -1;
                                gs.employeeGuid = null;
                                gs.tableIdent = orderDetails.cashgroup_ident;
                                gs.parentGuid = new ApiGUID(holder);
                                gs.orderGuid = new ApiGUID(orderDetails.key.guid);

                                if (!modified) orderDetails.unlockRead();
                                modified = true;
                                orderDetails.lockWrite();
                                try {
                                    orderDetails.discounts.add(gs);
                                    orderDetails.dbManager.startUpdateOrder();
                                    orderDetails.dbManager.saveGuidSet(gs, true);
                                    orderDetails.dbManager.finishUpdateOrder();
                                } finally {
                                    orderDetails.unlockWrite();
                                }
                            }
                            break;
                        }
                        case byLine: {
                            for (OrderLine line : orderDetails.orderlines) {
                                if (line.extraState.containsHolder(group.guid)) {
                                    EntryList existing = line.extraState.filterByHolder(group.guid);
                                    if (existing.size() <= 0)
                                        continue;
                                    for (OrderLine inner : line.orderlines) {
                                        if (inner.extraState.containsHolder(group.guid))
                                            continue;
                                        OrderGuidSet copy = new OrderGuidSet(existing.get(0));
                                        copy.employeeGuid = inner.guid;
                                        if (!modified) orderDetails.unlockRead();
                                        modified = true;
                                        orderDetails.lockWrite();
                                        try {
                                            inner.extraState.add(copy);
                                            orderDetails.dbManager.startUpdateOrder();
                                            orderDetails.dbManager.saveGuidSet(copy, true);
                                            orderDetails.dbManager.finishUpdateOrder();
                                        } finally {
                                            orderDetails.unlockWrite();
                                        }
                                    }
                                    continue;
                                }
                                ApiGUID holder = pickGuid(group, locked, line.streamIdent, line.unit, null);
                                if (holder == null)
                                    continue;
                                OrderGuidSet guid = new OrderGuidSet();
                                guid.cashierGuid = new ApiGUID(group.guid);
                                guid.guestGuid = null;
                                guid.flags = -1;
                                guid.employeeGuid = line.guid;
                                guid.tableIdent = orderDetails.cashgroup_ident;
                                guid.parentGuid = new ApiGUID(holder);
                                guid.orderGuid = new ApiGUID(orderDetails.key.guid);

                                if (!modified) orderDetails.unlockRead();
                                modified = true;
                                orderDetails.lockWrite();
                                try {
                                    line.extraState.add(guid);
                                    orderDetails.dbManager.startUpdateOrder();
                                    orderDetails.dbManager.saveGuidSet(guid, true);
                                    orderDetails.dbManager.finishUpdateOrder();
                                } finally {
                                    orderDetails.unlockWrite();
                                }

                                for (OrderLine inner : line.orderlines) {
                                    if (inner.extraState.containsHolder(group.guid)) continue;
                                    OrderGuidSet copy = new OrderGuidSet(guid);
                                    copy.employeeGuid = inner.guid;
                                    orderDetails.lockWrite();
                                    try {
                                        inner.extraState.add(copy);
                                        orderDetails.dbManager.startUpdateOrder();
                                        orderDetails.dbManager.saveGuidSet(copy, true);
                                        orderDetails.dbManager.finishUpdateOrder();
                                    } finally {
                                        orderDetails.unlockWrite();
                                    }
                                }
                            }
                            break;
                        }
                        case byPackageAndClassification: {
                            EntryList filtered = orderDetails.discounts.filterByHolder(group.guid);
                            for (OrderLine line : orderDetails.orderlines) {
                                if (filtered.containsOwnerKind(line.sessionGuid, line.streamIdent))
                                    continue;
                                ApiGUID holder = pickGuid(group, locked, line.streamIdent, line.unit, null);
                                if (holder == null)
                                    continue;
                                OrderGuidSet gs = new OrderGuidSet();
                                gs.cashierGuid = new ApiGUID(group.guid);
                                gs.guestGuid = new ApiGUID(line.sessionGuid);
                                gs.flags = line.streamIdent;
                                gs.employeeGuid = null;
                                gs.tableIdent = orderDetails.cashgroup_ident;
                                gs.parentGuid = new ApiGUID(holder);
                                gs.orderGuid = new ApiGUID(orderDetails.key.guid);

                                if (!modified) orderDetails.unlockRead();
                                modified = true;
                                orderDetails.lockWrite();
                                try {
                                    orderDetails.discounts.add(gs);
                                    orderDetails.dbManager.startUpdateOrder();
                                    orderDetails.dbManager.saveGuidSet(gs, true);
                                    orderDetails.dbManager.finishUpdateOrder();
                                } finally {
                                    orderDetails.unlockWrite();
                                }
                            }
                            break;
                        }
                        case byClassification: {
                            EntryList filtered = orderDetails.discounts.filterByHolder(group.guid);
                            for (OrderLine line : orderDetails.orderlines) {
                                if (filtered.containsKind(line.streamIdent))
                                    continue;
                                ApiGUID holder = pickGuid(group, locked, line.streamIdent, line.unit, null);
                                if (holder == null)
                                    continue;
                                OrderGuidSet gs = new OrderGuidSet();
                                gs.cashierGuid = new ApiGUID(group.guid);
                                gs.guestGuid = null;
                                gs.flags = line.streamIdent;
                                gs.employeeGuid = null;
                                gs.tableIdent = orderDetails.cashgroup_ident;
                                gs.parentGuid = new ApiGUID(holder);
                                gs.orderGuid = new ApiGUID(orderDetails.key.guid);

                                if (!modified) orderDetails.unlockRead();
                                modified = true;
                                orderDetails.lockWrite();
                                try {
                                    orderDetails.discounts.add(gs);
                                    orderDetails.dbManager.startUpdateOrder();
                                    orderDetails.dbManager.saveGuidSet(gs, true);
                                    orderDetails.dbManager.finishUpdateOrder();
                                } finally {
                                    orderDetails.unlockWrite();
                                }
                            }
                            break;
                        }
                        default: {
                            if (orderDetails.discounts.containsHolder(group.guid))
                                break;
                            ApiGUID holder = pickGuid(group, locked, 0, orderDetails.unit, orderDetails.getStreamIdents());
                            if (holder != null) {
                                OrderGuidSet gs = new OrderGuidSet();
                                gs.cashierGuid = new ApiGUID(group.guid);
                                gs.guestGuid = null;
                                gs.flags = -1;
                                gs.employeeGuid = null;
                                gs.tableIdent = orderDetails.cashgroup_ident;
                                gs.parentGuid = new ApiGUID(holder);
                                gs.orderGuid = new ApiGUID(orderDetails.key.guid);

                                orderDetails.unlockRead();
                                modified = true;
                                orderDetails.lockWrite();
                                try {
                                    orderDetails.discounts.add(gs);
                                    orderDetails.dbManager.startUpdateOrder();
                                    orderDetails.dbManager.saveGuidSet(gs, true);
                                    orderDetails.dbManager.finishUpdateOrder();
                                } finally {
                                    orderDetails.unlockWrite();
                                }
                            }
                            break;
                        }
                    }
                } finally {
                    if (!modified && orderDetails.isReadLocked()) {
                        orderDetails.unlockRead();
                        modified = true;
                    }
                }
            }

            if (hasDb) {
                if (forSession != null) {
                    Order targetOrder = selectOrderFor(orderDetails, forSession, group);
                    if (targetOrder != null && forSession.accepts(targetOrder, orderDetails, locked))
                        accepted.add(forSession);
                } else {
                    for (Session session : group) {
                        Order targetOrder = selectOrderFor(orderDetails, session, group);
                        if (targetOrder != null && session.accepts(targetOrder, orderDetails, locked))
                            accepted.add(session);
                    }
                }
                if (!modified && orderDetails.isReadLocked())
                    orderDetails.unlockRead();
                return accepted;
            }

            for (Session session : group) {
                if (session.accepts(orderDetails, orderDetails, false))
                    accepted.add(session);
            }
            return accepted;
        }

        // Builds the part of the order assigned to the session; errors leave the result found so far.
        private Order selectOrderFor(Order orderDetails, Session session, SessionGroup group) {
            Order targetOrder = null;
            orderDetails.lockRead();
            boolean flag = false;
            try {
                if (group.category == AppSettingsEnums.SettingCategory.byLine) {
                    for (OrderLine line : orderDetails.orderlines) {
                        if (line.extraState.containsPair(group.guid, session.station.guid)) {
                            flag = true;
                            break;
                        }

                        for (OrderLine inner : line.orderlines) {
                            if (inner.extraState.containsPair(group.guid, session.station.guid)) {
                                flag = true;
                                break;
                            }
                        }

                        if (flag) break;
                    }
                }
                else flag = orderDetails.discounts.containsPair(group.guid, session.station.guid);

                if (flag) {
                    EntryList discounts = null;
                    if (group.category != AppSettingsEnums.SettingCategory.byLine)
                        discounts = orderDetails.discounts.findAll(group.guid, session.station.guid);

                    if (group.category != AppSettingsEnums.SettingCategory.byOrder) {
                        targetOrder = new Order(orderDetails);
                        targetOrder.orderlines = new OrderLineList(targetOrder, null);
                    }

                    switch (group.category) {
                        case byLine:
                            for (OrderLine line : orderDetails.orderlines) {
                                if (line.extraState.containsPair(group.guid, session.station.guid)) {
                                    OrderLine copy = OrderLine.deepCopy(line);
                                    targetOrder.orderlines.addLine(copy);
                                    continue;
                                }

                                for (OrderLine inner : line.orderlines) {
                                    if (inner.extraState.containsPair(group.guid, session.station.guid)) {
                                        OrderLine copy = OrderLine.deepCopy(line);
                                        targetOrder.orderlines.addLine(copy);
                                        break;
                                    }
                                }
                            }
                            break;
                        case byPackage:
                            for (OrderLine line : orderDetails.orderlines) {
                                if (discounts.containsOwner(line.sessionGuid)) {
                                    OrderLine copy = OrderLine.deepCopy(line);
                                    targetOrder.orderlines.addLine(copy);
                                }
                            }
                            break;
                        case byPackageAndClassification:
                            for (OrderLine line : orderDetails.orderlines) {
                                if (discounts.containsOwnerKind(line.sessionGuid, line.streamIdent)) {
                                    OrderLine copy = OrderLine.deepCopy(line);
                                    targetOrder.orderlines.addLine(copy);
                                }
                            }
                            break;
                        case byClassification:
                            for (OrderLine line : orderDetails.orderlines) {
                                if (discounts.containsKind(line.streamIdent)) {
                                    OrderLine copy = OrderLine.deepCopy(line);
                                    targetOrder.orderlines.addLine(copy);
                                }
                            }
                            break;
                        case byOrder:
                            if (orderDetails.discounts.containsPair(group.guid, session.station.guid))
                                targetOrder = orderDetails;
                            break;
                    }
                }
            } catch (Throwable ex) {
                orderDetails.unlockRead();
                return targetOrder;
            }
            orderDetails.unlockRead();
            return targetOrder;
        }

        // Picks the session of the group with the lowest rank that can take the given item.
        @SuppressWarnings("UnusedAssignment")
        private ApiGUID pickGuid(SessionGroup group, boolean locked, int streamIdent, int unit, Set<Integer> typesAvailable) {
            ApiGUID guid = null;
            if (group.size() == 1) {
                if (group.get(0).isEligible(streamIdent, unit)) {
                    guid = new ApiGUID(group.get(0).station.guid);
                }
            } else {
                if (!locked) group.beginBatch();
                try {
                    int minRank = Integer.MAX_VALUE;
                    if (streamIdent == 0 && typesAvailable != null) {
                        if (typesAvailable.size() > 0) {
                            minRank = Integer.MAX_VALUE;
                            for (Session session : group) {
                                if (session.hasGuidIn(typesAvailable, unit)) {
                                    int rank = session.rankFor(group.category, group.type);
                                    if (rank < minRank) {
                                        minRank = rank;
                                        guid = new ApiGUID(session.station.guid);
                                    }
                                }
                            }
                        }
                    }

                    if (guid == null) {
                        minRank = Integer.MAX_VALUE;
                        for (Session session : group) {
                            if (session.isEligible(streamIdent, unit)) {
                                int rank = session.rankFor(group.category, group.type);
                                if (rank < minRank) {
                                    minRank = rank;
                                    guid = new ApiGUID(session.station.guid);
                                }
                            }
                        }
                    }
                } finally {
                    if (!locked) group.endBatch();
                }
            }
            return guid;
        }
    }
}
