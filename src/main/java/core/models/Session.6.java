package core.models;

import com.google.gson.Gson;

import core.DbManager;
import core.OrderDispatcher;
import core.References;
import core.api.messages.IncomeMessage;
import core.api.messages.MessageHelper;
import core.enums.AppErrorCodes;
import core.enums.AppSettingsEnums;
import core.enums.CollectingState;
import core.helpers.CommonHelper;
import core.helpers.Log;
import core.models.references.Station;
import core.models.settings.MainSettings;
import core.rk7.RkFeedbackWorkers;
import core.utils.StringUtils;
import core.webserver.CommandEnvelope;
import core.webserver.FullStatePayload;
import core.webserver.OrdersPayload;
import core.webserver.SessionState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import org.joda.time.LocalDateTime;

public class Session extends Thread {

    private static final String[] strings;

    private final DesignatedFilter designated;
    private final OrderDispatcher dispatcher;
    public ApiGUID guid;
    private final RkFeedbackWorkers feedbackWorkers;
    public Station station;
    private final OrderList orders;
    public final OrderCache cache;
    private final int maxOrders;
    private final boolean[] flags;
    private int counter2;
    private Map<OrderKey, Order> cachedOrders;
    private Gson gson;

    private class ResultFlag {
        public boolean value = false;

        public ResultFlag() {}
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
                        TimestampedRef tr = ol.portions.find(ol.kdsState, station.guid);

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
                        String label = o1.park_num == null ? strings[75] : strings[52];

