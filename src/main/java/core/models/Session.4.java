package core.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import core.OrderDispatcher;
import core.References;
import core.enums.AppErrorCodes;
import core.enums.AppSettingsEnums;
import core.enums.CollectingState;
import core.helpers.CommonHelper;
import core.helpers.Log;
import core.helpers.adapters.OrderJsonSerializer;
import core.helpers.adapters.OrderLineJsonSerializer;
import core.helpers.adapters.OrderModifierSerializer;
import core.models.references.Station;
import core.models.settings.MainSettings;
import core.rk7.RkFeedbackWorkers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import core.models.OrderAction;
import org.joda.time.LocalDateTime;

public class Session extends Thread {
    private static final String[] STRINGS;
    private long timestamp;
    public boolean terminated = false;
    private boolean pending = false;
    private boolean closing = false;
    private final FilterRules settings = new FilterRules();
    private final ReentrantReadWriteLock stateLock = new ReentrantReadWriteLock();
    public final ReentrantLock lock = new ReentrantLock();


    /**
     * Sized maxCode + 1 so that any state code from 0 up to maxCode can index it directly.
     */
    private final boolean[] flags = new boolean[CollectingState.maxCode() + 1];

    private final boolean[] editable = new boolean[CollectingState.maxCode() + 1];

    private int counter2 = 0;

    private class Flag {
        public boolean changed = false;

        public Flag() {}
    }


    public ApiGUID guid;
    private final OrderDispatcher dispatcher;
    private final RkFeedbackWorkers feedbackWorkers;
    private final AtomicInteger counter;
    public Station station;
    private final int maxOrders;
    private final Map<OrderKey, Order> ordersByKey;
    private final OrderList orders;
    public final OrderCache cache;
    private OrderList archivedOrders;
    private Map<OrderKey, Order> cachedOrders;
    private Map<OrderKey, OrderLineList> linesByKey;
    private ReentrantLock linesLock;
    private Gson gson;

    Session(ApiGUID guid,
            final Station station,
            int statesIndex,
            int maxOrders,
            OrderDispatcher dispatcher,
            RkFeedbackWorkers rkFeedbackWorkers) {
        setName(STRINGS[22] + station.title + STRINGS[39]);
        setSuspended(true);
        this.guid = guid;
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
        if (statesIndex >= station.states.size())
            statesIndex = station.states.size() - 1;
        if (statesIndex < 0)
            statesIndex = 0;
        gson = new GsonBuilder()
                .setPrettyPrinting()
                .registerTypeAdapter(Order.class, new OrderJsonSerializer(ordersByKey, station.states.get(statesIndex), station.params))
                .registerTypeAdapter(OrderLine.class, new OrderLineJsonSerializer(ordersByKey, station.states.get(statesIndex)))
                .registerTypeAdapter(OrderModifier.class, new OrderModifierSerializer(ordersByKey, station.states.get(statesIndex))).create();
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
                current.setClearSubOrders(!settings.takeOutSettings.keepHierarchy);
            if (!settings.takeOutSettings.keepHierarchy) {
                current.flattenLines();
            }
            if (settings.takeOutSettings.resetStates) {
                current.resetLineStates();
            }
            if (settings.takeOutSettings.calcDurations) {
                current.applyDurations(settings);
            }
            if (settings.takeOutSettings.mergeSession) {
                current.applySession(settings.serviceSettings.timeMode, settings.takeOutSettings.groupMode, this);
            }

            current.splitLines(settings, station.outputGuid);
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
                if (!l.portions.stream().anyMatch(x -> CommonHelper.objEquals(x.guid, station.outputGuid))) {
                    blockPort = false;
                    break;
                }
            }

            boolean printable = false;
            for (OrderLine l : o.orderlines) {
                if (l.isRemoved(getSettings()))
                    continue;
                if (l.checkZones(settings, flags, station.outputGuid, getSlotId())) {
                    printable = true;
                    break;
                }
            }
            if (!printable) {
                o.needsRecalc = true;
                if (blockPort) {
                    o.isDroped = true;
                    o.refreshMinDisplay(settings);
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

            o.refreshMinDisplay(settings);
        }

        for (Iterator<Order> iterator = list.iterator(); iterator.hasNext(); ) {
            Order o = iterator.next();
            if (settings.showOrderSettings.scope == AppSettingsEnums.ApplyScope.showingOrderPart) {
                // A maxParts of 0 means no limit. With maxParts 3, parts whose minDisplayNum is 3
                // or more are removed, and BACK_GEN also drops the overflow by visit number first.
                if (o.minDisplayNum >= settings.showOrderSettings.maxParts.get()
                        && settings.showOrderSettings.maxParts.get() != 0) {
                    switch (settings.takeOutSettings.overflowMode) {
                        case BACK_GEN:
                            dropOverflow(o.visitNum);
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
                    LocalDateTime dateTime = copy.getLatestReadyTime(settings);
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

            switch (settings.takeOutSettings.groupMode) {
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
                o.waitWriteLocks();
            } catch (Exception ex) {
                o.unlockAllSubOrdersWrite();
                return AppErrorCodes.ERR_SESSION_OBJECT_NOT_FOUND;
            }
        else
            o.lockWrite();
        order.readLock();
        try {
            OrderAction action = new OrderAction(state);
            if ((error = assignState(settings, order, request, action)) != null) {
                return error;
            }
            int dataVersion = action.getResolvedState();
            int prevAssignSeq = counter2;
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
                        OrderLine l = order.findLineByGuid(new ApiGUID(request.products.get(i).guid));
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
                    subOrderVersions.entrySet().forEach(x -> {if (x.getKey().dataVersion != (int) x.getValue()) x.getKey().refreshMinDisplay(settings);});
                } else if (initialVersion != o.dataVersion) {
                    o.refreshMinDisplay(settings);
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
            order.readUnlock();
            if (settings.isTakeOutEnabled()) {
                o.unlockAllSubOrdersWrite();
            } else
                o.unlockWrite();
        }

        // Reaching this point without any line reporting a change still returns
        // ERR_OPERATION_NO_CHANGES; null means success.
        if (!flag.changed)
            return AppErrorCodes.ERR_OPERATION_NO_CHANGES;
        return null;
    }

}
