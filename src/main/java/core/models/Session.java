package core.models;

import com.google.gson.Gson;

import core.OrderDispatcher;
import core.enums.AppSettingsEnums;
import core.helpers.CommonHelper;
import core.helpers.Log;
import core.models.references.Station;
import core.models.settings.MainSettings;
import core.rk7.RkFeedbackWorkers;
import core.utils.StringUtils;

import io.netty.channel.ChannelHandlerContext;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

// This file is the first of eight pieces of the Session class, a thread that keeps one
// order session, applies incoming order changes to it and runs its periodic update loop.
// Members used here but declared in the other pieces:
//   private boolean isOrderAllowed(Order order, Order incoming, boolean alreadyLocked)
//   private boolean mergeOrders(Order order, Order incoming, boolean alreadyLocked)
//   private void flushIfIdle()
//   private void queueCompletedOrders()
//   public void unlockWrite()
//   private void checkAndUpdate()
//   public void lockWrite()
//   public boolean isRunning()
//   public MainSettings getSettings()
//   public int getSlotId()
public class Session extends Thread {

    private class Flag {
        public boolean changed = false;

        public Flag() {
        }
    }

    private static final String[] STRINGS;
    private ChannelHandlerContext channelContext;
    private SessionState state;
    private long lastUpdateTime;
    private boolean connected;
    public boolean terminated;
    private boolean refreshPending;
    private boolean closing;
    private final SessionSettings settings;
    private final ReentrantReadWriteLock ordersLock;
    public final ReentrantLock sessionLock;
    private final boolean[] flags;
    private final boolean[] stateFlags;
    private int counter;
    public ApiGUID guid;
    private final OrderDispatcher dispatcher;
    private final RkFeedbackWorkers feedbackWorkers;
    private final AtomicInteger sequence;
    public Station station;
    private final int slotId;
    private final Map<OrderKey, Order> ordersByKey;
    private final OrderList orders;
    public final SessionListener listener;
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

    public boolean applyOrderChange(Order order, Order incoming, boolean alreadyLocked) {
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

            this.orders.setAlreadyLocked(alreadyLocked);
            if (!alreadyLocked) {
                lockWrite();
                this.orders.markLocked();
            }
            try {
                order.readLock();
                try {
                    // filter and add lines
                    if (isOrderAllowed(order, incoming, false)) {
                        final OrderKey key = new OrderKey(incoming.key);
                        OrderLineList lines;
                        lines = new OrderLineList(null, null);
                        for (OrderLine l : order.orderlines) {
                            // filter lines
                            if (l.passesFilter(mainSettings, this.settings, this.flags, this.station.guid, this.getSlotId()) && !l.shouldPrint(mainSettings, mainSettings.takeOutSettings.printMode)) {
                                lines.add(l);
                            }
                            for (OrderLine k : l.orderlines) {
                                // filter lines
                                if (k.passesFilter(mainSettings, this.settings, this.flags, this.station.guid, this.getSlotId()) && !k.shouldPrint(mainSettings, mainSettings.takeOutSettings.printMode)) {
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
                    order.readUnlock();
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
                                if (StringUtils.stringEquals(k.visitId, incoming.visitId)) {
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
                flushIfIdle();
                // interval to check and update
                checkAndUpdate();
                flushIfIdle();
                queueCompletedOrders();
                flushIfIdle();
                long timePassed = CommonHelper.remainingMillis(start, 1000);
                while (timePassed > 50) {
                    Thread.sleep(50);
                    flushIfIdle();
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

}