                        addCachedState(getSettings(), o1, ol.kdsState, cachedStateArrayList, ol, tr, seq, false,
                               counter2, label);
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
                    o1.refreshMinDisplay(getSettings());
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
        String[] strs = strings;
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
                        o1.readLock();
                        try {
                            for (int i = 0; i < request.products.size(); i++) {
                                OrderProduct orpp = request.products.get(i);
                                OrderLine ol = o1.findLineByGuid(new ApiGUID(orpp.guid));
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
                                    OrderLine ol = o1.findLineByGuid(new ApiGUID(orpp.guid));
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
                            o1.readUnlock();
                        }
                    } else if (o1.minDisplayNum >= 0) {
                        return AppErrorCodes.ERR_SESSION_STATE_CAN_NOT_BE_SETTED;
                    }
                }
                break;
            case savedOnly:
                // Проверка состояния - является ли позиция сохранённой
                if (request.products.size() > 0) {
                    o1.readLock();
                    try {
                        // Оплаченный заказ дальше не проверяется
                        if (o1.isPaid) break;
                        // Проверяем, все ли позиции указаны
                        for (int i = 0; i < request.products.size(); i++) {
                            OrderProduct orpp = request.products.get(i);
                            OrderLine ol = o1.findLineByGuid(new ApiGUID(orpp.guid));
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
                                OrderLine ol = o1.findLineByGuid(new ApiGUID(orpp.guid));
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
                        o1.readUnlock();
                    }
                } else {
                    // Нужна хотя бы одна сохранённая или подходящая позиция
                    boolean hasSavedLine = false;
                    o1.readLock();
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
                        o1.readUnlock();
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
                Log.info(station.name + strings[33] + orders.size());
            } else {
                Log.info(station.name + strings[33] + orders.size());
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
        Log.debug("[" + station.name + strings[10]);
        if (isRunning()) {
            Log.debug("[" + station.name + strings[51]);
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
            Log.debug("[" + station.name + strings[73]);
        }
        lockRead();
        String result;
        try {
            Log.debug("[" + station.name + strings[53]);

            if (reset) {
                reset();
            }

            SessionState state = new SessionState();
            Log.debug("[" + station.name + strings[67]);
            Log.info(station.name + strings[21]);
            boolean b = false;
            try {
                b = station.simpleMode;
            } catch (Exception ignored) {
            }
            if (b) {
                state.data = cache.getFreshOrders();
                Log.info(station.name + strings[31] + ((OrderList) state.data).size());
            } else {
                FullStatePayload msg = new FullStatePayload();
                state.data = msg;
                Log.debug("[" + station.name + strings[38]);
                msg.orders = cache.getFreshOrders();
                Log.info(station.name + strings[33] + msg.orders.size());
                // The full sort order is sent only when the cache reports a changed sort.
                if (cache.sortChanged) {
                    msg.sortList = orders.getOrderGuids();
                }
                msg.removedList = cache.getGuids();
                Log.debug(station.name + strings[68] + msg.removedList.length);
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
        Log.debug("[" + station.name + strings[70]);
        return result;
    }

    // Заказы, на это сеансе, состояние которых указывают в настройках
    public int countBy(AppSettingsEnums.SettingCategory count, AppSettingsEnums.SettingType type) {
        // A null or byNone category always counts zero. byTimeTotal then takes precedence over
        // every other category.
        if (count == null || count == AppSettingsEnums.SettingCategory.byNone) return 0;
        switch (type) {
            case byTimeTotal:
                return countByTime(getSettings());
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
        if (o.isOverdue()) return false;

        // Предварительная проверка оплаты по заказу
        if (!o.passesPaidFilter(settings.showOrderSettings.paymentFilter == AppSettingsEnums.OrderPaymentFilter.payedOnly))
            return false;

        // Unpaid orders are excluded from the take-out check only under the savedOnly payment
        // filter.
        boolean includeUnpaid = settings.showOrderSettings.paymentFilter != AppSettingsEnums.OrderPaymentFilter.savedOnly;

        if (!o.passesTakeOutFilter(getSettings(), includeUnpaid,
                settings.takeOutSettings.takeOutFilter, getAll ? settings.takeOutSettings.timingMode : AppSettingsEnums.TimingMode.always)) {
            return false;
        }

        if (!o.filterByUnit(settings.layoutSettings.units, designated.units)) return false;
        if (!o.filterByType(settings.layoutSettings.types, designated.types)) return false;
        if (!o.filterByCategory(settings.layoutSettings.categories, designated.categories)) return false;
        if (!o.filterByWaiter(settings.layoutSettings.waiters, designated.waiters)) return false;


        // Проверка заказа по настройкам
        if (!o.isPaidOrUnitAllowed(settings)) {
            return false;
        }

        // Проверка позиций для станции - по всему заказу или по текущему
        if (settings.showOrderSettings.lineScope == AppSettingsEnums.ApplyScope.wholeOrder) {
            if (!o2.matchesStationLines(settings, designated, station.guid, getSlotId(), getAll)) {
                return false;
            }
        } else {
            if (!o.matchesStationLines(settings, designated, station.guid, getSlotId(), getAll)) {
                return false;
            }
        }

        // Проверка флагов позиций
        if (settings.showOrderSettings.flagScope == AppSettingsEnums.ApplyScope.wholeOrder) {
            return o2.matchesLineFlags(settings, designated, flags, station.guid, getSlotId(), getAll);
        } else {
            return o.matchesLineFlags(settings, designated, flags, station.guid, getSlotId(), getAll);
        }
    }

    public AppErrorCodes unparkOrders() {
        String[] strs = ApiGUID.getStrings();
        MainSettings settings = getSettings(); // Настройки
        GroupList orderRecords = new GroupList();
        orderRecords.addAll(DbManager.dbManager.loadSequencesByIds(station.id, settings.version));
        // Без функции сборки активные записи не учитываются
        if (!getSettings().secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_collecting) ||
                !getSettings().serviceSettings.features.get(CollectingState.collecting)) {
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
            if (order.hasReadLock() || order.isWriteLocked()) {
                Log.error(strings[2]);
            }
            order.lockWrite();
            order.dbManager.startUpdateOrder();

            for (OrderRecord co : currentOrder) {
                OrderRecord po = (parkedOrders.findEntry(co.kind, co.code));
                // The last parked record supplies the park number and date.
                OrderRecord high = (parkedOrders.size() > 0 ? parkedOrders.get(parkedOrders.size() - 1) : null);

                updateParkedLines(order.orderlines, co, po, order.dbManager);

                if (high != null && !StringUtils.stringEquals(order.park_num, high.label) &&
                        !CommonHelper.a(order.park_date, high.timestamp)) {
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
            order.refreshMinDisplay(settings);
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
                        ol.portions.resetStates();

                        if (cs.active) {
                            ol.collecting = false;
                            dbManager.updateOrderLine(cs.kind, ol, false);
                        } else if (ol.collecting) {
                            ol.kdsState = ol.portions.getCollectingState();
                        } else {
                            ol.kdsState = ol.portions.getBaseState();
                        }

                        dbManager.deleteOrderLineStation(cs.owner); // Сброс состояния для всех станций
                        needReset = false;
                    }

                    ol.dataVersion++;

                    if (needReset) {
                        ol.portions.resetStates();
                        dbManager.deleteOrderLineStation(cs.owner); // Сброс состояния для всех станций
                    } else if (ref != null) {
                        // Сохранение состояния для станции
                        dbManager.saveOrderLineStation(ref, ol.id, false);
                    }
                }

                // The order stream is deleted for the matched line even when the records did not
                // call for a state change.
                dbManager.deleteOrderStream(cs.parentGuid);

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

}
