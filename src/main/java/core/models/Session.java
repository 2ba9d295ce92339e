package core.models;

import com.google.common.primitives.Ints;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import core.DbManager;
import core.OrderDispatcher;
import core.References;
import core.WorkerNotifier;
import core.api.messages.IncomeMessage;
import core.api.messages.MessageHelper;
import core.enums.AppErrorCodes;
import core.enums.AppSettingsEnums;
import core.enums.AppSettingsEnums.EAppSettingsSecretCodes;
import core.enums.CollectingState;
import core.enums.NotifyEvent;
import core.enums.SortEnums;
import core.helpers.CommonHelper;
import core.helpers.Log;
import core.helpers.NotifyConfig;
import core.helpers.OrderPrinter;
import core.helpers.QueryBroadcaster;
import core.helpers.ReceiptSender;
import core.helpers.RuleMatcher;
import core.helpers.adapters.OrderJsonSerializer;
import core.helpers.adapters.OrderLineJsonSerializer;
import core.helpers.adapters.OrderModifierSerializer;
import core.models.references.Employee;
import core.models.references.Station;
import core.models.settings.ActionEntry;
import core.models.settings.ActionGroup;
import core.models.settings.DisplaySettings;
import core.models.settings.MainSettings;
import core.models.settings.SettingsProfile;
import core.models.settings.ZoneSettings;
import core.rk7.RkFeedbackWorkers;
import core.utils.StringUtils;
import core.webserver.CommandEnvelope;
import core.webserver.FullStatePayload;
import core.webserver.OrdersPayload;
import core.webserver.SessionState;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import org.joda.time.LocalDateTime;

/**
 * A thread that serves one station's session: it keeps the orders shown at the selected profile
 * slot, applies incoming order changes to them and runs the periodic update loop. selectState
 * registers it with the dispatcher.
 */
public class Session extends Thread {

    private class Flag {
        public boolean changed = false;

        public Flag() {
        }
    }

    private static final String[] STRINGS;
    private ChannelHandlerContext channelContext;
    private long timestamp;
    public boolean terminated = false;
    private boolean suspended;
    private boolean mPending;
    private boolean closing = false;
    private final FilterRules settings = new FilterRules();
    private final ReentrantReadWriteLock stateLock = new ReentrantReadWriteLock();
    public final ReentrantLock lock = new ReentrantLock(); // Блокировка потока

    /**
     * Sized maxCode + 1 so that any state code from 0 up to maxCode can index it directly.
     */
    private final boolean[] flags = new boolean[CollectingState.getMaxCode() + 1];

    private final boolean[] editable = new boolean[CollectingState.getMaxCode() + 1];

    private int employeeIdent = 0;
    public ApiGUID guid;
    private final SessionContext context;
    private final OrderDispatcher dispatcher;
    private final RkFeedbackWorkers feedbackWorkers;
    private final AtomicInteger counter;
    public Station station;
    private final int maxOrders;
    private IdPool currentState;
    private final Map<OrderKey, Order> ordersByKey;
    private final OrderList orders;
    public final OrderCache cache;
    private OrderList archivedOrders;
    private Map<OrderKey, Order> cachedOrders;
    private Map<OrderKey, OrderLineList> linesByKey;
    private ReentrantLock linesLock;
    private Gson gson;

    static {
        String[] decoded = new String[89];
        String packed = "";
        int limit = 1540;
        char length = '(';
        int index = 0;
        int position = -1;
        outer:
        while (true) {
            int keyChar = 103;
            int start = position + 1;
            String chunk = packed.substring(start, start + length);
            int decodePhase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int count = chars.length;
                for (int charIndex = 0; count > charIndex; charIndex++) {
                    char currentChar = chars[charIndex];
                    int keyIndex = charIndex % 7;
                    chars[charIndex] = (char) ((keyIndex != 0
                            ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? keyIndex != 4 ? keyIndex != 5 ? 121 : 12 : 49 : 23 : 87 : 96 : 116) ^ keyChar
                            ^ currentChar);
                }
                String value = new String(chars).intern();
                int nextIndex = index + 1;
                int next;
                if (decodePhase != 0) {
                    decoded[index] = value;
                    position = start + length;
                    if (position < limit) {
                        length = packed.charAt(position);
                        index = nextIndex;
                        break;
                    }
                    limit = 14;
                    index = nextIndex;
                    next = -1;
                    length = '\u0006';
                    packed = "";
                } else {
                    decoded[index] = value;
                    next = start + length;
                    if (next >= limit) {
                        STRINGS = decoded;
                        break outer;
                    }
                    length = packed.charAt(next);
                    index = nextIndex;
                }
                keyChar = 50;
                start = next + 1;
                chunk = packed.substring(start, start + length);
                decodePhase = 0;
            }
        }
    }

    Session(ApiGUID guid,
            final Station station,
            int statesIndex,
            int maxOrders,
            OrderDispatcher dispatcher,
            RkFeedbackWorkers rkFeedbackWorkers) {
        setName(STRINGS[22] + station.title + STRINGS[39]);
        setSuspended(true);
        this.guid = guid;
        this.context = new SessionContext(station.serverGuid);
        this.dispatcher = dispatcher;
        this.feedbackWorkers = rkFeedbackWorkers;
        // Starts at -1 rather than 0.
        this.counter = new AtomicInteger(-1);
        this.station = station;
        this.maxOrders = maxOrders;
        ordersByKey = new ConcurrentHashMap<>();
        orders = new OrderList();
        cache = new OrderCache(true, orders);
        // The list and its cache refer to each other, so the cache is built over orders before
        // being set back on it.
        orders.setState(cache);
        archivedOrders = new OrderList();
        cachedOrders = new ConcurrentHashMap<>();
        linesByKey = new ConcurrentHashMap<>();
        linesLock = new ReentrantLock();
        // Clamps the state index into range before it is used to build the serializers. With 3
        // states, index 5 becomes 2 and -1 becomes 0.
        if (statesIndex >= station.items.size())
            statesIndex = station.items.size() - 1;
        if (statesIndex < 0)
            statesIndex = 0;
        gson = new GsonBuilder()
                .setPrettyPrinting()
                .registerTypeAdapter(Order.class, new OrderJsonSerializer(ordersByKey, station.items.get(statesIndex), station.sumOnly))
                .registerTypeAdapter(OrderLine.class, new OrderLineJsonSerializer(ordersByKey, station.items.get(statesIndex)))
                .registerTypeAdapter(OrderModifier.class, new OrderModifierSerializer(ordersByKey, station.items.get(statesIndex))).create();
        selectState(statesIndex);
    }

    public List<Order> prepareOrders(Order order) {
        MainSettings settings = getSettings();
        // The order is copied first, so splitting and line changes below never touch the caller's
        // order.
        Order copy = Order.copyOrder(order);
        List<Order> list = splitOrder(copy);
        boolean blockPort = false;
        for (Order current : list) {
            if (!settings.takeOutSettings.sharedLines)
                current.clearSubLines(!settings.takeOutSettings.keepHierarchy);
            if (!settings.takeOutSettings.keepHierarchy) {
                current.flattenLines();
            }
            if (settings.takeOutSettings.resetStates) {
                current.resetLineStates();
            }
            if (settings.takeOutSettings.calcDurations) {
                current.orderlines.recalcTimes(settings);
            }
            if (settings.takeOutSettings.mergeSession) {
                current.applySessionTime(settings.serviceSettings.timeMode, settings.takeOutSettings.mode, this);
            }

            current.splitLines(settings, station.guid);
        }

        // An order with no lines is marked dropped but stays in the list. A non-printable order is
        // dropped only when every one of its lines also has a portion for this station's output;
        // otherwise it goes on to the quantity check.
        for (Iterator<Order> iterator = list.iterator(); iterator.hasNext(); ) {
            Order o = iterator.next();
            if (o.orderlines.size() == 0) {
                o.isDroped = true;
                continue;
            }

            // у каждой строки заказа есть порция этой станции
            blockPort = true;
            for (OrderLine l : o.orderlines) {
                if (!l.portions.stream().anyMatch(x -> CommonHelper.objEquals(x.guid, station.guid))) {
                    blockPort = false;
                    break;
                }
            }

            boolean printable = false;
            for (OrderLine l : o.orderlines) {
                if (l.isRemoved(getSettings()))
                    continue;
                if (l.checkZones(settings, flags, station.guid, getSlotId())) {
                    printable = true;
                    break;
                }
            }
            if (!printable) {
                o.needsRecalc = true;
                if (blockPort) {
                    o.isDroped = true;
                    o.updateStatus(settings);
                    continue;
                }
            }

            boolean empty = true;
            for (OrderLine l : o.orderlines) {
                if (l.getQuantityFor(getSettings().isFastFood()) > 0) {
                    empty = false;
                    break;
                }
            }
            // Orders where every line has zero quantity are removed from the result, not just
            // marked.
            if (empty) {
                iterator.remove();
                continue;
            }

            o.updateStatus(settings);
        }

        for (Iterator<Order> iterator = list.iterator(); iterator.hasNext(); ) {
            Order o = iterator.next();
            if (settings.showOrderSettings.scope == AppSettingsEnums.ApplyScope.showingOrderPart) {
                // A maxParts of 0 means no limit. With maxParts 3, parts whose minDisplayNum is 3
                // or more are removed, and BACK_GEN also drops the overflow by visit number first.
                if (o.minDisplayNum >= settings.showOrderSettings.maxParts.get()
                        && settings.showOrderSettings.maxParts.get() != 0) {
                    switch (settings.takeOutSettings.numberMode) {
                        case BACK_GEN:
                            updateState(o.visitNum);
                            break;
                        default:
                            break;
                    }
                    iterator.remove();
                }
            }

            switch (settings.serviceSettings.timeMode) {
                case byOrder:
                    // The ready time comes from the whole copied order, so every split part gets
                    // the same time.
                    LocalDateTime dateTime = copy.getLatestReadyAt(settings);
                    for (OrderLine l : o.orderlines) {
                        l.readyAt = dateTime;
                        for (OrderLine sub : l.orderlines) {
                            sub.readyAt = dateTime;
                        }
                    }
                    break;
                case byNone:
                    // Only lines without a ready time are filled in: a saved time plus 15 cook
                    // minutes gives a ready time 15 minutes later. Existing ready times are kept.
                    for (OrderLine l : o.orderlines) {
                        if (l.readyAt == null) {
                            if (l.savedTime != null) {
                                l.readyAt = l.savedTime.plusMinutes(l.getCookMins());
                            } else
                                l.readyAt = null;
                        }
                        for (OrderLine s : l.orderlines) {
                            if (s.readyAt == null) {
                                if (s.savedTime != null) {
                                    s.readyAt = s.savedTime.plusMinutes(s.getCookMins());
                                } else
                                    s.readyAt = null;
                            }
                        }
                    }
                    break;
                case byMenuClassification:
                    // Ready times are looked up by streamIdent, so a line whose stream has no
                    // entry gets null.
                    Map<Integer, LocalDateTime> map = o.getSavedTimes(settings);
                    for (OrderLine l : o.orderlines) {
                        if (map != null) {
                            l.readyAt = map.get(l.streamIdent);
                        } else
                            l.readyAt = null;
                        for (OrderLine s : l.orderlines) {
                            if (map != null) {
                                s.readyAt = map.get(s.streamIdent);
                            } else
                                s.readyAt = null;
                        }
                    }
                    break;
                case byPacket:
                case byPacketAndClassification:
                default:
                    break;
            }

            switch (settings.takeOutSettings.mode) {
                case byDish:
                case byPackage:
                case byPackageAndClassification:
                case byClassification:
                    // The first line's service start time replaces sentTime only when it is set.
                    if (o.orderlines != null && o.orderlines.size() > 0) {
                        if (o.orderlines.get(0).startServiceTime != null)
                            o.sentTime = o.orderlines.get(0).startServiceTime;
                    }
                    break;
                default:
                    break;
            }
        }

        return list;

    }

    public AppErrorCodes saveOrderChanges(final OrderRequest request) {
        final MainSettings settings = getSettings();
        Log.debug(STRINGS[4] + settings.checksum);
        if (settings.serviceSettings.isEnabled() == false) {
            Log.debug(STRINGS[0]);
            return AppErrorCodes.ERR_OPERATION_NO_CHANGES;
        }

        final Flag flag = new Flag();

        if (request.products == null || request.products.size() == 0) {
            Log.debug(STRINGS[15]);
            return AppErrorCodes.ERR_OPERATION_NO_CHANGES;
        }
        // Null entries and entries without a guid are removed from the caller's own list, so it
        // can become empty after the emptiness check above.
        Iterator<OrderProduct> it = request.products.iterator();
        while (it.hasNext()) {
            OrderProduct p = it.next();
            if (p == null || p.guid == null) {
                it.remove();
            }
        }
        // With products disallowed the list is emptied, which later means every line of the order
        // is processed with quantity 0. An empty list is refused only when products are allowed
        // and allowEmpty is off.
        if (!settings.serviceSettings.allowProducts) {
            if (request.products.size() > 0) {
                request.products.clear();
            }
        }
        else
        if (!settings.serviceSettings.allowEmpty && request.products.size() == 0) {
            return AppErrorCodes.ERR_SESSION_STATE_CAN_NOT_BE_SETTED;
        }
        Log.debug(STRINGS[49] + request.products.size() + STRINGS[72]);


        AppErrorCodes error = null;
        OrderKey key2 = new OrderKey();
        key2.guid = new ApiGUID(request.orderGuid);
        Order order = getOrder(key2);
        if (order == null) {
            return AppErrorCodes.ERR_SESSION_OBJECT_NOT_FOUND;
        }
        if (settings.takeOutSettings.resetStates || settings.takeOutSettings.mergeSession) {
            key2.guid = order.key.guid;
        }
        // extraGUID wins over both the request guid and the redirect above, so the target order o
        // may differ from the order the request named.
        if (order.extraGUID != null) {
            key2.guid = order.extraGUID;
        }
        Order o;
        if (!settings.isTakeOutEnabled()) {
            o = References.orders.get(key2);
        }
        else
             o = findByKey(key2);
        if (o == null) {
            return AppErrorCodes.ERR_SESSION_OBJECT_NOT_FOUND;
        }
        int state = request.state;

        if ((error = checkSessionState(settings, order, request)) != null) {
            return error;
        }
        if ((error = checkLineStates(settings, order, request)) != null) {
            return error;
        }
        if ((error = checkStateChange(settings, order, o, request)) != null) {
            return error;
        }
        Order.copyOrder(o);
        // In take-out mode a failed wait releases whatever sub-order write locks were already
        // taken before reporting the order as not found. The write locks are taken before order's
        // read lock and released in the outer finally.
        if (settings.isTakeOutEnabled())
            try {
                o.lockSubOrdersWrite();
            } catch (Exception ex) {
                o.unlockSubOrdersWrite();
                return AppErrorCodes.ERR_SESSION_OBJECT_NOT_FOUND;
            }
        else
            o.lockWrite();
        order.lockRead();
        try {
            OrderAction action = new OrderAction(state);
            if ((error = assignState(settings, order, request, action)) != null) {
                return error;
            }
            int dataVersion = action.getTargetState();
            int prevAssignSeq = employeeIdent;
            // A negative minDisplayNum discards the requested products, so the else branch below
            // walks every line of the order with quantity 0.
            boolean proceedQuantityRemain = (order.minDisplayNum < 0);
            if (proceedQuantityRemain)
                request.products.clear();
            o.dbManager.startUpdateOrder();
            // Versions are captured before any change so that afterwards only orders whose
            // dataVersion moved are refreshed and sent to the dispatcher. In take-out mode each
            // sub-order is tracked separately; otherwise only o is.
            Map<Order, Integer> subOrderVersions = new ConcurrentHashMap<>();
            int initialVersion = 0;
            if (settings.isTakeOutEnabled()) {
                for (Order so : o.subOrders)
                    subOrderVersions.put(so, so.dataVersion);
            } else
                initialVersion = o.dataVersion;
            // A fresh global sequence number is taken for every call, while prevAssignSeq carries
            // this session's previous value, so distributeQuantity can tell this pass apart from
            // the one before.
            int localAssignSeq = References.nextSeq.incrementAndGet();
            ArrayList<RKCachedState> cachedSentStates = new ArrayList<>();

            try {
                if (request.products.size() > 0) {
                    for (int i = 0; i < request.products.size(); i++) {
                        OrderLine l = order.findLine(new ApiGUID(request.products.get(i).guid));
                        // Without shared lines, o keeps its own line objects, so the matching line
                        // is looked up in o by id instead of using the one from order.
                        if (!settings.takeOutSettings.sharedLines) {
                            int id = l.id;
                            l = o.orderlines.get(line -> line.id == id);
                        }
                        // A removed line is passed on with state -1, whatever its stored kdsState.
                        int dishState = l.kdsState;
                        if (l.isRemoved(getSettings()))
                            dishState = -1;
                        ArrayList<RKCachedState> savedStates = distributeQuantity(o, order, l, dishState,
                                dataVersion, request, request.products.get(i).quantity,
                                false, settings, localAssignSeq, prevAssignSeq, flag);
                        if (savedStates != null && savedStates.size() > 0)
                            cachedSentStates.addAll(savedStates);
                    }
                } else {
                    for (int i = 0; i < order.orderlines.size(); i++) {
                        OrderLine l = order.orderlines.get(i);
                        int dishState = l.kdsState;
                        if (l.isRemoved(getSettings()))
                            dishState = -1;
                        ArrayList<RKCachedState> savedStates = distributeQuantity(o, order, l, dishState, dataVersion, request, 0,
                                false, settings, localAssignSeq, prevAssignSeq, flag);
                        if (savedStates != null && savedStates.size() > 0)
                            cachedSentStates.addAll(savedStates);
                    }
                }

                saveCachedStates(o.dbManager, cachedSentStates);

            } finally {
                // This finally block runs even when distribution throws, so orders whose version
                // moved still get their display refreshed, the database update is always closed,
                // and states already collected are still queued for feedback.
                if (settings.isTakeOutEnabled()) {
                    subOrderVersions.entrySet().forEach(x -> {if (x.getKey().dataVersion != (int) x.getValue()) x.getKey().updateStatus(settings);});
                } else if (initialVersion != o.dataVersion) {
                    o.updateStatus(settings);
                }

                o.dbManager.finishUpdateOrder();

                if (cachedSentStates.size() > 0) {
                    for (RKCachedState st : cachedSentStates)
                        feedbackWorkers.queue.offer(st);
                }
            }

            // изменённые заказы передаются диспетчеру только при успешном сохранении
            if (settings.isTakeOutEnabled()) {
                subOrderVersions.entrySet().forEach(x -> {if (x.getKey().dataVersion != (int) x.getValue()) dispatcher.pendingKeys.offer(x.getKey().key.getCopy());});
            } else if (initialVersion != o.dataVersion) {
                dispatcher.pendingKeys.offer(o.key.getCopy());
            }
        } catch (Exception ex) {
            Log.error(ex.getMessage(), ex);
            return AppErrorCodes.ERR_SESSION_STATE_CAN_NOT_BE_SETTED;
        } finally {
            order.unlockRead();
            if (settings.isTakeOutEnabled()) {
                o.unlockSubOrdersWrite();
            } else
                o.unlockWrite();
        }

        // Reaching this point without any line reporting a change still returns
        // ERR_OPERATION_NO_CHANGES; null means success.
        if (!flag.changed)
            return AppErrorCodes.ERR_OPERATION_NO_CHANGES;
        return null;
    }


    public boolean accepts(Order order, Order incoming, boolean alreadyLocked) {
        boolean skipped = false;
        try {
            Log.debug(STRINGS[16]);
            MainSettings mainSettings = this.getSettings();
            if (mainSettings.takeOutSettings.grouping == null) {
                mainSettings.takeOutSettings.grouping = AppSettingsEnums.TakeOutGrouping.byNone;
            }

            // ignore orders with no dbManager
            if (order.dbManager == null) {
                Log.debug(STRINGS[87] + order.id + STRINGS[83]);
                skipped = true;
                return false;
            }

            this.orders.setChanged(alreadyLocked);
            if (!alreadyLocked) {
                lockWrite();
                this.orders.snapshotGuids();
            }
            try {
                order.lockRead();
                try {
                    // filter and add lines
                    if (isOrderAllowed(order, incoming, false)) {
                        final OrderKey key = new OrderKey(incoming.key);
                        OrderLineList lines;
                        lines = new OrderLineList(null, null);
                        for (OrderLine l : order.orderlines) {
                            // filter lines
                            if (l.passesFilter(mainSettings, this.settings, this.flags, this.station.guid, this.getSlotId()) && !l.shouldPrint(mainSettings, this.settings.guids)) {
                                lines.add(l);
                            }
                            for (OrderLine k : l.orderlines) {
                                // filter lines
                                if (k.passesFilter(mainSettings, this.settings, this.flags, this.station.guid, this.getSlotId()) && !k.shouldPrint(mainSettings, this.settings.guids)) {
                                    lines.add(k);
                                }
                            }
                        }
                        if (lines.size() > 0) {
                            linesLock.lock();
                            try {
                                this.linesByKey.put(key, lines);
                            } finally {
                                linesLock.unlock();
                            }
                        }
                    }
                } finally {
                    order.unlockRead();
                }

                if (!mainSettings.isTakeOutEnabled()) {
                    return mergeOrders(order, incoming, alreadyLocked);
                }

                boolean mergeResult = false;
                Order cacheOrder;
                Order takeOutOrder;
                if (order.dbManager != null && isOrderAllowed(order, incoming, false) && order.orderlines.size() != 0) {
                    // add or replace to cache
                    cacheOrder = this.cachedOrders.get(incoming.key);
                    Integer firstIdx = null;
                    // try to find if order already exists (by parent)
                    takeOutOrder = null;
                    switch (mainSettings.takeOutSettings.grouping) {
                        case byAll:
                            if (!this.archivedOrders.isEmpty()) {
                                takeOutOrder = this.archivedOrders.get(0);
                            }
                            break;
                        case byVisit:
                            for (Order k : this.archivedOrders) {
                                if (StringUtils.stringEquals(k.visit, incoming.visit)) {
                                    takeOutOrder = k;
                                    break;
                                }
                            }
                            break;
                        case byTable:
                            Iterator<Order> iter = this.archivedOrders.iterator();
                            while (iter.hasNext()) {
                                Order k = iter.next();
                                if (StringUtils.stringEquals(k.tableName, incoming.tableName)) {
                                    takeOutOrder = k;
                                    break;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    if (takeOutOrder == null) {
                        takeOutOrder = new Order(incoming.dbManager);
                        takeOutOrder.key.guid = new ApiGUID();
                        this.archivedOrders.add(takeOutOrder);
                    }
                    if (cacheOrder != null) {
                        Iterator<OrderLine> iterOL = cacheOrder.orderlines.iterator();
                        while (iterOL.hasNext()) {
                            OrderLine ol = iterOL.next();
                            OrderKey k = ol.ownerOrder != null ? ol.ownerOrder.key : null;
                            if (incoming.key.equals(k)) {
                                if (cacheOrder == takeOutOrder) {
                                    int i = cacheOrder.orderlines.indexOf(ol);
                                    if (i > 0) {
                                        if (firstIdx == null) {
                                            firstIdx = i;
                                        } else {
                                            firstIdx = Integer.min(firstIdx, i);
                                        }
                                    }
                                }
                                iterOL.remove();
                            }
                        }
                        Iterator<OrderExtra> iterOE = cacheOrder.payments.iterator();
                        while (iterOE.hasNext()) {
                            if (iterOE.next().orderId == incoming.id) {
                                iterOE.remove();
                            }
                        }
                    }

                    if (firstIdx == null) {
                        // add to end
                        for (int i = 0; i < order.orderlines.size(); i++) {
                            OrderLine k = OrderLine.deepCopy(order.orderlines.get(i));
                            if (!k.cancelled || (k.getQuantityFor(getSettings().isFastFood()) != 0)) { // don't want deleted orderlines
                                takeOutOrder.orderlines.add(k);
                            }
                        }
                    } else {
                        // add to position
                        for (int i = order.orderlines.size() - 1; i >= 0; i--) {
                            OrderLine k = OrderLine.deepCopy(order.orderlines.get(i));
                            if (!k.cancelled || (k.getQuantityFor(getSettings().isFastFood()) != 0)) { // don't want deleted orderlines
                                takeOutOrder.orderlines.add(firstIdx, k);
                            }
                        }
                    }

                    Iterator<OrderExtra> iterE = order.payments.iterator();
                    while (iterE.hasNext()) {
                        OrderExtra k = new OrderExtra(iterE.next());
                        takeOutOrder.payments.add(k);
                    }
                    if (cacheOrder != null) {
                        if (cacheOrder != takeOutOrder) {
                            cacheOrder.dataVersion++;
                            cacheOrder.subOrders.remove(incoming);
                            this.cachedOrders.remove(incoming.key);
                        }
                    }
                    takeOutOrder.dataVersion++; //TO order was recomposed
                    if (cacheOrder != takeOutOrder) {
                        takeOutOrder.subOrders.add(incoming);
                        this.cachedOrders.put(incoming.key, takeOutOrder);
                    }
                } else {
                    // order id still in cache?
                    cacheOrder = this.cachedOrders.get(incoming.key);
                    if (cacheOrder != null) {
                        // wash out all orderlines with given id
                        Iterator<OrderLine> iterOL = cacheOrder.orderlines.iterator();
                        while (iterOL.hasNext()) {
                            OrderLine ol = iterOL.next();
                            OrderKey k = ol.ownerOrder != null ? ol.ownerOrder.key : null;
                            if (incoming.key.equals(k)) {
                                iterOL.remove();
                            }
                        }
                        cacheOrder.dataVersion++;
                        cacheOrder.subOrders.remove(incoming);
                        this.cachedOrders.remove(incoming.key);
                        takeOutOrder = null;
                    } else {
                        takeOutOrder = null;
                    }
                }

                // merge main orders
                if (cacheOrder != null) {
                    cacheOrder.mergeFromSubOrders(mainSettings);
                    mergeResult = mergeOrders(cacheOrder, cacheOrder, alreadyLocked);
                    if (cacheOrder.orderlines.size() == 0) {
                        this.archivedOrders.remove(cacheOrder);
                    }
                }
                if (takeOutOrder != null && cacheOrder != takeOutOrder) {
                    takeOutOrder.mergeFromSubOrders(mainSettings);
                    boolean tst = mergeOrders(takeOutOrder, takeOutOrder, alreadyLocked);
                    mergeResult = tst || mergeResult;
                    if (takeOutOrder.orderlines.size() == 0) {
                        this.archivedOrders.remove(takeOutOrder);
                    }
                }
                return mergeResult;
            } finally {
                if (!alreadyLocked) {
                    unlockWrite();
                }
            }
        } catch (Exception ex) {
            Log.error(ex.getMessage(), ex);
            return false;
        } finally {
            Log.debug(skipped ? STRINGS[47] : STRINGS[19]);
        }
    }

    @Override
    public void run() {
        try {
            while (!interrupted()) {
                if (this.isRunning()) {
                    Thread.sleep(100);
                    continue;
                }
                long start = System.nanoTime();
                refreshIfPending();
                // interval to check and update
                checkAndUpdate();
                refreshIfPending();
                queueCompletedOrders();
                refreshIfPending();
                long timePassed = CommonHelper.remainingMillis(start, 1000);
                while (timePassed > 50) {
                    Thread.sleep(50);
                    refreshIfPending();
                    timePassed = CommonHelper.remainingMillis(start, 1000);
                }
                Thread.sleep(timePassed);
            }
        } catch (InterruptedException e) {
            try {
                Log.info(STRINGS[79] + this.station.name + STRINGS[80]);
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Orders whose key has a guid are always found by key. Without a guid, the takeout mode
     * decides the match, and orders without lines are never matched except in byPackage mode.
     */
    public Order findExisting(Order o) {
        if (o.key.guid == null) {
            switch (getSettings().takeOutSettings.mode) {
                case byDish: {
                    if (o.orderlines != null && o.orderlines.size() > 0) {
                        OrderKey ok = new OrderKey();
                        // byDish keys the lookup by the guid of the first order line.
                        ok.guid = new ApiGUID(o.orderlines.get(0).guid);
                        return ordersByKey.get(ok);
                    }
                    return null;
                }
                case byPackage:
                    return ordersByKey.get(o.key);
                case byClassification: {
                    if (o.orderlines != null && o.orderlines.size() > 0) {
                        int ind = o.orderlines.get(0).streamIdent;
                        // Linear scan, so the first order in list order with the same extraGUID
                        // and first-line streamIdent wins.
                        for (int b = 0; b < orders.size(); b++) {
                            Order o2 = orders.get(b);
                            if (o2.orderlines != null && o2.orderlines.size() > 0 &&
                                CommonHelper.objEquals(o2.extraGUID, o.extraGUID) &&
                                o2.orderlines.get(0).streamIdent == ind) {
                                return o2;
                            }
                        }
                    }
                    return null;
                }
                case byPackageAndClassification: {
                    if (o.orderlines != null && o.orderlines.size() > 0) {
                        int ind = o.orderlines.get(0).streamIdent;
                        for (int b = 0; b < orders.size(); b++) {
                            Order o2 = orders.get(b);
                            // Same scan as byClassification, also requiring equal sessionGuid on
                            // the first lines.
                            if (o2.orderlines != null && o2.orderlines.size() > 0 &&
                                CommonHelper.objEquals(o2.extraGUID, o.extraGUID) &&
                                o2.orderlines.get(0).streamIdent == ind &&
                                CommonHelper.objEquals(o2.orderlines.get(0).sessionGuid,
                                    o.orderlines.get(0).sessionGuid)) {
                                return o2;
                            }
                        }
                    }
                    return null;
                }
                default:
                    return null;
            }
        }
        return ordersByKey.get(o.key);
    }

    /**
     * Sums changes over all live orders under the orders lock, released in finally. Returns 0 when
     * there is no list.
     */
    private int countItems() {
        int count = 0;
        if (orders != null) {
            lockRead();
            try {
                for (Order o : orders) {
                    count += o.countSessionStreams();
                }
            } finally {
                unlockRead();
            }
        }
        return count;
    }

    /**
     * The key map entry is removed first, then state is updated (only on reassign), then the
     * cache, then the list. Returns whether the list held the order. Null returns false and
     * touches nothing.
     */
    public boolean removeOrder(Order o, boolean reassign) {
        if (o == null) {
            return false;
        }
        ordersByKey.remove(o.key);
        if (reassign) {
            updateState(o.visitNum);
        }
        cache.replace(o, reassign);
        return orders.remove(o);
    }

    /**
     * Returns true only after the order was printed and the printer finished. A null order (even
     * with a line), zero units or sort order 0 returns false, and any exception is logged and
     * gives false.
     */
    private boolean printOrder(Order o, OrderLine ol, ZoneSettings zone, boolean force) {
        try {
            Log.debug(station.name + STRINGS[58]);
            if (o != null || ol != null) {
                if (o != null) {
                    // Line times are refreshed from the archive only on a forced print of an order
                    // still in the live list.
                    if (force && orders.anyMatch(order -> order.id == o.id)) {
                        o.fillFallbackStates(archivedOrders);
                    }
                    if (ol != null) {
                        Log.debug(STRINGS[61]);
                    } else {
                        Log.debug(STRINGS[81]);
                    }

                    int groupSize = zone.countUnits();
                    int sortType = zone.sortOrder;
                    if (groupSize == 0) {
                        Log.error(STRINGS[18]);

                        return false;
                    }
                    if (sortType == 0) {
                        Log.error(STRINGS[66]);

                        return false;
                    }

                    int printerTypeNumber = sortType;
                    int printGroupSize = groupSize;
                    OrderPrinter op = new OrderPrinter(zone);
                    op.print(getSettings(), zone, o, printerTypeNumber, printGroupSize);
                    // A single line is printed through a temporary one-item list; otherwise all of
                    // the order's lines are printed.
                    if (ol != null) {
                        OrderLineList tmpl = new OrderLineList(null, null);
                        tmpl.add(ol);
                        op.print(getSettings(), zone, tmpl, false);
                    } else {
                        op.print(getSettings(), zone, o.orderlines, false);
                    }

                    Log.debug(station.name + STRINGS[85]);
                    op.finish(true);
                    return true;
                }
                return false;
            } else {
                return false;
            }
        } catch (final Exception e) {
            Log.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Outside fastfood sort mode the copy shows savedQuantity and lastQuantity instead of the
     * copied quantities.
     */
    private OrderLine copyLine(OrderLine of) {
        OrderLine line1 = OrderLine.copyOf(of);
        if (getSettings().showOrderSettings.sortMode != AppSettingsEnums.SortMode.fastfood) {
            line1.quantity = of.savedQuantity;
            line1.oldQuantity = of.lastQuantity;
        }
        for (int a0 = 0; a0 < of.modifiers.size(); a0++) {
            OrderModifier om = of.modifiers.get(a0);
            OrderModifier om2 = new OrderModifier();
            om2.copyFrom(om);
            om2.extraFill();
            om2.id = om.id;
            om2.revision = om.revision;
            line1.modifiers.add(om2);
        }
        for (int a1 = 0; a1 < of.portions.size(); a1++) {
            // Each portion is wrapped in a new TimestampedRef.
            TimestampedRef wr = new TimestampedRef(of.portions.get(a1));
            line1.portions.add(wr);
        }
        if (of.splitLines != null && of.splitLines.size() != 0) {
            if (line1.splitLines == null) {
                line1.splitLines = new OrderLineList(null, null);
            }
            for (int b = 0; b < of.splitLines.size(); b++) {
                // Split lines are added as the same objects, so the copy and the source share
                // them.
                line1.splitLines.add(of.splitLines.get(b));
            }
        }
        return line1;
    }

    /**
     * Linear search of archived orders, returning the first with an equal key, or null.
     */
    private Order findByKey(OrderKey key) {
        for (Order o : archivedOrders) {
            if (o.key.equals(key)) {
                return o;
            }
        }
        return null;
    }

    /**
     * Merges freshly loaded data for updateFrom's key into the live orders. The read lock is taken
     * only when updateFrom has a dbManager, and without one the allowed check is skipped, so
     * nothing is merged and every live order with the key is published as removed and dropped.
     * Returns true when that removal happened, otherwise whether any order was reinserted or
     * replaced from the database.
     */
    private boolean mergeOrders(Order updateFrom, Order otherOrder, boolean isNewOrder) {
        Log.debug(STRINGS[9]);
        final MainSettings s1 = getSettings();
        boolean readLocked = false;
        if (updateFrom.dbManager != null) {
            updateFrom.lockRead();
            readLocked = true;
        }
        // Stays true when the existing orders with this key have to be removed instead of merged
        boolean removeTargets = true;
        boolean anyNew = false;
        boolean removedAny = false;
        try {
            if (readLocked && isOrderAllowed(updateFrom, otherOrder, true)) {
                List<Order> sourceOrders = prepareOrders(updateFrom);
                // The read lock is released while each source order is locked and adjusted, and
                // taken again only to look up the targets.
                updateFrom.unlockRead();
                readLocked = false;
                for (Order o : sourceOrders) {
                    if (o.tryLockAndCheck(station.guid, s1.isTakeOutEnabled())) {
                        o.applyToLines(station.guid, s1.isTakeOutEnabled());
                    }
                    o.calcReadyTimes(getSettings(), getSettings().serviceSettings.timeMode);
                }
                updateFrom.lockRead();
                readLocked = true;
                final List<Order> targetOrders = findOrdersByKey(updateFrom.key);
                updateFrom.unlockRead();
                readLocked = false;

                if (sourceOrders.size() > 0) {
                    // Identical source and target sets mean nothing changed, so the method returns
                    // false before touching the live list.
                    if (targetOrders.size() != 0 && sameOrders(sourceOrders, targetOrders)) {
                        Log.debug(STRINGS[71]);
                        return false;
                    }
                    removeTargets = false;
                    for (int i = 0; i < targetOrders.size(); i++) {
                        final Order ext = targetOrders.get(i);
                        final Order fo = findOrder(sourceOrders, ext.key);
                        // A live order is dropped when no source has its key or that source is
                        // dropped.
                        boolean needRemove = fo == null || fo.isDroped
                            || (ext == null && !getSettings().takeOutSettings.allowPartial && fo.needsRecalc);
                        // removeOrder reports whether the list really held ext, so fromDatabase on
                        // the source records whether it replaced a live order.
                        needRemove = removeOrder(ext, needRemove);
                        if (fo != null) {
                            fo.fromDatabase = needRemove;
                            // The replacement inherits the old order's display number so it keeps
                            // its place on screen.
                            fo.rowIndex = ext.minDisplayNum;
                        } else {
                            for (int b = 0; b < ext.orderlines.size(); b++) {
                                OrderLine ol = ext.orderlines.get(b);
                                for (int b0 = 0; b0 < otherOrder.orderlines.size(); b0++) {
                                    OrderLine ol2 = otherOrder.orderlines.get(b0);
                                    if (ol2 != null && ol2.kdsState >= 0 && ol.id == ol2.id) {
                                        ol = new OrderLine(ol.getOrder(), ol2.savedTime, ol2, false);
                                    }
                                }
                            }
                            // Live orders with no source counterpart stay and are only
                            // republished.
                            publishOrder(ext, false);
                        }
                    }
                    for (int b = 0; b < sourceOrders.size(); b++) {
                        Order no = sourceOrders.get(b);
                        // A source is reinserted when it replaced a live order, partial orders are
                        // allowed or it needs no recalculation, and never when it is dropped.
                        if ((no.fromDatabase || getSettings().takeOutSettings.allowPartial || !no.needsRecalc) && !no.isDroped) {
                            reinsertOrder(no);
                            anyNew = true;
                            if (!isNewOrder) {
                                if (!no.fromDatabase) {
                                    Order o = updateFrom.getMainOrder();
                                    // Each event sounds once per station: the marker stored on the
                                    // root order's payments is checked first and added after
                                    // notifying. New-order alerts go only to orders that replaced
                                    // nothing, paid alerts only to replacements that are paid.
                                    if (o != null && !o.payments.containsItem(o, OrderExtra.Kind.sound_state,
                                        new ApiGUID[]{station.guid, getGuidForEvent(NotifyEvent.NEW_ORDER)}, null)) {
                                        notifyOnEvent(NotifyEvent.NEW_ORDER);
                                        o.payments.addItemDefaultFlags(o, 0, OrderExtra.Kind.sound_state,
                                            new ApiGUID[]{station.guid, getGuidForEvent(NotifyEvent.NEW_ORDER)}, null, true);
                                    }
                                } else if (no.isPaid) {
                                    Order o = updateFrom.getMainOrder();
                                    if (o != null && !o.payments.containsItem(o, OrderExtra.Kind.sound_state,
                                        new ApiGUID[]{station.guid, getGuidForEvent(NotifyEvent.ORDER_PAID)}, null)) {
                                        notifyOnEvent(NotifyEvent.ORDER_PAID);
                                        o.payments.addItemDefaultFlags(o, 0, OrderExtra.Kind.sound_state,
                                            new ApiGUID[]{station.guid, getGuidForEvent(NotifyEvent.ORDER_PAID)}, null, true);
                                    }
                                }
                            }
                        } else if (no.fromDatabase) {
                            anyNew = true;
                        } else if (getSettings().takeOutSettings.numberMode == SortEnums.NumberingScheme.BACK_GEN) {
                            updateState(no.visitNum);
                        }
                        // A replacement whose old row was shown (rowIndex >= 0) but whose new
                        // display number is -1 raises the deleted event once.
                        if (!isNewOrder && no.fromDatabase && no.rowIndex >= 0 && no.minDisplayNum == -1) {
                            Order o = updateFrom.getMainOrder();
                            if (o != null && !o.payments.containsItem(o, OrderExtra.Kind.sound_state,
                                new ApiGUID[]{station.guid, getGuidForEvent(NotifyEvent.ORDER_DELETED)}, null)) {
                                notifyOnEvent(NotifyEvent.ORDER_DELETED);
                                o.payments.addItemDefaultFlags(o, 0, OrderExtra.Kind.sound_state,
                                    new ApiGUID[]{station.guid, getGuidForEvent(NotifyEvent.ORDER_DELETED)}, null, true);
                            }
                        }
                        if (!isNewOrder) {
                            final Order mo = findOrder(targetOrders, no.key);
                            notifyExternalMessage(no, !no.fromDatabase ? no.isPaid : mo.isPaid);
                        }
                        publishOrder(no, false);
                    }
                }
            }
            // Still true when the order was not allowed, had no dbManager or produced no source
            // orders.
            if (removeTargets) {
                if (!readLocked && updateFrom.dbManager != null) {
                    updateFrom.lockRead();
                    readLocked = true;
                }
                final List<Order> targetOrders2 = findOrdersByKey(updateFrom.key);
                if (readLocked) {
                    updateFrom.unlockRead();
                    readLocked = false;
                }

                if (targetOrders2 != null && targetOrders2.size() > 0) {
                    for (int b = 0; b < targetOrders2.size(); b++) {
                        final Order o = targetOrders2.get(b);
                        publishOrder(o, true);
                        if (updateFrom.dbManager != null) {
                            notifyExternalMessage(updateFrom, !updateFrom.fromDatabase ? updateFrom.isPaid : o.isPaid);
                        }
                        Log.debug(STRINGS[7] + o.key.guid.toString() + STRINGS[50] + o.id);
                        removeOrder(o, true);
                    }
                    Log.info(STRINGS[30]);
                    removedAny = true;
                }
            }
        } catch (Throwable e) {
            // Any error releases a still-held read lock before rethrowing, so the caller never
            // inherits it.
            if (readLocked && updateFrom.isReadLocked()) {
                updateFrom.unlockRead();
            }
            Log.debug(STRINGS[56]);
            throw e;
        }
        if (readLocked && updateFrom.isReadLocked()) {
            updateFrom.unlockRead();
        }
        Log.debug(STRINGS[56]);
        if (removedAny) {
            return true;
        }
        Log.debug(STRINGS[11]);
        return anyNew;
    }

    /**
     * Runs every action group against the order, its lines, their modifiers, sublines and
     * sublines' modifiers. With onlyWithProp only groups with a timer are evaluated. Returns true
     * when any style record or the tag changed, and then bumps saveVersion once.
     */
    public boolean applyRules(Order o, boolean onlyWithProp) {
        final MainSettings s1 = getSettings();
        boolean modified = false;
        String tagAdded = "";
        boolean tagClean = false;
        for (ActionGroup gr : s1.menuCategories) {
            boolean soundAction = gr.hasSoundAction();
            boolean styleAction = gr.hasStyleAction();
            boolean stateAction = gr.hasStateAction();
            ActionEntry soundTrigger = gr.findSoundAction();
            // wasAdded gathers a match at any level and only decides the group's tag action.
            if (!onlyWithProp || gr.hasTimer()) {
                boolean ra = RuleMatcher.matches(ordersByKey, s1, gr, o, null, null);
                boolean wasAdded = false;
                wasAdded |= ra; // Запоминаем
                if (styleAction) {
                    modified |= o.recordChange(s1, ra, gr.guid, null, null);
                }
                boolean soundTriggered = false;
                // A group sounds at most once per pass: an order-level match suppresses line,
                // modifier and subline sounds. Repeats across calls are stopped by the sound_state
                // marker keyed by station and group.
                if (ra && soundAction) {
                    Order o2 = o.getMainOrder();
                    if (o2 != null) {
                        if (!o2.payments.containsItem(o2, OrderExtra.Kind.sound_state,
                            new ApiGUID[]{station.guid, gr.guid}, null)) {
                            sendEvent(s1.displaySettings.alertSound, soundTrigger.textFor(s1.displaySettings.alertSound));
                            o2.payments.addItemDefaultFlags(o2, 0, OrderExtra.Kind.sound_state,
                                new ApiGUID[]{station.guid, gr.guid}, null, true);
                        }
                    }
                    soundTriggered = true;
                }
                if (stateAction) {
                    int stateValue = 0;
                    // The state value comes from the first act_state entry, 0 when the group has
                    // none.
                    label1:
                    for (ActionEntry ae : gr.actions) {
                        if (ae.actionType.equals(AppSettingsEnums.ActionType.act_state)) {
                            stateValue = ae.sourceType.getValue();
                            break label1;
                        }
                    }
                    // An order-level match sends the whole order with that state. Otherwise only
                    // matching lines are sent, and nothing is saved when none match.
                    if (ra) {
                        OrderRequest b = o.createRequest(true);
                        b.state = stateValue;
                        b.userId = employeeIdent;
                        saveOrderChanges(b);
                    } else {
                        OrderRequest b = o.createRequest(false);
                        b.state = o.minDisplayNum;

                        for (OrderLine ol : o.orderlines) {
                            if (RuleMatcher.matches(ordersByKey, s1, gr, o, ol, null)) {
                                final ArrayList<OrderProduct> separeProds = new ArrayList<>();
                                for (OrderLine ol2 : ol.orderlines) {
                                    if (RuleMatcher.matches(ordersByKey, s1, gr, o, ol2, null)) {
                                        separeProds.add(new OrderProduct(ol2.guid, ol2.quantity));
                                    }
                                }
                                // A matching line goes in whole when every subline matches,
                                // otherwise only its matching sublines. A line with no sublines
                                // always goes in whole, since 0 == 0.
                                if (separeProds.size() == ol.orderlines.size()) {
                                    b.products.add(new OrderProduct(ol.guid, ol.quantity));
                                } else {
                                    b.products.addAll(separeProds);
                                }
                            }
                        }

                        b.userId = employeeIdent;
                        if (b.products.size() > 0) {
                            b.state = stateValue;
                            saveOrderChanges(b);
                        }
                    }
                }
                for (OrderLine l : o.orderlines) {
                    boolean lineSoundTriggered = false;
                    boolean la = RuleMatcher.matches(ordersByKey, s1, gr, o, l, null);
                    wasAdded |= la; // Запоминаем
                    if (styleAction) {
                        modified |= o.recordChange(s1, la, gr.guid, l, null);
                    }
                    Order or = o.getMainOrder();
                    // The pending check runs under the root order's read lock and the marker push
                    // under its write lock, and both are released in finally.
                    if (la && soundAction && !soundTriggered) {
                        if (or != null) {
                            or.lockRead();
                            boolean exists;
                            try {
                                exists = l.hasGuidUpdate(or, station.guid, gr.guid, OrderExtra.Kind.sound_state);
                            } finally {
                                or.unlockRead();
                            }
                            if (!exists) {
                                sendEvent(s1.displaySettings.alertSound, soundTrigger.textFor(s1.displaySettings.alertSound));
                                or.lockWrite();
                                try {
                                    l.pushGuidUpdate(o.getMainOrder(), station.guid, gr.guid, OrderExtra.Kind.sound_state);
                                } finally {
                                    or.unlockWrite();
                                }
                            }
                        }
                        lineSoundTriggered = true;
                    }
                    for (OrderModifier m : l.modifiers) {
                        boolean md = RuleMatcher.matches(ordersByKey, s1, gr, o, l, m);
                        wasAdded |= md; // Запоминаем
                        if (styleAction) {
                            modified |= o.recordChange(s1, md, gr.guid, l, m);
                        }
                        // A modifier sounds only when neither its order nor its line already
                        // sounded in this pass.
                        if (md && soundAction && !soundTriggered && !lineSoundTriggered && or != null) {
                            or.lockRead();
                            boolean showed;
                            try {
                                showed = l.hasGuidUpdate(or, station.guid, gr.guid, OrderExtra.Kind.sound_state);
                            } finally {
                                or.unlockRead();
                            }
                            if (!showed) {
                                sendEvent(s1.displaySettings.alertSound, soundTrigger.textFor(s1.displaySettings.alertSound));
                                or.lockWrite();
                                try {
                                    l.pushGuidUpdate(or, station.guid, gr.guid, OrderExtra.Kind.sound_state);
                                } finally {
                                    or.unlockWrite();
                                }
                            }
                        }
                    }
                    for (OrderLine l2 : l.orderlines) {
                        boolean subSoundTriggered = false;
                        boolean la2 = RuleMatcher.matches(ordersByKey, s1, gr, o, l2, null);
                        wasAdded |= la2; // Запоминаем
                        if (styleAction) {
                            modified |= o.recordChange(s1, la2, gr.guid, l2, null);
                        }
                        // A subline is suppressed only by an order-level sound, not by its parent
                        // line's sound.
                        if (la2 && soundAction && !soundTriggered) {
                            if (or != null) {
                                or.lockRead();
                                boolean shown;
                                try {
                                    shown = l2.hasGuidUpdate(or, station.guid, gr.guid, OrderExtra.Kind.sound_state);
                                } finally {
                                    or.unlockRead();
                                }
                                if (!shown) {
                                    sendEvent(s1.displaySettings.alertSound, soundTrigger.textFor(s1.displaySettings.alertSound));
                                    or.lockWrite();
                                    try {
                                        l2.pushGuidUpdate(or, station.guid, gr.guid, OrderExtra.Kind.sound_state);
                                    } finally {
                                        or.unlockWrite();
                                    }
                                }
                            }
                            subSoundTriggered = true;
                        }
                        for (OrderModifier m2 : l2.modifiers) {
                            boolean ma2 = RuleMatcher.matches(ordersByKey, s1, gr, o, l2, m2);
                            wasAdded |= ma2; // Запоминаем
                            if (styleAction) {
                                modified |= o.recordChange(s1, ma2, gr.guid, l2, m2);
                            }
                            if (ma2 && soundAction && !soundTriggered && !subSoundTriggered && or != null) {
                                or.lockRead();
                                boolean pended;
                                try {
                                    pended = l2.hasGuidUpdate(or, station.guid, gr.guid, OrderExtra.Kind.sound_state);
                                } finally {
                                    or.unlockRead();
                                }
                                if (!pended) {
                                    sendEvent(s1.displaySettings.alertSound, soundTrigger.textFor(s1.displaySettings.alertSound));
                                    or.lockWrite();
                                    try {
                                        l2.pushGuidUpdate(or, station.guid, gr.guid, OrderExtra.Kind.sound_state);
                                    } finally {
                                        or.unlockWrite();
                                    }
                                }
                            }
                        }
                    }
                }
                // A later group with a matched tag overwrites tagAdded. A non-matching group marks
                // the order for clearing only when it currently carries that group's tag.
                if (gr.hasTagAction()) {
                    ActionEntry ae = gr.findTagAction();
                    if (wasAdded) {
                        tagAdded = ae.label;
                    } else {
                        if (o.isState(ae.label)) {
                            tagClean = true;
                        }
                    }
                }
            }
        }
        // A matched tag takes precedence over clearing. Clearing also resets state from settings.
        if (!tagAdded.isEmpty()) { // Добавляем или нет тег.
            if (!o.isState(tagAdded)) {
                o.setState(tagAdded); // Добавляет.
                modified = true;
            }
        } else if (tagClean) { // Удаляем
            o.setState("");
            o.resolveState(s1);
            modified = true;
        }
        if (modified) {
            o.saveVersion++;
        }
        return modified;
    }


    /**
     * Decides which print alerts an order needs and records them as print_state marks on lines or
     * on the order's payments. It works in passes: zones that always print per line, zones that
     * always print per order, then per-line and per-order printing driven by menu categories. Any
     * exception is logged and swallowed, so a print failure never reaches the caller.
     */
    private void printOrder(Order order, boolean collecting) {
        String[] guard = ApiGUID.getStrings();
        try {
            MainSettings settings = getSettings();
            // Without item groups there is no zone to print to.
            if (settings.itemGroups == null || settings.itemGroups.size() == 0) {
                return;
            }

            // printing is only needed when a zone prints unconditionally or a menu category has a print action
            boolean orderHasRules = false;
            Iterator<ZoneSettings> groups = settings.itemGroups.iterator();
            while (groups.hasNext()) {
                ZoneSettings group = groups.next();
                if (group.locked && AppSettingsEnums.CategoryType.none.equals(group.category)) {
                    orderHasRules = true;
                    if (guard == null) {
                        break;
                    }
                }
                if (guard != null) {
                    break;
                }
            }

            // Categories are scanned only when no always-printing zone was found.
            if (!orderHasRules) {
                Iterator<ActionGroup> categories = settings.menuCategories.iterator();
                do {
                    if (!categories.hasNext()) {
                        break;
                    }
                    if (categories.next().actions.hasType(AppSettingsEnums.ActionType.act_print)) {
                        orderHasRules = true;
                        if (guard == null) {
                            break;
                        }
                    }
                } while (guard == null);
            }

            if (!orderHasRules) {
                return;
            }

            // The in-memory order supplies status codes and is the lock object for every mark
            // below.
            Order memOrder = order.getMainOrder();
            groups = getSettings().itemGroups.iterator();

            boolean needLine = false;
            boolean needOrder = false;
            boolean usePay = false;
            boolean useNewval = false;
            ActionGroup selectedCategory = null;
            ZoneSettings selectedZonePrint = null;

            // find out which kinds of printing the zones ask for
            while (groups.hasNext()) {
                ZoneSettings group = groups.next();
                check:
                {
                    if (group.locked && group.kind != null) {
                        if (AppSettingsEnums.CategoryType.none.equals(group.category)) {
                            // newOrder zones only apply while the order is still new.
                            if (group.kind == CollectingState.newOrder && !order.isNew() && guard == null) {
                                continue;
                            }
                            // A dish-status zone asks for per-line printing; any other status asks
                            // for one print of the whole order.
                            if (group.status == AppSettingsEnums.StatusType.dish) {
                                if (guard == null) {
                                    needLine = true;
                                    break check;
                                }
                                needLine = true;
                            }
                            if (guard == null) {
                                needOrder = true;
                                break check;
                            }
                            needOrder = true;
                        }
                        // A byCondition zone prints through menu categories that have an act_print
                        // entry whose sourceName is the zone title. The last matching entry wins.
                        // A dish-status zone prints per line (usePay) and skips the per-order
                        // flag; otherwise it prints per order (useNewval).
                        if (AppSettingsEnums.CategoryType.byCondition.equals(group.category)) {
                            Iterator<ActionGroup> categories = settings.menuCategories.iterator();
                            do {
                                if (!categories.hasNext()) {
                                    break;
                                }
                                ActionGroup ag = categories.next();
                                if (ag.actions.hasType(AppSettingsEnums.ActionType.act_print)) {
                                    Iterator<ActionEntry> entries = ag.actions.iterator();
                                    do {
                                        if (!entries.hasNext()) {
                                            break;
                                        }
                                        ActionEntry entry = entries.next();
                                        if (entry.actionType.equals(AppSettingsEnums.ActionType.act_print) && group.title.equals(entry.sourceName)) {
                                            if (group.status == AppSettingsEnums.StatusType.dish) {
                                                if (guard == null) {
                                                    selectedCategory = ag;
                                                    selectedZonePrint = group;
                                                    usePay = true;
                                                    continue;
                                                }
                                                usePay = true;
                                            }
                                            selectedCategory = ag;
                                            selectedZonePrint = group;
                                            useNewval = true;
                                        }
                                    } while (guard == null);
                                }
                            } while (guard == null);
                        }
                    }
                }
                if (guard != null) {
                    break;
                }
            }

            if (needLine) {
                Iterator<OrderLine> lines = order.orderlines.iterator();
                do {
                    if (!lines.hasNext()) {
                        break;
                    }
                    OrderLine item1 = lines.next();
                    // For a group line, each child is printed against its own status code and the
                    // group itself is skipped.
                    if (item1.hasSubLines()) {
                        for (OrderLine dish : item1.orderlines) {
                            int minState = dish.pendingStatus(settings, memOrder,
                                    settings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_collecting));
                            for (ZoneSettings itemx : getSettings().itemGroups
                                    .select(item -> item.status == AppSettingsEnums.StatusType.dish
                                            && item.category == AppSettingsEnums.CategoryType.none)) {
                                if (itemx.locked && itemx.kind != null) {
                                    if (itemx.kind == CollectingState.newOrder && !order.isNew() && guard == null) {
                                        continue;
                                    }
                                    // A zone fires only when its kind code equals the line's
                                    // current status code.
                                    if (itemx.kind.getValue() == minState) {
                                        // Skips a line sitting at the order's minimum display
                                        // state when order-level printing is also due.
                                        if (needOrder && getSettings().itemGroups
                                                .select(item -> item.status == AppSettingsEnums.StatusType.dish && item.category == null)
                                                .size() > 0 && order.minDisplayNum == minState && guard == null) {
                                            continue;
                                        }
                                        // Each mark is pushed only once per zone, checked by
                                        // checkLineInOrder, and only after the print succeeded.
                                        if (!checkLineInOrder(order, dish, itemx, null, null) && printOrder(order, dish, itemx, collecting)) {
                                            // The mark is written under the memOrder write lock.
                                            // The finally block releases the lock even if
                                            // pushShowed throws.
                                            memOrder.lockWrite();
                                            try {
                                                dish.pushGuidUpdate(order.getMainOrder(), station.guid, itemx.guid, OrderExtra.Kind.print_state);
                                            } finally {
                                                memOrder.unlockWrite();
                                            }
                                        }
                                    }
                                }
                                if (guard != null) {
                                    break;
                                }
                            }
                            if (guard != null) {
                                break;
                            }
                        }
                        if (guard == null) {
                            continue;
                        }
                    }

                    // Status code with collecting taken into account only when that feature code
                    // is enabled.
                    int minState = item1.pendingStatus(settings, memOrder,
                            settings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_collecting));
                    for (ZoneSettings itemx : getSettings().itemGroups
                            .select(item -> item.status == AppSettingsEnums.StatusType.dish
                                    && item.category == AppSettingsEnums.CategoryType.none)) {
                        if (itemx.locked && itemx.kind != null && itemx.kind.getValue() == minState) {
                            if (itemx.kind == CollectingState.newOrder && !order.isNew() && guard == null
                                    || needOrder && getSettings().itemGroups
                                    .select(item -> item.status == AppSettingsEnums.StatusType.dish
                                            && item.category == AppSettingsEnums.CategoryType.none).size() > 0
                                    && order.minDisplayNum == minState && guard == null) {
                                continue;
                            }
                            if (!checkLineInOrder(order, item1, itemx, null, null) && printOrder(order, item1, itemx, collecting)) {
                                memOrder.lockWrite();
                                try {
                                    item1.pushGuidUpdate(order.getMainOrder(), station.guid, itemx.guid, OrderExtra.Kind.print_state);
                                } finally {
                                    memOrder.unlockWrite();
                                }
                            }
                        }
                        if (guard != null) {
                            break;
                        }
                    }
                } while (guard == null);
            }

            if (needOrder) {
                int minState = order.getMinStatus(settings, memOrder,
                        settings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_collecting));
                for (ZoneSettings itemx : getSettings().itemGroups
                        .select(item -> item.status == AppSettingsEnums.StatusType.order
                                && item.category == AppSettingsEnums.CategoryType.none)) {
                    if (itemx.locked && itemx.kind != null && itemx.kind.getValue() == minState) {
                        if (itemx.kind == CollectingState.newOrder && !order.isNew() && guard == null) {
                            continue;
                        }
                        ApiGUID[] data;
                        int[] sub;
                        // The print key depends on split mode. byDish and byPackage include the
                        // order key, the classification modes add the classification as a
                        // sub-value, and the default keys only on station and zone.
                        switch (settings.takeOutSettings.mode) {
                            case byDish:
                            case byPackage:
                                data = new ApiGUID[]{station.guid, itemx.guid, order.key.guid};
                                sub = null;
                                break;
                            case byPackageAndClassification:
                                data = new ApiGUID[]{station.guid, itemx.guid, order.key.guid};
                                sub = new int[]{order.getFirstStreamIdent()};
                                break;
                            case byClassification:
                                data = new ApiGUID[]{station.guid, itemx.guid};
                                sub = new int[]{order.getFirstStreamIdent()};
                                break;
                            default:
                                data = new ApiGUID[]{station.guid, itemx.guid};
                                sub = null;
                                break;
                        }
                        if (!checkLineInOrder(order, null, itemx, data, sub) && printOrder(order, null, itemx, collecting)) {
                            memOrder.payments.addItemDefaultFlags(memOrder, 0, OrderExtra.Kind.print_state, data, sub, true);
                        }
                    }
                    if (guard != null) {
                        break;
                    }
                }
            }

            if (usePay && selectedCategory != null && selectedZonePrint != null) {
                Iterator<OrderLine> lines = order.orderlines.iterator();
                do {
                    if (!lines.hasNext()) {
                        break;
                    }
                    OrderLine item = lines.next();
                    if (item.hasSubLines()) {
                        for (OrderLine ols : item.orderlines) {
                            if (RuleMatcher.matches(ordersByKey, settings, selectedCategory, order, ols, null)
                                    && !checkLineInOrder(order, ols, selectedZonePrint, null, null)
                                    && printOrder(order, ols, selectedZonePrint, collecting)) {
                                memOrder.lockWrite();
                                try {
                                    ols.pushGuidUpdate(order.getMainOrder(), station.guid, selectedZonePrint.guid, OrderExtra.Kind.print_state);
                                } finally {
                                    memOrder.unlockWrite();
                                }
                            }
                            if (guard != null) {
                                break;
                            }
                        }
                        if (guard == null) {
                            continue;
                        }
                    }
                    if (RuleMatcher.matches(ordersByKey, settings, selectedCategory, order, item, null)
                            && !checkLineInOrder(order, item, selectedZonePrint, null, null)
                            && printOrder(order, item, selectedZonePrint, collecting)) {
                        memOrder.lockWrite();
                        try {
                            item.pushGuidUpdate(order.getMainOrder(), station.guid, selectedZonePrint.guid, OrderExtra.Kind.print_state);
                        } finally {
                            memOrder.unlockWrite();
                        }
                    }
                } while (guard == null);
            }

            if (useNewval && selectedCategory != null && selectedZonePrint != null
                    && RuleMatcher.matches(ordersByKey, settings, selectedCategory, order, null, null)) {
                // Sub-value defaults to {1}; only the classification modes replace it with the
                // order's classification.
                int[] data = {1};
                ApiGUID[] sub;
                switch (settings.takeOutSettings.mode) {
                    case byDish:
                    case byPackage:
                        sub = new ApiGUID[]{station.guid, selectedZonePrint.guid, order.key.guid};
                        break;
                    case byPackageAndClassification:
                        sub = new ApiGUID[]{station.guid, selectedZonePrint.guid, order.key.guid};
                        data = new int[]{order.getFirstStreamIdent()};
                        break;
                    case byClassification:
                        sub = new ApiGUID[]{station.guid, selectedZonePrint.guid};
                        data = new int[]{order.getFirstStreamIdent()};
                        break;
                    default:
                        sub = new ApiGUID[]{station.guid, selectedZonePrint.guid};
                        break;
                }
                if (!checkLineInOrder(order, null, selectedZonePrint, sub, data) && printOrder(order, null, selectedZonePrint, collecting)) {
                    memOrder.payments.addItemDefaultFlags(memOrder, 0, OrderExtra.Kind.print_state, sub, data, true);
                }
            }
        } catch (Exception e) {
            // STRINGS[8] is the log message.
            Log.error(STRINGS[8], e);
        }
    }

    /**
     * Splits the order's visible, filter-matching top-level lines into sub-orders according to
     * takeOutSettings.mode. It numbers and keys each new sub-order, copies matching children,
     * and returns only the sub-orders isOrderAllowed accepts. An order with no matching lines
     * yields an empty list.
     */
    private List<Order> splitOrder(Order order) {
        String[] guard = ApiGUID.getStrings();
        List<Order> splitOrders = new ArrayList<>();
        MainSettings cs = getSettings();

        for (int i = 0; i < order.orderlines.size(); i++) {
            OrderLine line = order.orderlines.get(i);
            // With showMode savedOnly, unsaved lines are left out.
            if (line.isVisibleFor(getSettings(), cs.showOrderSettings.showMode != AppSettingsEnums.ShowMode.savedOnly,
                    cs.takeOutSettings.showDrafts, cs.takeOutSettings.syncMode) || guard != null) {
                line.updateStation();
                // Slot and guid filters are applied per line only when their scope is dish.
                if (line.matchesFilter(cs, settings, station.guid) &&
                        (cs.showOrderSettings.slotScope != AppSettingsEnums.ApplyScope.dish || line.checkZones(cs, flags, station.guid, getSlotId())) &&
                        (cs.showOrderSettings.filterScope != AppSettingsEnums.ApplyScope.dish || line.shouldPrint(cs, settings.guids))) {
                    OrderLine newLine = copyLine(line);
                    // Existing sub-order to reuse. It stays null for byDish, so every line there
                    // gets its own sub-order.
                    Order preDestOrder = null;
                    if (cs.takeOutSettings.mode != AppSettingsEnums.TakeOutMode.byDish) {
                        // every sub-order is checked, so the last matching one is taken
                        for (int i_d = 0; i_d < splitOrders.size(); i_d++) {
                            Order cancelOrder2 = splitOrders.get(i_d);
                            // Matching rule per mode. byPackage compares the line's sessionGuid
                            // with the sub-order key. byClassification compares streamIdent with
                            // the sub-order's first line. byPackageAndClassification requires
                            // both. The default reuses a sub-order only when exactly one exists,
                            // so all lines end up in a single order.
                            switch (cs.takeOutSettings.mode) {
                                case byPackage:
                                    if (!newLine.sessionGuid.equals(cancelOrder2.key.guid)) {
                                        break;
                                    }
                                    preDestOrder = cancelOrder2;
                                    if (guard == null) {
                                        break;
                                    }
                                case byClassification:
                                    if (cancelOrder2.orderlines.size() <= 0
                                            || cancelOrder2.orderlines.get(0).streamIdent != newLine.streamIdent) {
                                        break;
                                    }
                                    preDestOrder = cancelOrder2;
                                    if (guard == null) {
                                        break;
                                    }
                                case byPackageAndClassification:
                                    if (cancelOrder2.orderlines.size() <= 0
                                            || cancelOrder2.orderlines.get(0).streamIdent != newLine.streamIdent
                                            || !CommonHelper.objEquals(cancelOrder2.orderlines.get(0).sessionGuid, newLine.sessionGuid)) {
                                        break;
                                    }
                                    preDestOrder = cancelOrder2;
                                    if (guard == null) {
                                        break;
                                    }
                                default:
                                    if (splitOrders.size() == 1) {
                                        preDestOrder = splitOrders.get(0);
                                    }
                            }

                            if (guard != null) {
                                break;
                            }
                        }
                    }

                    boolean created = false;
                    Order destOrder;
                    if (preDestOrder != null) {
                        destOrder = preDestOrder;
                    } else {
                        // No matching sub-order: start a new one from a copy of the parent and
                        // keep it in the result.
                        destOrder = copyOrder(order);
                        splitOrders.add(destOrder);
                        created = true;
                    }
                    newLine.setOrder(destOrder);
                    destOrder.orderlines.addLine(newLine);

                    // Key of a new sub-order: the line guid for byDish, the line's sessionGuid for
                    // byPackage, and the parent's key otherwise. The split modes record the parent
                    // key in extraGUID.
                    if (created) {
                        switch (cs.takeOutSettings.mode) {
                            case byDish:
                                destOrder.key.guid = new ApiGUID(newLine.guid);
                                destOrder.extraGUID = new ApiGUID(order.key.guid);
                                if (guard == null) {
                                    break;
                                }
                            case byPackage:
                                destOrder.key.guid = new ApiGUID(newLine.sessionGuid);
                                destOrder.extraGUID = new ApiGUID(order.key.guid);
                                if (guard == null) {
                                    break;
                                }
                            case byPackageAndClassification:
                                destOrder.extraGUID = new ApiGUID(order.key.guid);
                                if (guard == null) {
                                    break;
                                }
                            case byClassification:
                                destOrder.extraGUID = new ApiGUID(order.key.guid);
                                if (guard == null) {
                                    break;
                                }
                            default:
                                destOrder.key.guid = new ApiGUID(order.key.guid);
                        }

                        // A sub-order that matches an order already held keeps that order's visit
                        // number, save version and, when its own key is null, its key. Only the
                        // 2C/3C number modes renumber it. The switches below run only when no
                        // existing order matches.
                        numbering:
                        {
                            Order oldOrder = findExisting(destOrder);
                            if (oldOrder != null) {
                                destOrder.visitNum = oldOrder.visitNum;
                                destOrder.saveVersion = oldOrder.saveVersion;
                                if (destOrder.key.guid == null) {
                                    destOrder.key.guid = new ApiGUID(oldOrder.key.guid);
                                }
                                // For the four split modes, a cancelled line keeps the extraGUID
                                // set above instead of the existing order's.
                                if (cs.takeOutSettings.mode != AppSettingsEnums.TakeOutMode.byDish
                                        && cs.takeOutSettings.mode != AppSettingsEnums.TakeOutMode.byPackage
                                        && cs.takeOutSettings.mode != AppSettingsEnums.TakeOutMode.byClassification
                                        && cs.takeOutSettings.mode != AppSettingsEnums.TakeOutMode.byPackageAndClassification
                                        || !newLine.cancelled) {
                                    destOrder.extraGUID = ApiGUID.createFrom(oldOrder.extraGUID);
                                }
                                if (!CommonHelper.arrayContains(cs.takeOutSettings.numberMode,
                                        SortEnums.NumberingScheme.BACK_GEN_2C, SortEnums.NumberingScheme.BACK_GEN_3C)) {
                                    break numbering;
                                }
                                destOrder.assignNumber(cs.takeOutSettings.numberMode, cs.takeOutSettings.mode);
                                if (guard == null) {
                                    break numbering;
                                }
                            }

                            // First-time numbering. SEQ_NUM takes the parent's sequence number,
                            // 2C/3C derive the number, and the other modes draw from the pool only
                            // while visitNum is still 0.
                            switch (cs.takeOutSettings.numberMode) {
                                case SEQ_NUM:
                                    destOrder.visitNum = order.orderSeqNum;
                                    if (guard == null) {
                                        break;
                                    }
                                case BACK_GEN:
                                    destOrder.visitNum = destOrder.visitNum == 0 ? currentState.take() : destOrder.visitNum;
                                    if (guard == null) {
                                        break;
                                    }
                                case BACK_GEN_2C:
                                case BACK_GEN_3C:
                                    destOrder.assignNumber(cs.takeOutSettings.numberMode, cs.takeOutSettings.mode);
                                    if (guard == null) {
                                        break;
                                    }
                                default:
                                    destOrder.visitNum = destOrder.visitNum == 0 ? currentState.take() : destOrder.visitNum;
                            }

                            // After numbering, the classification modes get a fresh key, byPackage
                            // and byDish keep the key set above, and other modes fall back to the
                            // parent order's key.
                            switch (cs.takeOutSettings.mode) {
                                case byPackage:
                                    if (guard == null) {
                                        break;
                                    }
                                case byClassification:
                                    destOrder.key.guid = new ApiGUID();
                                    if (guard == null) {
                                        break;
                                    }
                                case byPackageAndClassification:
                                    destOrder.key.guid = new ApiGUID();
                                    if (guard == null) {
                                        break;
                                    }
                                case byDish:
                                    if (guard == null) {
                                        break;
                                    }
                                default:
                                    destOrder.key.guid = new ApiGUID(order.key.guid);
                            }
                        }
                    }

                    int i_d;
                    boolean hasLines = false;
                    // Children are copied only when they pass the same visibility and filters as
                    // top-level lines. hasLines becomes true whenever the source line has any
                    // children at all, matching or not.
                    for (i_d = 0; i_d < line.orderlines.size(); i_d++) {
                        OrderLine oline = line.orderlines.get(i_d);
                        if ((oline.isVisibleFor(getSettings(), cs.showOrderSettings.showMode != AppSettingsEnums.ShowMode.savedOnly,
                                cs.takeOutSettings.showDrafts, cs.takeOutSettings.syncMode) || guard != null)
                                && oline.matchesFilter(cs, settings, station.guid)
                                && (cs.showOrderSettings.slotScope != AppSettingsEnums.ApplyScope.dish || oline.checkZones(cs, flags, station.guid, getSlotId()))
                                && (cs.showOrderSettings.filterScope != AppSettingsEnums.ApplyScope.dish || oline.shouldPrint(cs, settings.guids))) {
                            OrderLine newLine2 = copyLine(oline);
                            newLine2.setOrder(destOrder);
                            newLine.orderlines.addLine(newLine2);
                        }
                        hasLines = true;
                        if (guard != null) {
                            break;
                        }
                    }

                    if (hasLines) {
                        adjust:
                        {
                            // a group left without children is dropped
                            if (newLine.orderlines.size() == 0) {
                                destOrder.orderlines.removeLine(newLine);
                                if (guard == null) {
                                    break adjust;
                                }
                            }
                            // only part of the children was taken: recalculate state and portions from them
                            if (newLine.orderlines.size() != line.orderlines.size()) {
                                // The new state is the lowest kdsState among the kept children; -1
                                // marks "none seen yet". The group always has children here,
                                // because an empty group was removed above.
                                i_d = -1;
                                for (OrderLine ii : newLine.orderlines) {
                                    if (ii.kdsState < i_d || i_d == -1) {
                                        i_d = ii.kdsState;
                                    }
                                    if (guard != null) {
                                        break;
                                    }
                                }
                                newLine.kdsState = i_d;
                                int qty = newLine.getQuantityFor(cs.isFastFood());
                                if (qty > 0) {
                                    // For each collecting state from 1 up to taken, the group's
                                    // portion count is the smallest over its non-removed children
                                    // of childCount * groupQty / childQty. Example: group quantity
                                    // 2, child quantity 4 with 2 portions in a state gives 2 * 2 /
                                    // 4 = 1. Integer division rounds down, and once any child
                                    // yields 0 the rest are not checked.
                                    for (i_d = 1; i_d <= CollectingState.taken.getValue(); i_d++) {
                                        int min = -1;

                                        for (OrderLine ii : newLine.orderlines) {
                                            if (!ii.isRemoved(cs)) {
                                                int ql = ii.getQuantityFor(cs.isFastFood());
                                                int val = ii.portions.sumCountByState(i_d) * qty / ql;
                                                if (min == -1 || val < min) {
                                                    min = val;
                                                }
                                                if (min == 0 && guard == null) {
                                                    break;
                                                }
                                            }
                                            if (guard != null) {
                                                break;
                                            }
                                        }

                                        // Only a positive count is stored. An existing portion
                                        // record for the state is overwritten; otherwise a new one
                                        // is added for this station and slot.
                                        if (min > 0) {
                                            TimestampedRef ref = newLine.portions.findMatching(i_d, null);
                                            if (ref == null) {
                                                ref = new TimestampedRef(i_d, min, station.guid, getSlotId());
                                                newLine.portions.add(ref);
                                                if (guard != null) {
                                                    ref.count = min;
                                                }
                                            } else {
                                                ref.count = min;
                                            }
                                        }
                                        if (guard != null) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (guard != null) {
                break;
            }
        }

        // Under byDish and byPackage, a sub-order whose first line is cancelled has its key
        // incremented, so its key is not the one the uncancelled sub-order would use.
        for (Order ii : splitOrders) {
            OrderLine fstLine;
            // A sub-order can be empty after a childless group was removed. get(0) then throws,
            // and the exception is treated as "no first line".
            try {
                fstLine = ii.orderlines.get(0);
            } catch (Exception ex) {
                fstLine = null;
            }
            if (fstLine != null && fstLine.cancelled &&
                    (cs.takeOutSettings.mode == AppSettingsEnums.TakeOutMode.byDish ||
                            cs.takeOutSettings.mode == AppSettingsEnums.TakeOutMode.byPackage)) {
                ii.key.guid.increment();
            }
            if (guard != null) {
                break;
            }
        }

        // Rejected sub-orders are removed through the iterator, so the list can be changed while
        // it is walked.
        Iterator<Order> splitOrder = splitOrders.iterator();
        while (splitOrder.hasNext()) {
            if (!isOrderAllowed(splitOrder.next(), order, false)) {
                splitOrder.remove();
            }
            if (guard != null) {
                break;
            }
        }

        return splitOrders;
    }


    /**
     * Runs under the read lock and stops early once terminated. Orders with a negative
     * minDisplayNum are skipped.
     */
    private boolean processOrders() {
        boolean result = false;

        lockRead();
        try {
            if (orders != null) {
                for (Order order : orders) {
                    if (terminated) break;
                    try {
                        if (order.minDisplayNum < 0)
                            continue;

                        boolean r = order.isReadyToServe(getSettings());
                        if (r) {
                            order.saveVersion++;
                            result = true;
                        }
                        if (applyRules(order, true))
                            result = true;

                        if (result)
                            cache.addOrder(order);
                    } catch (Exception e) {
                        // a failing order must not stop the pass
                    }
                }
            }
        } finally {
            // Released in finally, so a break or exception never leaves the read lock held.
            unlockRead();
        }
        return result;
    }


    public CategoryList loadOrders() {

        int[] limitedCategories = {};

        // Only with limitToLayout are the layout's selected ids passed. Otherwise the id array is
        // empty.
        if (getSettings().serviceSettings.limitToLayout) {
            limitedCategories = Ints.toArray(getSettings().layoutSettings.selectedIds);
        }

        CategoryList list = DbManager.dbManager.loadMenuTreeFiltered(limitedCategories);

        list.forEach(category -> category.applySettings(getSettings().serviceSettings));

        return list;

    }

    /**
     * Resolves a negative (automatic) target state, or checks that an explicit one is editable
     * here. On success it writes the state into action and returns null. On any error code, action
     * is left unchanged. An explicit state must lie within editable.length.
     */
    private AppErrorCodes assignState(MainSettings settings, Order order, OrderRequest req, OrderAction action) {

        int state = action.getTargetState();

        if (state < 0) {
            int minState = 3;

            // The lowest state among the requested non-removed lines. One unknown guid fails the
            // whole request. If every requested line is removed, state stays negative and ends at
            // 0.
            if (req.products.size() > 0) {
                for (int i = 0; i < req.products.size(); i++) {
                    OrderLine found = order.findLine(new ApiGUID(req.products.get(i).guid));
                    if (found == null) return AppErrorCodes.ERR_SESSION_STATE_CAN_NOT_BE_SETTED;

                    if (!found.isRemoved(settings)) {
                        int st = found.kdsState;
                        if (settings.secretCodes.contains(EAppSettingsSecretCodes.feature_collecting) &&
                                found.collecting &&
                                settings.serviceSettings.collectingStates.get(CollectingState.collecting)) {
                            // A collecting line counts as state 3 when the collecting feature and
                            // its state flag are both on.
                            st = 3;
                        }
                        if (state < 0 || st < state)
                            state = st;
                    }
                }

                minState = state;
            } else if (settings.secretCodes.contains(EAppSettingsSecretCodes.feature_collecting) &&
                    order.allSessionsDone &&
                    order.minDisplayNum <= 3
                    && settings.serviceSettings.collectingStates.get(CollectingState.collecting)
            ) {// to collecting station
                // An order whose sessions are all done, shown at state 3 or lower, goes to the
                // collecting state 3.
                minState = 3;
            } else {
                minState = state;

                for (int j = 0; j < order.orderlines.size(); j++) {
                    var found = order.orderlines.get(j);


                    if (!found.isRemoved(settings) && (minState < 0 || found.kdsState < minState))
                        minState = found.kdsState;
                }
            }
            // Picks the first editable state above the lowest one. Example: minState 1 with
            // editable {t,f,t,t} gives 2, and with nothing editable above it, 1. No non-removed
            // line at all gives state 0.
            if (minState >= 0) {
                state = minState;

                // first editable state after the lowest one, else the lowest one itself
                for (int i = minState + 1; i < editable.length; i++) {
                    if (editable[i]) {
                        state = i;
                        break;
                    }
                }
            } else
                state = 0;
        } else if (!editable[state]) {
            return AppErrorCodes.ERR_SESSION_STATE_CAN_NOT_BE_SETTED;
        }

        // Every affected line must pass checkLines for the chosen state, otherwise another station
        // set it.
        if (req.products.size() > 0) {
            for (int i = 0; i < req.products.size(); i++) {
                OrderLine found = order.findLine(new ApiGUID(req.products.get(i).guid));
                if (!checkLines(found, state)) return AppErrorCodes.ERR_SESSION_STATE_SETTED_BY_OTHER_STATION;
            }
        } else {
            for (int i = 0; i < order.orderlines.size(); i++) {
                var found = order.orderlines.get(i);
                if (!checkLines(found, state)) return AppErrorCodes.ERR_SESSION_STATE_SETTED_BY_OTHER_STATION;
            }
        }
        action.setTargetState(state);
        return null;
    }

    /**
     * Removes the order from both the list and the map first, so the re-sort never sees it twice.
     * Readiness, rules and lines are recomputed before reinsertion so its position uses the
     * current values.
     */
    public void reinsertOrder(Order order) {
        Log.debug(STRINGS[34]);


        MainSettings settings = getSettings();
        orders.remove(order);
        ordersByKey.remove(order.key);

        order.isReadyToServe(settings);
        applyRules(order, false);
        order.prepareLines(settings);

        {
            // With short queues the order is appended and the whole list re-sorted. Otherwise
            // addOrder places it.
            if (settings.secretCodes.contains(EAppSettingsSecretCodes.feature_short_queues)) {
                orders.add(order);
                orders.sortByUnits(settings.taxSettings.getSortMode());
            } else {
                orders.addOrder(order, settings);
            }
        }

        // The map and the list hold the same instance again before the cache is told.
        ordersByKey.put(order.key, order);
        cache.addOrder(order);

        Log.debug(STRINGS[82]);
    }


    /**
     * Moves quantity units of a line, its sub-lines and its linked lines to targetState for this
     * station. Each portion change is persisted at once, bumping dataVersion of the line and its
     * order. flag.changed records any change. The result gathers the addCachedState callbacks.
     */
    private ArrayList<RKCachedState> distributeQuantity(
            Order order,
            Order parent,
            OrderLine line,
            int sessionCode,
            int targetState,
            OrderRequest req,
            int quantity,
            boolean noMod,
            MainSettings settings,
            int eventFlags,
            int collectingState,
            Flag flag
    ) {

        Log.debug(STRINGS[37] + targetState);

        // 0 means the whole line quantity; a line whose quantity is also 0 does nothing.
        if (quantity == 0) quantity = line.quantity;

        ArrayList<RKCachedState> callbacks = new ArrayList<>();

        if (quantity == 0) return callbacks;

        OrderLineList splitLines = line.splitLines;

        // A line without splits is handled as its own single split. An empty but non-null list on
        // the line gets the line added to it.
        if (splitLines == null) splitLines = new OrderLineList(null, null);

        if (splitLines.size() == 0) splitLines.add(line);


        order.visitNum = parent.visitNum;

        // distribute the share of the sub-lines first
        if (!noMod && !line.isRemoved(settings)) {
            for (int i = 0; i < line.orderlines.size(); i++) {
                var mod = line.orderlines.get(i);
                int modQuantity = mod.getQuantityFor(settings.isFastFood());
                double f = ((double) quantity) / line.getQuantityFor(settings.isFastFood());
                if (f > 1.0) f = 1.0;
                boolean skip = false;
                // Only on automatic requests with a real target, a non-removed sub-line already at
                // or past the target is left out.
                if (req.state < 0 && targetState >= 0
                        && !mod.isRemoved(settings)
                        && mod.portions.stateWhoseSumMatches(modQuantity) >= targetState) skip = true;

                if (!skip) {
                    var r = distributeQuantity(order, parent, mod, sessionCode, targetState, req, (int) (f * modQuantity), true, settings, eventFlags, collectingState, flag);
                    if (r.size() > 0)
                        callbacks.addAll(r);
                }
            }
        }
        // A removed line is not moved between states. This station instead grows or creates its
        // kind -1 portion.
        if (line.isRemoved(settings)) {
            for (var l : splitLines) {
                if (quantity == 0) break;

                var found = l.findLatestLine(order, noMod);

                if (found == null) continue;

                Log.debug(STRINGS[78] + found.guid);
                Log.debug(STRINGS[13]);
                Log.debug(STRINGS[27] + noMod);


                // Capped by what remains for this station and by the quantity still to distribute.
                int constQuantity = found.remainingQuantity(settings, this.station.guid);

                if (constQuantity > quantity) constQuantity = quantity;

                // A copy, so a restart decided for one split does not change req for the others.
                OrderRequest modReq = req.copy();

                if (constQuantity > 0) {
                    // A removed portion may restart when some state from the target to the last
                    // collecting index is editable, or when the target is the default state. A
                    // restart is marked by state -1.
                    if (modReq.state != -1 && found.isRemoved(settings)) {
                        boolean canRestart = false;

                        for (int i = targetState; i <= CollectingState.getMaxCode(); i++) {
                            if (this.editable[i]) {
                                canRestart = true;
                                break;
                            }
                        }

                        if (!canRestart && settings.showOrderSettings.defaultState.getValue() == targetState) {
                            canRestart = true;
                        }

                        if (canRestart) modReq.state = -1;
                    }

                    if (modReq.state == -1 || modReq.state == -100 || l.isRemoved(settings)) {

                        int delta = found.getDelta(settings.isFastFood());

                        if (constQuantity > delta) constQuantity = delta;


                        if (constQuantity == 0) continue;

                        boolean wasSaved = false;


                        // extend the reservation this station already holds
                        for (int i = 0; i < found.portions.size(); i++) {
                            var state = found.portions.get(i);

                            if (CommonHelper.objEquals(state.guid, this.station.guid) && state.kind == -1) {
                                // A reservation already equal to the old quantity needs no further
                                // change.
                                if (state.count == found.getOldQuantityFor(settings.isFastFood())) {
                                    wasSaved = true;
                                    break;
                                }

                                // The reservation never exceeds delta. Example: delta 5, count 3,
                                // constQuantity 4 gives 2.
                                if (state.count + constQuantity > delta) {
                                    constQuantity = delta - state.count;
                                }

                                if (constQuantity <= 0) {
                                    wasSaved = true;
                                    break;
                                }

                                quantity -= constQuantity;


                                state.count += constQuantity;
                                recordLineEvent(found.ownerOrder, found, state, eventFlags);
                                flag.changed = true;

                                Log.debug(STRINGS[14]);

                                DbManager.dbManager.saveOrderLineStation(state, found.id, false);


                                found.dataVersion++;
                                DbManager.dbManager.updateOrderLine(found.ownerOrder.id, found, false);
                                found.ownerOrder.dataVersion++;
                                DbManager.dbManager.updateOrder(found.ownerOrder, false);


                                wasSaved = true;


                                break;
                            }
                        }

                        // This station holds no reservation yet, so a new portion gets a fresh
                        // serial from References.nextId. saveOrderLineStation gets true for new
                        // portions and false for existing ones.
                        if (!wasSaved) {


                            TimestampedRef newState = new TimestampedRef();

                            newState.serial = References.nextId.incrementAndGet();
                            quantity -= constQuantity;
                            newState.count = constQuantity;

                            newState.statusFlags = this.getSlotId();
                            newState.guid = new ApiGUID(this.station.guid);
                            newState.createdAt = LocalDateTime.now();
                            newState.kind = -1;


                            found.dataVersion++;
                            found.portions.add(newState);


                            recordLineEvent(found.ownerOrder, found, newState, eventFlags);

                            Log.debug(STRINGS[45]);

                            DbManager.dbManager.saveOrderLineStation(newState, found.id, true);
                            DbManager.dbManager.updateOrderLine(found.ownerOrder.id, found, false);
                            found.ownerOrder.dataVersion++;
                            DbManager.dbManager.updateOrder(found.ownerOrder, false);

                            flag.changed = true;
                        }
                        if (!noMod && found.sourceGuid != null) {
                            if (constQuantity > 0) {
                                var linked = parent.findLine(found.sourceGuid);
                                if (linked == null) linked = found.ownerOrder.findLine(found.sourceGuid);

                                if (linked != null) {
                                    var r = distributeQuantity(order, parent, linked, -1, sessionCode, modReq, constQuantity, true, settings, eventFlags, collectingState, flag);
                                    if (r.size() > 0)
                                        callbacks.addAll(r);
                                }
                            }
                        }

                    }
                }
            }
        } else {

            // The line is above the target, so quantity moves downward.
            if (line.kdsState > targetState) {
                // the line is past the target state: take its portions back down to it
                for (var l : splitLines) {
                    if (quantity == 0) break;

                    if (!line.isRemoved(settings)) {
                        if (l.isRemoved(settings))
                            continue;
                    }

                    var found = l.findLatestLine(order, noMod);

                    if (found == null) continue;

                    Log.debug(STRINGS[57] + found.guid);
                    Log.debug(STRINGS[65] + noMod);

                    int fullQuantity = found.getQuantityFor(settings.isFastFood());
                    boolean skipCollecting = found.collecting
                            && !settings.secretCodes.contains(EAppSettingsSecretCodes.feature_collecting);
                    // kept is the line quantity not held at the highest state, and only the rest
                    // can go back down. Example: quantity 4 with 3 at the highest state gives kept
                    // 1 and available 3. If the whole quantity sits at a highest state above
                    // kdsState, the walk below does not run and the line is skipped.
                    int state = found.portions.maxStateBelow(Integer.MAX_VALUE, skipCollecting);
                    int stateQuantity = found.portions.sumCountByState(state);
                    int kept;
                    if (state != line.kdsState) {
                        kept = fullQuantity - stateQuantity;
                    } else {
                        kept = 0;
                    }

                    while (state > line.kdsState && stateQuantity < fullQuantity) {
                        int rest = fullQuantity - stateQuantity;
                        if (rest > kept) kept = rest;
                        state = found.portions.maxStateBelow(state, skipCollecting);
                    }

                    if (state == line.kdsState) {
                        int moved = found.portions.sumCountByState(state);
                        int available = fullQuantity - kept;

                        if (available <= 0) continue;

                        if (moved > available) moved = available;

                        if (moved > quantity) moved = quantity;

                        if (moved == 0) continue;

                        boolean changed = false;
                        int next;
                        // remove the moved quantity from every state above the target one
                        for (; state > targetState; state = next) {
                            Iterator<TimestampedRef> iterator = found.portions.iterator();
                            int rest = moved;
                            while (iterator.hasNext() && rest != 0) {
                                TimestampedRef portion = iterator.next();
                                // Only this station's portions or unowned ones (null guid) are
                                // taken.
                                if ((CommonHelper.objEquals(portion.guid, this.station.guid) || portion.guid == null)
                                        && portion.kind == state) {
                                    if (portion.count > rest) {
                                        portion.count -= rest;
                                        found.dataVersion++;
                                        DbManager.dbManager.updateOrderLine(found.ownerOrder.id, found, false);
                                        found.ownerOrder.dataVersion++;
                                        DbManager.dbManager.updateOrder(found.ownerOrder, false);
                                        changed = true;
                                        rest = 0;
                                    } else {
                                        rest -= portion.count;
                                        DbManager.dbManager.deleteOrderLineStation(portion.serial);
                                        iterator.remove();
                                        found.dataVersion++;
                                        DbManager.dbManager.updateOrderLine(found.ownerOrder.id, found, false);
                                        found.ownerOrder.dataVersion++;
                                        DbManager.dbManager.updateOrder(found.ownerOrder, false);
                                        changed = true;
                                    }
                                }
                            }

                            // When this station's portions at a state hold less than moved, moved
                            // shrinks, so lower states and the new target portion carry only what
                            // was really taken off.
                            if (rest > 0) moved -= rest;

                            next = found.portions.maxStateBelow(state, skipCollecting);
                            // stateBelow returning the same state means there is none lower.
                            if (state == next) {
                                break;
                            }
                        }

                        // A portion at the target is created only when the walk stopped above it,
                        // and never for target 0. Quantity dropped to state 0 is left with no
                        // portion at all.
                        if (state != targetState && targetState != 0) {
                            TimestampedRef newState = new TimestampedRef();
                            newState.count = moved;
                            flag.changed = true;
                            newState.serial = References.nextId.incrementAndGet();
                            newState.kind = targetState;
                            newState.createdAt = LocalDateTime.now();
                            newState.guid = this.station.guid;
                            newState.statusFlags = this.getSlotId();

                            found.portions.add(newState);

                            addCachedState(settings, found.ownerOrder, targetState, callbacks, found, newState, eventFlags, true, collectingState, null);

                            DbManager.dbManager.saveOrderLineStation(newState, found.id, true);
                            found.dataVersion++;
                            DbManager.dbManager.updateOrderLine(found.ownerOrder.id, found, false);
                            found.ownerOrder.dataVersion++;
                            DbManager.dbManager.updateOrder(found.ownerOrder, false);
                            changed = true;
                        }

                        quantity -= moved;

                        if (changed) {
                            flag.changed = true;
                            // kdsState is recomputed from the portions after any change.
                            int newKdsState = found.portions.stateWhoseSumMatches(found.quantity);
                            if (found.kdsState != newKdsState) {
                                found.kdsState = newKdsState;
                                found.dataVersion++;
                                DbManager.dbManager.updateOrderLine(found.ownerOrder.id, found, false);
                                found.ownerOrder.dataVersion++;
                                DbManager.dbManager.updateOrder(found.ownerOrder, false);
                            }
                        }

                        if (!noMod && found.sourceGuid != null && moved > 0) {
                            var linked = found.ownerOrder.findLine(found.sourceGuid);
                            if (linked != null) {
                                var r = distributeQuantity(order, parent, linked, sessionCode, targetState, req, moved, true, settings, eventFlags, collectingState, flag);
                                if (r != null)
                                    callbacks.addAll(r);
                            }
                        }
                    }
                }
            } else {
                // move portions of the line up to the target state
                Log.debug(STRINGS[28] + line.kdsState);


                // A line already at the target moves nothing.
                if (line.kdsState == targetState) quantity = 0;

                for (var l : splitLines) {
                    if (quantity == 0) break;

                    if (!line.isRemoved(settings)) {
                        if (l.isRemoved(settings))
                            continue;
                    }

                    var found = l.findLatestLine(order, noMod);

                    if (found == null) continue;


                    Log.debug(STRINGS[23] + found.guid);
                    Log.debug(STRINGS[65] + noMod);


                    int delta;

                    if (found.hasSubLines()) {
                        // a line with sub-lines follows the least advanced sub-line
                        int qWait = -1;

                        for (int i = 0; i < found.orderlines.size(); i++) {
                            var mod = found.orderlines.get(i);

                            if (mod.isRemoved(settings)) continue;

                            boolean hasDelta;

                            // delta is the smallest quantity across non-removed sub-lines, taken
                            // at the target state. A sub-line with nothing there counts the
                            // portions above it. A sub-line with neither stops the whole line at
                            // 0.
                            int groupQ = mod.portions.sumCountByState(targetState);

                            if (groupQ > 0) {
                                if (qWait < 0 || groupQ < qWait)
                                    qWait = groupQ;
                                hasDelta = true;
                            } else {
                                hasDelta = false;
                            }

                            if (!hasDelta) {
                                int portionCount = -1;
                                for (int j = 0; j < mod.portions.size(); j++) {
                                    var portion = mod.portions.get(j);
                                    // Collecting portions (kind 3) are ignored while the
                                    // collecting feature is off.
                                    if (mod.collecting
                                            && !settings.secretCodes.contains(EAppSettingsSecretCodes.feature_collecting)
                                            && portion.kind == 3)
                                        continue;

                                    if (portion.kind <= targetState)
                                        continue;

                                    if (qWait <= 0 || portion.count > portionCount) {
                                        portionCount = portion.count;
                                    }
                                }
                                if (portionCount >= 0) {
                                    if (qWait < 0 || portionCount < qWait)
                                        qWait = portionCount;
                                    hasDelta = true;
                                }
                            }

                            if (!hasDelta) {
                                qWait = 0;
                                break;
                            }
                        }

                        if (qWait < 0) qWait = 0;

                        delta = qWait;
                    } else {
                        // A plain line moves what is not yet at the target. Example: 5 in all with
                        // 2 there gives 3.
                        int doneQuantity = found.portions.sumCountByState(targetState);

                        int fullDelta = found.getQuantityFor(settings.isFastFood());

                        delta = fullDelta - doneQuantity;

                        if (delta <= 0) continue;
                    }


                    if (delta > quantity) delta = quantity;

                    if (delta <= 0) continue;

                    boolean saved = false;


                    quantity -= delta;

                    // Merges into this station's existing portion at the target and refreshes its
                    // createdAt, otherwise adds a new portion.
                    for (int i = 0; i < found.portions.size(); i++) {
                        var state = found.portions.get(i);

                        if (CommonHelper.objEquals(state.guid, this.station.guid) && state.kind == targetState) {
                            flag.changed = true;
                            state.count += delta;
                            state.createdAt = LocalDateTime.now();

                            addCachedState(settings, found.ownerOrder, targetState, callbacks, found, state, eventFlags, false, collectingState, null);

                            DbManager.dbManager.saveOrderLineStation(state, found.id, false);
                            found.dataVersion++;
                            DbManager.dbManager.updateOrderLine(found.ownerOrder.id, found, false);
                            found.ownerOrder.dataVersion++;
                            DbManager.dbManager.updateOrder(found.ownerOrder, false);

                            saved = true;
                            break;
                        }
                    }


                    if (!saved) {
                        TimestampedRef newState = new TimestampedRef();
                        newState.count = delta;
                        flag.changed = true;

                        newState.serial = References.nextId.incrementAndGet();

                        newState.kind = targetState;
                        newState.createdAt = LocalDateTime.now();
                        newState.guid = this.station.guid;
                        newState.statusFlags = this.getSlotId();

                        found.portions.add(newState);


                        addCachedState(settings, found.ownerOrder, targetState, callbacks, found, newState, eventFlags, true, collectingState, null);

                        DbManager.dbManager.saveOrderLineStation(newState, found.id, true);
                        found.dataVersion++;

                        DbManager.dbManager.updateOrderLine(found.ownerOrder.id, found, false);
                        found.ownerOrder.dataVersion++;
                        DbManager.dbManager.updateOrder(found.ownerOrder, false);
                    }

                    // The linked line follows with the same quantity.
                    if (!noMod && found.sourceGuid != null) {
                        if (found.sourceGuid != null) {
                            var linked = found.ownerOrder.findLine(found.sourceGuid);
                            if (linked != null) {
                                var r = distributeQuantity(order, parent, linked, sessionCode, targetState, req, delta, true, settings, eventFlags, collectingState, flag);
                                if (r != null)
                                    callbacks.addAll(r);
                            }
                        }
                    }

                }
            }
        }
        return callbacks;
    }


    public AppErrorCodes parkOrder(ApiGUID guid, int park_id, String park_num) {
        boolean result = false;
        String[] strs = ApiGUID.getStrings();
        if ((guid == null) || (park_id <= 0)) {
            return AppErrorCodes.ERR_OPERATION_NO_CHANGES;
        }
        // park_num must not be null. An empty value is treated as "0", which unparks.
        if (park_num.isEmpty()) {
            park_num = "0";
        }

        // Первоначальное определение заказа
        OrderKey k2 = new OrderKey();
        k2.guid = new ApiGUID(guid);
        // The session's own lookup may return an order that only points to the real one through
        // extraGUID. The real order is then read from References.orders.
        Order o1 = getOrder(k2);

        if (o1 == null) {
            return AppErrorCodes.ERR_SESSION_OBJECT_NOT_FOUND;
        }

        // Получение настоящего заказа
        if (o1.extraGUID != null) {
            k2.guid = o1.extraGUID;
        }

        o1 = References.orders.get(k2);

        if (o1 == null) {
            return AppErrorCodes.ERR_SESSION_OBJECT_NOT_FOUND;
        }


        // Everything up to unlockWrite runs under the order's write lock. The finally block below
        // releases it on every exit path.
        o1.lockWrite();
        try {
            o1.dbManager.startUpdateOrder();
            // Snapshot of the version before the update. The finally block and the reload check
            // below compare against it to decide whether the order changed.
            int dataVersion = o1.dataVersion;
            try {
                // A non-numeric park_num throws here and is handled by the catch, so the call
                // returns ERR_OPERATION_NO_CHANGES. Any value that parses to zero, such as "0" or
                // "00", unparks the order.
                if (Integer.valueOf(park_num) == 0) {
                    // Заказ разпаркован
                    o1.park_num = null;
                } else
                    o1.park_num = park_num;

                o1.park_date = LocalDateTime.now();
                o1.dataVersion += 1;
                // Запись данных
                o1.dbManager.updateOrder(o1, false);

                // Обновлние в очереди для всех станций
                int seq = References.nextSeq.incrementAndGet(); // Sequence number

                ArrayList<RKCachedState> cachedStateArrayList = new ArrayList<RKCachedState>();
                for (OrderLine ol : o1.orderlines) {
                    if (!ol.isRemoved(getSettings())) {

                        // Пытаемся получить состояния для текущей станции
                        TimestampedRef tr = ol.portions.findByStateAndGuid(ol.kdsState, station.guid);

                        // This station has no state for the line yet. One is built from the line's
                        // own data, with serial -1 and this session's slot.
                        if (tr == null) {
                            // Состояния нет - создаём его по данным позиции
                            tr = new TimestampedRef();
                            tr.serial = -1;
                            tr.count = ol.quantity;
                            tr.statusFlags = getSlotId();
                            tr.guid = new ApiGUID(station.guid);
                            tr.createdAt = ol.savedTime;
                            tr.kind = ol.kdsState;
                        }

                        // The label depends on whether the order is now parked or unparked.
                        String label = o1.park_num == null ? STRINGS[75] : STRINGS[52];

                        addCachedState(getSettings(), o1, ol.kdsState, cachedStateArrayList, ol, tr, seq, false,
                               employeeIdent, label);
                    }
                    if (strs != null) break;
                }

                // Дополнение в кеш для всех станций
                if (cachedStateArrayList.size() > 0) {
                    // States are saved to the database before they are handed to the feedback
                    // workers.
                    saveCachedStates(o1.dbManager, cachedStateArrayList);
                    for (RKCachedState state : cachedStateArrayList) {
                        feedbackWorkers.queue.offer(state);
                        if (strs != null) break;
                    }
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.error(e.getMessage());
            } finally {
                // При ошибке версия возвращается назад
                if (!result) {
                    o1.dataVersion--;
                }
                // The minimum display data is recomputed only when the version ends up different
                // from the snapshot.
                if (o1.dataVersion != dataVersion) {
                    o1.updateStatus(getSettings());
                }
                o1.dbManager.finishUpdateOrder();
            }

            // Для перечитывания заказа из базы данных
            if (dataVersion != o1.dataVersion) {
                // Штатый шлюз для перезагрузки заказов
                dispatcher.pendingKeys.offer(o1.key.getCopy());
            }

        } finally {
            o1.unlockWrite();
        }

        if (!result) {
            return AppErrorCodes.ERR_OPERATION_NO_CHANGES;
        }

        // Null means success; every failure returns an error code.
        return null;
    }

    /**
     * A null or removed line counts as free. A live line must itself be free, and each removed
     * child line must be free too.
     */
    private boolean checkLines(OrderLine ol, int seq) {
        String[] strs = ApiGUID.getStrings();
        if (ol == null) {
            return true;
        }
        if (!ol.isRemoved(getSettings())) {
            if (!isLineFree(ol, seq)) return false;
        } else return true;
        int i = 0;
        while (i < ol.orderlines.size()) {
            OrderLine o = ol.orderlines.get(i);
            if ((o.isRemoved(getSettings()) && !isLineFree(o, seq))) {
                return false;
            }
            i++;
            if (strs != null) break;
        }
        return true;
    }

    public void sendState() {
        String[] strs = STRINGS;
        Log.debug(strs[36] + guid.toString() + strs[74] + station.name + ":" + getSlotId());
        CommandEnvelope k1 = new CommandEnvelope();
        k1.command = strs[77];
        k1.time = References.getCurrentTimeSeconds();
        sendMessage(false, null, k1);
        Log.debug(strs[69] + guid.toString() + strs[74] + station.name + ":" + getSlotId());
    }

    /**
     * Returns null when the state may be set. It may remove products from request.products as a
     * side effect, and it returns an error once none are left.
     */
    private AppErrorCodes checkSessionState(MainSettings settings, Order o1, OrderRequest request) {
        boolean result = true;
        String[] strs = ApiGUID.getStrings();
        switch (settings.serviceSettings.stateMode) {
            case paidOnly:
                // Проверка состояния - является ли заказ оплаченным
                if (!o1.isPaid) {
                    // Проверяем наличие позиций
                    if (request.products.size() > 0) {
                        // Проверяем, все ли позиции охвачены
                        o1.lockRead();
                        try {
                            for (int i = 0; i < request.products.size(); i++) {
                                OrderProduct orpp = request.products.get(i);
                                OrderLine ol = o1.findLine(new ApiGUID(orpp.guid));
                                // For an unpaid order in paidOnly mode, every requested product
                                // must map to a removed line. A single miss switches to filtering.
                                if (ol == null || !ol.isRemoved(settings)) {
                                    result = false;
                                    break;
                                }
                                if (strs != null) break;
                            }
                            // Убираем неподходящие позиции из запроса
                            if (!result) {
                                Iterator<OrderProduct> i = request.products.iterator();
                                while (i.hasNext()) {
                                    OrderProduct orpp = i.next();
                                    OrderLine ol = o1.findLine(new ApiGUID(orpp.guid));
                                    if (ol == null || !ol.isRemoved(settings)) {
                                        i.remove();
                                    }
                                    if (strs != null) break;
                                }
                                if (request.products.size() == 0) {
                                    return AppErrorCodes.ERR_SESSION_STATE_CAN_NOT_BE_SETTED;
                                }
                            }
                        } finally {
                            o1.unlockRead();
                        }
                    } else if (o1.minDisplayNum >= 0) {
                        return AppErrorCodes.ERR_SESSION_STATE_CAN_NOT_BE_SETTED;
                    }
                }
                break;
            case savedOnly:
                // Проверка состояния - является ли позиция сохранённой
                if (request.products.size() > 0) {
                    o1.lockRead();
                    try {
                        // Оплаченный заказ дальше не проверяется
                        if (o1.isPaid) break;
                        // Проверяем, все ли позиции указаны
                        for (int i = 0; i < request.products.size(); i++) {
                            OrderProduct orpp = request.products.get(i);
                            OrderLine ol = o1.findLine(new ApiGUID(orpp.guid));
                            // In savedOnly mode a product passes if its line is saved or removed;
                            // an unknown guid fails.
                            if (ol == null || (!ol.isSaved && !ol.isRemoved(settings))) {
                                result = false;
                                break;
                            }
                            if (strs != null) break;
                        }
                        // Убираем неподходящие позиции из запроса
                        if (!result) {
                            Iterator<OrderProduct> i = request.products.iterator();
                            while (i.hasNext()) {
                                OrderProduct orpp = i.next();
                                OrderLine ol = o1.findLine(new ApiGUID(orpp.guid));
                                if (ol == null || (!ol.isSaved && !ol.isRemoved(settings))) {
                                    i.remove();
                                }
                                if (strs != null) break;
                            }
                            if (request.products.size() == 0) {
                                return AppErrorCodes.ERR_SESSION_STATE_CAN_NOT_BE_SETTED;
                            }
                        }
                    } finally {
                        o1.unlockRead();
                    }
                } else {
                    // Нужна хотя бы одна сохранённая или подходящая позиция
                    boolean hasSavedLine = false;
                    o1.lockRead();
                    try {
                        for (int i = 0; i < o1.orderlines.size(); i++) {
                            OrderLine ol = o1.orderlines.get(i);
                            if (ol.isSaved || ol.isRemoved(settings)) {
                                hasSavedLine = true;
                                break;
                            }
                            if (strs != null) break;
                        }
                        if (!hasSavedLine) {
                            return AppErrorCodes.ERR_SESSION_STATE_CAN_NOT_BE_SETTED;
                        }
                    } finally {
                        o1.unlockRead();
                    }
                }
                break;
            default:
                break;
        }

        return null;
    }

    public String getStateJson() {
        String[] strs = ApiGUID.getStrings();
        if (isRunning()) {
            try {
                int i = 0;
                // Bounded wait while the session is running. It waits at most maxOrders * 1000 ms
                // in 50 ms steps; for example, maxOrders 3 gives at most 60 sleeps, or 3000 ms. An
                // interrupt only ends the wait early.
                while (i < maxOrders * 1000) {
                    i += 50;
                    if (isRunning() || strs != null) {
                        sleep(50);
                    } else break;
                    if (strs != null) break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        lockRead();
        try {
            SessionState state = new SessionState();
            boolean b = false;
            try {
                // Any exception while reading the flag falls back to the non-simple payload.
                b = station.simpleMode;
            } catch (Exception ignored) {
            }
            if (b) {
                state.data = orders;
                Log.info(station.name + STRINGS[33] + orders.size());
            } else {
                Log.info(station.name + STRINGS[33] + orders.size());
                OrdersPayload msg = new OrdersPayload();
                state.data = msg;
                msg.orders = orders;
                msg.additionals.hasMessage = false;
                msg.additionals.message = "";
                if (MessageHelper.getInstance().hasMessage()) {
                    IncomeMessage m = MessageHelper.getInstance().getMessage();
                    msg.additionals.hasMessage = true;
                    msg.additionals.message = m.getMessage();
                    msg.additionals.styles = m.styles;
                }
            }
            // Serialization happens under the read lock, so orders cannot change while the JSON is
            // built.
            return gson.toJson(state);
        } finally {
            unlockRead();
        }
    }

    private boolean isLineFree(OrderLine ol, int seq) {
        String[] strs = ApiGUID.getStrings();
        int i = 0;
        while (i < ol.portions.size()) {
            TimestampedRef tr = ol.portions.get(i);

            // Состояние выше запрошенного
            if (tr.kind > seq) {
                // Проверка, что станция не совпадает ни с нашей, ни пустой, либо слот не совпадает
                if (!CommonHelper.objEquals(tr.guid, station.guid) && tr.guid != null || tr.statusFlags != getSlotId()) {
                    // Исключение для состояния 3 у собираемой позиции
                    if (tr.kind != 3 || !ol.collecting) {
                        return false;
                    }
                }
            }
            i++;
            if (strs != null) break;
        }
        return true;
    }

    /**
     * When reset is true, reset() runs under the read lock before the payload is built.
     */
    public String getFullStateJson(boolean reset) {
        String[] strs = ApiGUID.getStrings();
        Log.debug("[" + station.name + STRINGS[10]);
        if (isRunning()) {
            Log.debug("[" + station.name + STRINGS[51]);
            try {
                int i = 0;
                while (i < maxOrders * 1000) {
                    i += 50;
                    if (isRunning() && strs == null) {
                        sleep(50);
                    } else break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.debug("[" + station.name + STRINGS[73]);
        }
        lockRead();
        String result;
        try {
            Log.debug("[" + station.name + STRINGS[53]);

            if (reset) {
                reset();
            }

            SessionState state = new SessionState();
            Log.debug("[" + station.name + STRINGS[67]);
            Log.info(station.name + STRINGS[21]);
            boolean b = false;
            try {
                b = station.simpleMode;
            } catch (Exception ignored) {
            }
            if (b) {
                state.data = cache.getFreshOrders();
                Log.info(station.name + STRINGS[31] + ((OrderList) state.data).size());
            } else {
                FullStatePayload msg = new FullStatePayload();
                state.data = msg;
                Log.debug("[" + station.name + STRINGS[38]);
                msg.orders = cache.getFreshOrders();
                Log.info(station.name + STRINGS[33] + msg.orders.size());
                // The full sort order is sent only when the cache reports a changed sort.
                if (cache.dirty) {
                    msg.sortList = orders.getOrderGuids();
                }
                msg.removedList = cache.getGuids();
                Log.debug(station.name + STRINGS[68] + msg.removedList.length);
                msg.additionals.hasMessage = false;
                msg.additionals.message = "";
                if (MessageHelper.getInstance().hasMessage()) {
                    IncomeMessage m = MessageHelper.getInstance().getMessage();
                    msg.additionals.hasMessage = true;
                    msg.additionals.message = m.getMessage();
                    msg.additionals.styles = m.styles;
                }
            }
            result = gson.toJson(state);

            // The cache moves to its next generation only after the JSON is built. The next call
            // then reports only changes made since this one.
            cache.nextGeneration();
        } finally {
            unlockRead();
        }
        Log.debug("[" + station.name + STRINGS[70]);
        return result;
    }

    // Заказы, на это сеансе, состояние которых указывают в настройках
    public int rankFor(AppSettingsEnums.SettingCategory count, AppSettingsEnums.SettingType type) {
        // A null or byNone category always counts zero. byTimeTotal then takes precedence over
        // every other category.
        if (count == null || count == AppSettingsEnums.SettingCategory.byNone) return 0;
        switch (type) {
            case byTimeTotal:
                return countItems(getSettings());
            default:
                switch (count) {
                    case byPackage:
                        return countPendingItems();
                    case byClassification:
                        return countOrderEntries();
                    case byPackageAndClassification:
                        return countItems();
                    case byLine:
                        return countOpenItems();
                    default:
                        return countActiveOrders();
                }
        }
    }

    // Определяет, требуется ли включить заказ исходя из его состояния
    public boolean isOrderAllowed(Order o, Order o2, boolean getAll) {
        MainSettings settings = getSettings();

        // Filters run from cheapest to most specific, and the first failing one rejects the order.
        if (o.isExpired()) return false;

        // Предварительная проверка оплаты по заказу
        if (!o.passesPaidCheck(settings.showOrderSettings.paymentFilter == AppSettingsEnums.OrderPaymentFilter.payedOnly))
            return false;

        // Unpaid orders are excluded from the take-out check only under the savedOnly payment
        // filter.
        boolean includeUnpaid = settings.showOrderSettings.paymentFilter != AppSettingsEnums.OrderPaymentFilter.savedOnly;

        if (!o.hasLineVisibleFor(getSettings(), includeUnpaid,
                settings.takeOutSettings.showDrafts, getAll ? settings.takeOutSettings.syncMode : AppSettingsEnums.TimingMode.always)) {
            return false;
        }

        if (!o.matchesUnitFilter(settings.layoutSettings.idFilterMode, this.settings.firstIds)) return false;
        if (!o.matchesTypeFilter(settings.layoutSettings.orderTypeFilterMode, this.settings.thirdIds)) return false;
        if (!o.matchesCategoryFilter(settings.layoutSettings.orderCategoryFilterMode, this.settings.fourthIds)) return false;
        if (!o.matchesWaiterFilter(settings.layoutSettings.employeeFilterMode, this.settings.fifthIds)) return false;


        // Проверка заказа по настройкам
        if (!o.passesPaidFilter(settings)) {
            return false;
        }

        // Проверка позиций для станции - по всему заказу или по текущему
        if (settings.showOrderSettings.lineScope == AppSettingsEnums.ApplyScope.wholeOrder) {
            if (!o2.hasVisibleLines(settings, this.settings, station.guid, getSlotId(), getAll)) {
                return false;
            }
        } else {
            if (!o.hasVisibleLines(settings, this.settings, station.guid, getSlotId(), getAll)) {
                return false;
            }
        }

        // Проверка флагов позиций
        if (settings.showOrderSettings.flagScope == AppSettingsEnums.ApplyScope.wholeOrder) {
            return o2.hasPrintableLines(settings, this.settings, flags, station.guid, getSlotId(), getAll);
        } else {
            return o.hasPrintableLines(settings, this.settings, flags, station.guid, getSlotId(), getAll);
        }
    }

    public AppErrorCodes unparkOrders() {
        String[] strs = ApiGUID.getStrings();
        MainSettings settings = getSettings(); // Настройки
        GroupList orderRecords = new GroupList();
        orderRecords.addAll(DbManager.dbManager.loadSequencesByIds(station.id, settings.version));
        // Без функции сборки активные записи не учитываются
        if (!getSettings().secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_collecting) ||
                !getSettings().serviceSettings.collectingStates.get(CollectingState.collecting)) {
            Iterator<OrderRecord> i = orderRecords.iterator();
            while (i.hasNext()) {
                OrderRecord record = i.next();
                if (record.active) i.remove();
                if (strs != null) break;
            }
        }

        // An empty list cannot be unparked. A list already set elsewhere is reported as owned by
        // another station.
        if (orderRecords.size() == 0) return AppErrorCodes.ERR_SESSION_STATE_CAN_NOT_BE_SETTED;
        if (!orderRecords.isUnset()) return AppErrorCodes.ERR_SESSION_STATE_SETTED_BY_OTHER_STATION;
        // Делим на группы
        GroupList currentOrder = orderRecords.filterByGroup(orderRecords.getGroupId());
        GroupList parkedOrders = orderRecords.filterByGroup(orderRecords.findOtherGroupId(orderRecords.get(0).kind));

        Order order = null;

        // The matching order is found by scanning for the id of the first current record. If none
        // matches, the call returns null, the same value as success.
        for (Order o : References.orders.values()) {
            if (currentOrder.size() > 0 && o.id == currentOrder.get(0).kind) {
                order = References.orders.get(o.key);
                break;
            }
        }

        if (order == null) return null;

        try {
            // This only logs when the order is already locked; lockWrite still blocks until the
            // lock is free.
            if (order.isReadLocked() || order.isWriteLocked()) {
                Log.error(STRINGS[2]);
            }
            order.lockWrite();
            order.dbManager.startUpdateOrder();

            for (OrderRecord co : currentOrder) {
                OrderRecord po = (parkedOrders.findEntry(co.kind, co.code));
                // The last parked record supplies the park number and date.
                OrderRecord high = (parkedOrders.size() > 0 ? parkedOrders.get(parkedOrders.size() - 1) : null);

                updateParkedLines(order.orderlines, co, po, order.dbManager);

                if (high != null && !StringUtils.stringEquals(order.park_num, high.label) &&
                        !CommonHelper.timesEqual(order.park_date, high.timestamp)) {
                    // Установка значений парковки
                    order.park_num = high.label;
                    order.park_date = high.timestamp;
                } else {
                    // With no parked records left but park data still on the order, the remaining
                    // sequences for this kind and group are reloaded. The first one is taken, or
                    // both fields are cleared.
                    if (high == null && (order.park_num != null || order.park_date != null)) {
                        // Найти aктивный
                        GroupList parkedOrderList = new GroupList();
                        parkedOrderList.addAll(DbManager.dbManager.loadSequences(station.id, settings.version, co.kind, co.groupId));

                        if (parkedOrderList.size() > 0) {
                            order.park_num = (parkedOrderList.get(0).label);
                            order.park_date = (parkedOrderList.get(0).timestamp);
                        } else {
                            order.park_num = (null);
                            order.park_date = (null);
                        }
                    }
                }
                if (strs != null) break;
            }

            order.dataVersion += 1;
            order.updateStatus(settings);
            order.dbManager.updateOrder(order, false);
            order.dbManager.finishUpdateOrder();
            dispatcher.pendingKeys.offer(order.key.getCopy());
            return null;
        } finally {
            order.unlockWrite();
        }
    }

    /**
     * Walks the lines depth-first. The first line whose id equals cs.code at a given level is
     * updated, and scanning of that level stops there.
     */
    private void updateParkedLines(ArrayList<OrderLine> orderLines, OrderRecord cs, OrderRecord ps, DbManager dbManager) {
        String[] strs = ApiGUID.getStrings();
        for (OrderLine ol : orderLines) {
            if (cs.code == ol.id) {
                if (cs.matchesCore(ps) && !cs.isIdentical(ps)) {
                    // Последнее состояние позиции
                    TimestampedRef ref = ol.portions.get(ol.portions.size() - 1);
                    boolean needReset;

                    if (ps != null) {
                        if (cs.active) {
                            ol.collecting = false;
                            dbManager.updateOrderLine(cs.kind, ol, false);
                        } else ol.kdsState = ps.length;

                        // A zero sequence means the parked state is dropped: all station states
                        // for the line are reset and deleted below.
                        needReset = cs.sequence == 0;

                        if (!needReset) {
                            ol.kdsState = ol.getMinStatus();
                            // Otherwise the line falls back to its minimum status, and the last
                            // portion takes the parked limit.
                            if (ref != null) ref.count = ps.limit;
                        }
                    } else {
                        // Полное удаление признаков
                        ol.portions.removeLast();

                        if (cs.active) {
                            ol.collecting = false;
                            dbManager.updateOrderLine(cs.kind, ol, false);
                        } else if (ol.collecting) {
                            ol.kdsState = ol.portions.lastState();
                        } else {
                            ol.kdsState = ol.portions.lastActiveState();
                        }

                        dbManager.deleteOrderLineStation(cs.owner); // Сброс состояния для всех станций
                        needReset = false;
                    }

                    ol.dataVersion++;

                    if (needReset) {
                        ol.portions.removeLast();
                        dbManager.deleteOrderLineStation(cs.owner); // Сброс состояния для всех станций
                    } else if (ref != null) {
                        // Сохранение состояния для станции
                        dbManager.saveOrderLineStation(ref, ol.id, false);
                    }
                }

                // The order stream is deleted for the matched line even when the records did not
                // call for a state change.
                dbManager.deleteOrderStream(cs.attempts);

                return;
            }

            if (ol.orderlines.size() > 0) {
                updateParkedLines(ol.orderlines, cs, ps, dbManager);
            }

            if (strs != null) {
                break;
            }
        }
    }


    private boolean checkLineInOrder(Order order, OrderLine line, ZoneSettings zoneSettings, ApiGUID[] modifiers, int[] flags ){
        Order rootOrder=  order.getMainOrder(); 
        boolean result = true;
        // Without a root order there is nothing to check, and the line counts as pending.
        if (rootOrder!=null) {
            // With no line, the root order's payments are checked instead.
            if(line==null )
                return  rootOrder.payments.containsItem( rootOrder, OrderExtra.Kind.print_state , modifiers, flags);
            rootOrder.lockRead();
            try {
                result = line.hasUpdate(rootOrder, 0, 0, new ApiGUID[]{station.guid, zoneSettings.guid}, flags, OrderExtra.Kind.print_state);
            } finally {
                rootOrder.unlockRead();
            }
        }
        return result;
    }

    public boolean printOrderByGuid(String orderGuid) {
        if (StringUtils.isNullOrEmpty(orderGuid)) return false;
        OrderKey key = new OrderKey();
        key.guid = new ApiGUID( orderGuid );
        // The session's own orders are searched first, then the global references.
        Order order = orders.get(candidate -> candidate.key.equals(key));
        if (order == null) {
            order = References.orders.get(key);
        }
        if (order == null) {
            Log.warn(STRINGS[12]);
            return false;
        }
        Log.debug(STRINGS[55]);
        if(getSettings().serviceSettings.enabled) {
            String template = getSettings().serviceSettings.receiptTemplate;
            if(template!=null){
                // The instance is not kept, so only its constructor takes effect.
                new ReceiptSender(order.cashgroup_ident, order.waiterIdent, template);
            }
            // This returns true whenever the service is enabled, even when no template is set and
            // nothing is sent.
            return true;
        }
        return false;
    }
    
    private AppErrorCodes checkLineStates(MainSettings mainSettings, Order dbOrder, OrderRequest Orequest) {
        dbOrder.lockRead();
        try {
            // With an explicit product list, every listed line must exist. Removed lines are
            // skipped; the others must be available and, in the ready/take-out timing modes,
            // visible. null means the change may go ahead.
            if(Orequest.products.size()>0) {
                for (int i = 0; i < Orequest.products.size(); i++) {
                    OrderLine orderLine = dbOrder.findLine(new ApiGUID( Orequest.products.get(i).guid));
                    if (orderLine == null)
                        return AppErrorCodes.ERR_SESSION_STATE_CAN_NOT_BE_SETTED;

                    else if(!orderLine.isRemoved(mainSettings)) {
                        if (!orderLine.isAvailable(!mainSettings.serviceSettings.allowDrafts)) {
                            return AppErrorCodes.ERR_SESSION_STATE_CAN_NOT_BE_SETTED_DRAFT;
                        }
                        if ((mainSettings.serviceSettings.timingMode == AppSettingsEnums.TimingMode.onReadyTime || mainSettings.serviceSettings.timingMode == AppSettingsEnums.TimingMode.onTakeOutTime)
                                && !orderLine.isVisibleAt(mainSettings, mainSettings.serviceSettings.timingMode)) {
                            return AppErrorCodes.ERR_SESSION_STATE_CAN_NOT_BE_SETTED_POSTPONED;
                        }
                    }
                }
                return null;
            }

            // find hidden products in order
            boolean hiddenFound = false;
            for(OrderLine orderLine : dbOrder.orderlines) {
                if(orderLine.isRemoved(mainSettings)) continue;
                if(orderLine.isHiddenOrDraft()&&!orderLine.isAvailable(!mainSettings.serviceSettings.allowDrafts)){
                    hiddenFound = true;
                    break;
                }
            }

            if(hiddenFound){
                // take over the dropped lines; without any there is nothing to set
                boolean noneDropped = true;
                for(OrderLine orderLine : dbOrder.orderlines.getAllLines()) {
                    if(orderLine.dropped){
                        OrderProduct orderProduct = new OrderProduct();
                        orderProduct.guid = new ApiGUID(orderLine.guid);
                        orderProduct.quantity = orderLine.remainingQuantity(mainSettings, station.guid);
                        Orequest.products.add(orderProduct);
                        noneDropped = false;
                    }
                }
                if(noneDropped){
                    return AppErrorCodes.ERR_SESSION_STATE_CAN_NOT_BE_SETTED_DRAFT;
                }
            }

            if(mainSettings.serviceSettings.timingMode == AppSettingsEnums.TimingMode.onReadyTime || mainSettings.serviceSettings.timingMode == AppSettingsEnums.TimingMode.onTakeOutTime){
                // This stays true only if every line is neither removed nor visible. One removed
                // line is enough to pass, and an order with no lines gets the postponed error.
                boolean hidingFound = true;
                for(OrderLine orderLine : dbOrder.orderlines) {
                    if(orderLine.isRemoved(mainSettings)||orderLine.isVisibleAt(mainSettings, mainSettings.serviceSettings.timingMode)){
                        hidingFound = false;
                        break;
                    }
                }
                if(hidingFound){
                    return AppErrorCodes.ERR_SESSION_STATE_CAN_NOT_BE_SETTED_POSTPONED;
                }
            }
            return null;

        } finally {
            dbOrder.unlockRead();
        }
    }

    private int countItems(MainSettings mainSettings) {
        int totalCount = 0;
        if (null == orders) return 0;
        lockRead();
        try {
            for (Order order : orders) {
                // Orders with a negative minDisplayNum are left out here and in the other display
                // counters.
                if (order.minDisplayNum < 0) continue;
                // Sublines are counted even when their parent line is removed, unlike in
                // countOpenItems.
                for (OrderLine line : order.orderlines) {
                    if (!line.isRemoved(mainSettings)) {
                        totalCount += line.getCookMins();
                    }
                    for (OrderLine subline : line.orderlines) {
                        if (subline.isRemoved(mainSettings)) continue;
                        totalCount += subline.getCookMins();
                    }
                }
            }
        } finally {
            unlockRead();
        }
        return totalCount;
    }

    private AppErrorCodes checkStateChange(MainSettings mainSettings, Order order, Order newOrder, OrderRequest request) {
        switch (mainSettings.serviceSettings.checkMode) {
            // wholeOrder checks the incoming order, while showingOrderPart checks the order as
            // currently held.
            case wholeOrder:
                if (!allLinesAccepted(newOrder, mainSettings)) {
                    return AppErrorCodes.ERR_SESSION_STATE_CAN_NOT_BE_SETTED;
                }
                break;
            case showingOrderPart:
                if (!allLinesAccepted(order, mainSettings)) {
                    return AppErrorCodes.ERR_SESSION_STATE_CAN_NOT_BE_SETTED;
                }
                break;
            case dish:
                // In dish mode only the listed products are checked, so an empty list always
                // passes.
                if (request.products.size() > 0) {
                    order.lockRead();
                    try {
                        for (int i = 0; i < request.products.size(); i++) {
                            OrderLine orderLine = order.findLine(new ApiGUID(request.products.get(i).guid));
                            if (orderLine == null)
                                return AppErrorCodes.ERR_SESSION_STATE_CAN_NOT_BE_SETTED;
                            if (!shouldRefresh(orderLine, mainSettings))
                                return AppErrorCodes.ERR_SESSION_STATE_CAN_NOT_BE_SETTED;
                        }
                    } finally {
                        order.unlockRead();
                    }
                }
                break;
            default:
                break;
        }
        return null;
    }

    // sends a full refresh if one is pending and the session lock is free right now
    private void refreshIfPending() {
        if (suspended) {
            return;
        }
        // closing serves as the pending-refresh flag here, so this returns unless a refresh was
        // requested. sendFullRefresh clears it.
        if (!closing) {
            return;
        }
        try {
            // A zero timeout never waits. If another thread holds the lock, nothing is sent and
            // closing stays set, so a later call tries again.
            if (lock.tryLock(0L, TimeUnit.SECONDS)) {
                try {
                    sendFullRefresh();
                } finally {
                    lock.unlock();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.warn(STRINGS[86]);
        }
    }
       
    public Order copyOrder(Order order){
        Log.trace(STRINGS[29]+order.key.guid.asGUID());
        SettingsProfile profile = getSettings().takeOutSettings;
        Order clonedOrder =  new Order(order.dbManager);
        clonedOrder.copyHeaderFrom(order);
        clonedOrder.setSubOrders(order);
        // id and dataVersion are copied so the clone refers to the same stored order.
        clonedOrder.dataVersion = order.dataVersion;
        clonedOrder.id = order.id;
        clonedOrder.setState(STRINGS[88]);
        clonedOrder.isPaid = order.isPaid;
        clonedOrder.paidTime = order.paidTime;    
        clonedOrder.categoryName = order.categoryName;
        clonedOrder.categoryAltName = order.categoryAltName;    
        clonedOrder.typeName = order.typeName;
        clonedOrder.typeAltName = order.typeAltName;    
        clonedOrder.waiterName = order.waiterName;  
        clonedOrder.cashgroup_ident = order.cashgroup_ident;  
        return clonedOrder;
    }
   
    /*
     * select state for station  
     */
    public void selectState(int newSlot) {
        // The slot is clamped into [0, size-1]. With no profiles it becomes 0 and a default
        // MainSettings is used.
        if (newSlot < 0) {
            newSlot = 0;
        }
        if (newSlot >= station.items.size()) {
            newSlot = Math.max(station.items.size() - 1, 0);
        }
        MainSettings newSettings = new MainSettings();
        if (station.items.size() == 0) {
            Log.error(STRINGS[48] + newSlot);
        } else {
            newSettings = station.items.get(newSlot);
        }
        settings.load(newSettings);
        for (int i = 0; i < flags.length; i++) {
            flags[i] = false;
        }
        for (int j = 0; j < newSettings.showOrderSettings.groups.size(); j++) {
            int stateId = newSettings.showOrderSettings.groups.get(j).getValue();
            // Group ids index flags directly, so each id must be below flags.length. Otherwise
            // this throws ArrayIndexOutOfBoundsException.
            flags[stateId] = true;
        }
        for (int j = 0; j < editable.length; j++) {
            editable[j] = false;
        }
        for (Map.Entry<CollectingState, Boolean> entry : newSettings.serviceSettings.collectingStates.entrySet()) {
            int stateId = entry.getKey().getValue();
            editable[stateId] = entry.getValue();
        }
        Employee employee = References.employees.findByCode(newSettings.paymentSettings.employeeCode);
        // If no employee has this code, the raw code itself is kept as the ident.
        if(employee!=null)
            employeeIdent = employee.ident;
        else employeeIdent = newSettings.paymentSettings.employeeCode;
        
        // For the same slot, the settings, flags and employee above are reloaded, but the orders
        // are kept, the dispatcher registration is untouched and gson is not rebuilt.
        if (newSlot == counter.get()) {
            return;
        }
        // -1 means the session was never registered, so there is nothing to remove from the
        // dispatcher.
        if (counter.get() != -1) {
            dispatcher.removeSession(this);
        }
        // The session is off the dispatcher and suspended while its collections are emptied under
        // the write lock. It is added back only after the serializers for the new settings exist.
        lockWrite();
        try {
            setSuspended(true);
            currentState = new IdPool();
            counter.set(newSlot);
            clearAll();
        } finally {
            unlockWrite();
        }

        gson = new GsonBuilder()
                .setPrettyPrinting()
                .registerTypeAdapter(Order.class, new OrderJsonSerializer(ordersByKey, newSettings, station.sumOnly))
                .registerTypeAdapter(OrderLine.class, new OrderLineJsonSerializer(ordersByKey, newSettings))
                .registerTypeAdapter(OrderModifier.class, new OrderModifierSerializer(ordersByKey, newSettings))
                .create();
 
        dispatcher.addSession(this);
    }

    private ApiGUID getGuidForEvent(NotifyEvent event) {
        ApiGUID result = null;
        try {
            DisplaySettings displaySettings = station.items.get(getSlotId()).displaySettings;
            switch (event) {
                case NEW_ORDER:
                    result = displaySettings.categoryGuid;
                    break;
                case ORDER_PAID:
                    result = displaySettings.printerGuid;
                    break;
                case ORDER_DELETED:
                    result = displaySettings.deviceGuid;
                    break;
                default:
                    break;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    private void recordLineEvent(Order order, OrderLine line, TimestampedRef ref, int newState) {
        int currentSlot = getSlotId();
        int timestamp = 0;
        int index = 0;
        Boolean isReturn = false;
        if (ref != null) {
            timestamp = ref.serial;
            index = ref.count;
            // A ref supplies its own slot, overriding the session's current one.
            currentSlot = ref.statusFlags;
        }
        // This counts as a return only for a ref of kind 3 on a line that is collecting. Without a
        // ref, timestamp and index are 0 and the current slot is used.
        isReturn = ref != null && ref.kind == 3 && line.collecting;
        OrderRecord record = new OrderRecord(order.visitNum, newState, order.id, line.id, timestamp, line.kdsState, order.park_num, order.park_date, index, station.id, currentSlot, employeeIdent, isReturn);
        record.lastModified = LocalDateTime.now();

        order.dbManager.addOrderSummary(record);
    }

    private int countOpenItems() {
        int totalCount = 0;
        if (null == orders) return 0;
        lockRead();
        try {
            for (Order order : orders) {
                if (order.minDisplayNum < 0) continue;
                if (order.orderlines != null) {
                    for (OrderLine line : order.orderlines) {
                        if (line.isRemoved(getSettings())) continue;
                        totalCount++;
                        if (line.orderlines != null) {
                            for (OrderLine subline : line.orderlines) {
                                if (subline.isRemoved(getSettings())) continue;
                                totalCount++;
                            }
                        }
                    }
                }
            }
        } finally {
            unlockRead();
        }
        return totalCount;
    }

    private int countActiveOrders() {
        int totalCount = 0;
        if (null == orders) return 0;
        lockRead();
        try {
            for (Order order : orders) {
                if (order.minDisplayNum < 0) continue;
                totalCount++;
            }
        } finally {
            unlockRead();
        }
        return totalCount;
    }

    private void addCachedState(MainSettings mainSettings, Order order, int newMajorState, ArrayList<RKCachedState> cached, OrderLine line, TimestampedRef ref, int newState, boolean lineCorrected, int userIdent, String guid) {
        // Line state and the cached state change only once the counted quantity reaches the line's
        // quantity. For example, quantity 2 and count 1 records only the event below.
        if (ref.count >= line.quantity) {
            // With the collecting feature, state 3 marks the line as collecting and leaves
            // kdsState unchanged.
            if (newMajorState == 3 && mainSettings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_collecting)) {
                line.collecting = true;
                line.collectingTime = References.getCurrentDateTime();
            } else {
                line.kdsState = newMajorState;
            }
            line.stationName = station.name;
            RKCachedState rcs = new RKCachedState();
            rcs.cashServerStatus = References.nextCode.incrementAndGet();
            rcs.timestamp = null;
            rcs.cashServer = order.cashgroup_id;
            rcs.revision = 1;
            if (guid == null) {             
                rcs.guid = CollectingState.fromValue(newMajorState).getCode();
            } else {
                rcs.guid = guid;
            }
            rcs.index = line.id;
            rcs.name = line.guid.asGUID();
            rcs.employeeId = userIdent;
            cached.add(rcs);
        }
        recordLineEvent(order, line, ref,  newState);
    } 

    private void queueCompletedOrders() {
        if (linesByKey.isEmpty()) return;
        Iterator<Map.Entry<OrderKey, OrderLineList>> iter = linesByKey.entrySet().iterator();
        MainSettings mainSettings = getSettings();
        while (iter.hasNext()) {
            Map.Entry<OrderKey, OrderLineList> entry = iter.next();
            OrderLineList value = entry.getValue();
            OrderKey key = entry.getKey();
            boolean visible = false;
            OrderKey rootKey = null;
            for(OrderLine orderLine : value){
                if(!orderLine.isVisibleAt(mainSettings, mainSettings.takeOutSettings.syncMode)) continue;   
                visible = true;
                Order rootOrder = orderLine.ownerOrder;
                if (rootOrder!= null) {
                    rootOrder = rootOrder.getMainOrder();
                }                
                if(rootOrder!= null) {
                    rootKey = rootOrder.key;
                }                
                break;
            }
            if(visible) {
                linesLock.lock();
                // The entry is dropped only if the map still holds this same list. A list replaced
                // by another thread meanwhile is kept, but a key is queued either way.
                if (value == linesByKey.get(key)) {
                    iter.remove();
                }
                linesLock.unlock();                
                // The root order's key is preferred so the dispatcher works on the whole order. It
                // falls back to the entry key when the first visible line has no owner.
                dispatcher.pendingKeys.offer(rootKey != null ? rootKey : key);
            }
        }
    }

    private void sendStateMessage(NotifyConfig config) {
        CommandEnvelope stateMessage = new CommandEnvelope();
        stateMessage.time = References.getCurrentTimeSeconds();
        stateMessage.command = STRINGS[26];
        // This uses the gson built in selectState for the current settings.
        stateMessage.params = gson.toJsonTree(config);
        sendMessage(false,null, stateMessage);
        Log.debug(STRINGS[59] + guid.toString() + STRINGS[6] + station.name + ":" + getSlotId() + STRINGS[44] + config.value);
    }

    private void sendFullRefresh() {
        // The flag is cleared before sending, so a refresh requested while this one is going out
        // stays pending instead of being lost.
        closing = false;
        Log.debug(STRINGS[17] + guid.toString() + STRINGS[60] + station.name + ":" + getSlotId() + STRINGS[5] + orders.size());
        CommandEnvelope stateMessage = new CommandEnvelope();
        stateMessage.time = References.getCurrentTimeSeconds();
        stateMessage.command = STRINGS[64];
        sendMessage(false,null, stateMessage);
        Log.debug(STRINGS[62] + guid.toString() + STRINGS[74] + station.name + ":" + getSlotId() + STRINGS[35] + orders.size());
    }
 
    public List<Order> findOrdersByKey(OrderKey key) {
        List<Order> result = new ArrayList<>();
        // An exact key match returns that single order. Otherwise every order whose extraGUID
        // equals the key's guid is returned, possibly none.
        Order order = ordersByKey.get(key);
        if (order != null) {
            result.add(order);
            return result;
        }
        for (int i = 0; i < orders.size(); i++) {
            Order curr = orders.get(i);
            if (CommonHelper.objEquals(curr.extraGUID, key.guid)) {
                result.add(curr);
            }
        }
        return result;
    }

    public void setUpdateFlag(boolean b) {
        Log.debug(STRINGS[20] + b);
        mPending = b;
    }

    public void doContextUpdate() {
        Log.debug(STRINGS[3] + guid.toString() + STRINGS[74] + station.name + ":" + getSlotId() + STRINGS[35] + orders.size());
        CommandEnvelope stateMessage = new CommandEnvelope();
        stateMessage.time = References.getCurrentTimeSeconds();
        stateMessage.command = STRINGS[54];
        sendMessage(false,null, stateMessage);
        Log.debug(STRINGS[41] + guid.toString() + STRINGS[74] + station.name + ":" + getSlotId() + STRINGS[35] + orders.size());
    }

    private int countPendingItems() {
        int totalCount = 0;
        if (null == orders) return 0;
        lockRead();
        try {
            for (Order order : orders) {
                totalCount += order.countSessions();
            }
        } finally {
            unlockRead();
        }
        return totalCount;
    }

    private int countOrderEntries() {
        int totalCount = 0;
        if (null == orders) return 0;
        lockRead();
        try {
            for (Order order : orders) {
                totalCount += order.countStreams();
            }
        } finally {
            unlockRead();
        }
        return totalCount;
    }

    private boolean allLinesAccepted(Order order, MainSettings mainSettings) {
        order.lockRead();
        try {
            // An order without lines passes.
            for (int i = 0; i < order.orderlines.size(); i++) {
                OrderLine orderLine = order.orderlines.get(i);
                if (!shouldRefresh(orderLine, mainSettings)) {
                    return false;
                }
            }
        } finally {
            order.unlockRead();
        }
        return true;
    }
	
    public void unlockWrite() {
        // This must be called by the thread holding the write lock. ReentrantReadWriteLock throws
        // IllegalMonitorStateException otherwise.
        stateLock.writeLock().unlock();
    }

    private void saveCachedStates(DbManager dbManager, ArrayList<RKCachedState> cached) {
        if (null == cached || cached.size() <= 0) {
            return;
        }
        for (int i = 0; i < cached.size(); i++) {
            // Each state gets a fresh code here, replacing any code set when it was queued. It is
            // registered globally under that code before being persisted.
            cached.get(i).cashServerStatus = References.nextCode.incrementAndGet();
            References.rkCachedStates.put(cached.get(i).cashServerStatus, cached.get(i));
            dbManager.saveRkState(cached.get(i));
        }
    }

    public void setSuspended(boolean suspended) {
        Log.debug(STRINGS[25] + suspended);
        if (!suspended) {
            processOrders();
        }
        // When resuming, processOrders runs while suspended still reads true. The flag is cleared
        // only after processing returns.
        this.suspended = suspended;
    }

    public void sendCloseNotice() {
        Log.debug(STRINGS[24] + guid.toString() + STRINGS[74] + station.name + ":" + getSlotId());
        CommandEnvelope stateMessage = new CommandEnvelope();
        stateMessage.time = References.getCurrentTimeSeconds();
        stateMessage.command = STRINGS[42];
        sendMessage(false,null, stateMessage);
        Log.debug(STRINGS[43] + guid.toString() + STRINGS[74] + station.name + ":" + getSlotId());
    }
	
    private void notifyExternalMessage(Order order, boolean paid) {
        if (!getSettings().secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_external_message)) {
            return;
        }
       
        boolean changeStatus = false;
        // A notice is due when the order is new to the database, its row index differs from
        // minDisplayNum, or its paid flag differs from the given one. The order's own isPaid is
        // what gets sent.
        if (!order.fromDatabase || order.rowIndex != order.minDisplayNum || order.isPaid != paid) {
            changeStatus = true;
        }
        // Orders without a positive unit are skipped with a warning, even when no notice is due.
        if (order.unit <= 0) {
            Log.warn(STRINGS[84]);
            return;
        }
        if (changeStatus) {
            // Both channels may fire for the same order. An exception from the first is logged and
            // also skips the second.
            try {
                String url = getSettings().taxSettings.primaryNotifyUrl;
                if (!StringUtils.isNullOrEmpty(url) && getSettings().taxSettings.primaryUnits().contains(order.unit)) {
                    WorkerNotifier Notifier = new WorkerNotifier();
                    Notifier.setUrlTemplate(url).send(1, order.getMainOrder().key.guid.asGUID(), order.minDisplayNum, order.isPaid?1:0);
                }
                url = getSettings().taxSettings.secondaryNotifyUrl;
                if (!StringUtils.isNullOrEmpty(url) && getSettings().taxSettings.secondaryUnits().contains(order.unit)) {
                    WorkerNotifier Notifier = new WorkerNotifier();
                    Notifier.setUrlTemplate(url).send(2, order.getMainOrder().key.guid.asGUID(), order.minDisplayNum, order.isPaid?1:0);
                }
            } catch (Exception ex) {
                Log.error(ex.getMessage());
            }
        }
    }

	/**
	 * Callers hold the write lock. All five collections must be non-null.
	 */
	private void clearAll() {
        orders.clear();
        ordersByKey.clear();
        archivedOrders.clear();
        cachedOrders.clear();
        linesByKey.clear();
    }


	public boolean notifyOnEvent(NotifyEvent event) {
		Log.debug(STRINGS[32] + guid.toString() + STRINGS[74] + station.name + ":" + getSlotId());

		DisplaySettings settings = station.items.get(getSlotId()).displaySettings;
		// Each event is tied to one display flag, and events without one are never shown.
		boolean visible = switch (event) {
            case NEW_ORDER -> settings.showPrice;
            case ORDER_PAID -> settings.showTax;
            case ORDER_DELETED -> settings.showDiscount;
            default -> false;
        };

		if(!visible) return false;
		sendStateMessage(new NotifyConfig(event, settings));
		return true;
	}

	private void checkAndUpdate() {
		if(processOrders()) {
			Log.info(STRINGS[46]);
			// EQ clients take doContextUpdate, and all others take doContextUpdate2.
			if(!isEQClient())
				doContextUpdate2();
			else
				doContextUpdate();
		}
	}

	public void lockWrite() {
		stateLock.writeLock().lock();
	}

	public CategoryList buildOrderIdsResult() {
		return DbManager.dbManager.loadMenuTree(getSettings().layoutSettings.orderIds.stream().mapToInt(Integer::intValue).toArray());
	}

	@Override
	public int hashCode() {
		return Objects.hash(guid);
	}

	public void doContextUpdate2() {
		closing = true;
		refreshIfPending();
	}

	// with open set only the context is stored, otherwise the data is sent over the stored context
	private synchronized void sendMessage(boolean open, ChannelHandlerContext ctx, CommandEnvelope data) {
		if(open) {
			channelContext = ctx;
			return;
		}
		// Send failures are swallowed, and nothing is sent while no context is stored.
		// Synchronized keeps a context swap from racing a write.
		try {
			if(channelContext != null)
				channelContext.channel().writeAndFlush(new TextWebSocketFrame(gson.toJson(data)));
		} catch (Exception ignored) {
		}
	}

	/**
	 * Id 0 is always allowed.
	 */
	public boolean isEligible(int id, int forId) {
		if(id == 0)
			return true;

		return settings.isAllowed(getSettings(), forId, id);
	}

	/**
	 * Polls every 50 ms while the session is running and gives up after maxOrders seconds. With
	 * maxOrders 5 that is 5000 ms, or 100 polls. It returns at once if the session is not running.
	 */
	public void waitUntilRunning() throws InterruptedException {
		int count = 0;
		if(isRunning()) do {
			if(count >= maxOrders * 1000) return; //break on timeout
			count += 50;
			if(isRunning()) sleep(50);
		} while (isRunning());
	}

	/**
	 * Compares the lists by key, ignoring order. A key found with a different dataVersion counts
	 * as missing. Two null lists are equal, and one null list is not.
	 */
	private boolean sameOrders(List<Order> list, List<Order> list2) {
		if (list == null && list2 == null)
			return true;
		if ((list == null) != (list2 == null))
			return false;
		if (list.size() != list2.size())
			return false;

		for (int i = 0; i < list.size(); i++) {
			boolean hasItem = false;
			for (int i2 = 0; i2<list2.size(); i2++)
				if (list2.get(i2).key.equals(list.get(i).key)) {
					if (list.get(i).dataVersion != list2.get(i2).dataVersion)
						break;
					hasItem = true;
					break;
				}
			if (!hasItem)
				return false;
		}
		return true;
	}

	public boolean isRunning() {
		return suspended;
	}

	/**
	 * Turns true once maxOrders seconds have passed since the last touch. With maxOrders 30 and a
	 * touch at second 1000, it becomes true at 1030.
	 */
	boolean isExpired() {
		long nowTime = CommonHelper.LocalDateTimeToSeconds(LocalDateTime.now());
		// an unset or future timestamp restarts the interval
		if(timestamp == 0 || timestamp > nowTime) {
			timestamp = nowTime;
			return false;
		}

		return nowTime - timestamp >= maxOrders;
	}

	@Override
	public boolean equals(Object o) {
		// Identity is the guid alone, matching hashCode.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Session session = (Session) o;
		return Objects.equals(guid, session.guid);
	}

	/**
	 * Returns null after logging when the slot has no settings, such as an out-of-range slot id or
	 * a null settings list.
	 */
	public MainSettings getSettings() {
		try {
			return station.items.get(getSlotId());
		} catch (Exception e) {
			Log.error(STRINGS[1] + e.getMessage() + STRINGS[63] + getSlotId() + STRINGS[40] + (station.items == null ? STRINGS[76] : station.items.size()));
			return null;
		}
	}

	/**
	 * Any one rule is enough: the line is removed, at or past the done state, still uncollected
	 * while collecting is enabled, or a tracked stream past its stream done state.
	 */
	private boolean shouldRefresh(OrderLine state, MainSettings settings) {
		if(state.isRemoved(getSettings())) return true;
		if(state.kdsState >= settings.serviceSettings.doneState.getValue()) return true;
		if(settings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_collecting) &&
				settings.serviceSettings.collectingStates.get(CollectingState.collecting) &&
				state.kdsState < CollectingState.collected.getValue() &&
				!state.collecting) return true;

		return this.settings.sixthIds.contains(state.streamIdent) && state.kdsState >= settings.serviceSettings.streamDoneState.getValue();
	}

	public void unlockRead() {
		stateLock.readLock().unlock();
	}

	/**
	 * An empty set passes; otherwise every id must be allowed.
	 */
	public boolean hasGuidIn(Set<Integer> ident, int forId) {
		if(ident.size() == 0) return true;
		for (Integer i : ident)
			if (!settings.isAllowed(getSettings(), forId, i))
				return false;
		return true;
	}

	private Order findOrder(List<Order> set, OrderKey key) {
		for (int i = 0; i < set.size(); i++) {
			Order order = set.get(i);
			if (order.key.equals(key))
				return order;
		}
		return null;
	}

	/**
	 * Renews the expiry timestamp and stamps token and time on the live station before returning
	 * the copy. Only the copy's settings are prepared for export.
	 */
	public Object copyStation() {
		if (station == null)
			return null;
		touch();
		station.token = ApiGUID.createFrom(guid);
		Station result = new Station();
		result.copyFrom(station);
        result.token = station.token;
		station.time = References.getCurrentTimeSeconds();
		result.time = station.time;
		if (result.items != null)
			for (int i = 0; i < result.items.size(); i++)
				result.items.get(i).prepareForExport();
		return result;
	}

	public void lockRead() {
		stateLock.readLock().lock();
	}

	public boolean trySend(ItemQuantityInfo data) {
		try {
			new QueryBroadcaster().sendToAll(data.ident, data.quantity, data.toRest);
			return true;
		} catch (Exception e) {
			Log.error(e.getMessage());
			return false;
		}
	}

	ChannelHandlerContext getChannelContext() {
		return channelContext;
	}

	public boolean isEQClient() {
		return station.eqClient;
	}

	public void reset() {
		cache.clear();
		cache.refresh();
	}

	public void waitSafely() {
		try {
			waitUntilRunning();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public int getSlotId() {
		return counter.get();
	}

	void setChannel(ChannelHandlerContext context) {
		sendMessage(true, context, null);
	}

	public void updateState(int state) {
		currentState.addSorted(state);
	}

	public boolean sendEvent(AppSettingsEnums.TextSource source, String message) {
		// Null or empty messages are not sent.
		if(StringUtils.isNullOrEmpty(message)) return false;
		sendStateMessage(new NotifyConfig(source, message));
		return true;
	}

	public void touch() {
		timestamp = CommonHelper.LocalDateTimeToSeconds(LocalDateTime.now());
	}

    public Order getOrder(OrderKey orderKey) {
        return ordersByKey.get(orderKey);
    }

	void closeChannel() {
		// Close failures, including having no stored context, are ignored.
		try {
			channelContext.close();
		} catch (Exception e) {
		}
	}

    public SessionContext getContext() {
        return context;
    }

    /**
     * Takes the write lock for a full load of orders, which then come in through
     * accepts(..., true); unlockWrite ends it.
     */
    public void beginLoad() {
        lockWrite();
        orders.snapshotGuids();
    }

    public boolean isPending() {
        return mPending;
    }

    // Marks the order in the cache for the next client update, as changed or as removed.
    private void publishOrder(Order order, boolean removed) {
        if (removed) {
            cache.replace(order, true);
        } else {
            cache.addOrder(order);
        }
    }

    // The time the station's session was handed out (see copyStation).
    public LocalDateTime getTime() {
        return CommonHelper.toLocalDateTime(new Timestamp(station.time * 1000L));
    }

    public void dispose() {
        lockWrite();
        try {
            clearAll();
        } finally {
            unlockWrite();
        }
    }
}
