package core.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import core.DbManager;
import core.OrderDispatcher;
import core.References;
import core.WorkerNotifier;
import core.enums.AppErrorCodes;
import core.enums.AppSettingsEnums;
import core.enums.CollectingState;
import core.enums.NotifyEvent;
import core.helpers.CommonHelper;
import core.helpers.Log;
import core.helpers.NotifyConfig;
import core.helpers.ReceiptSender;
import core.helpers.adapters.OrderJsonSerializer;
import core.helpers.adapters.OrderLineJsonSerializer;
import core.helpers.adapters.OrderModifierSerializer;
import core.models.references.Employee;
import core.models.references.Station;
import core.models.settings.DisplaySettings;
import core.models.settings.MainSettings;
import core.models.settings.SettingsProfile;
import core.models.settings.ZoneSettings;
import core.utils.StringUtils;
import core.webserver.CommandEnvelope;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import org.joda.time.LocalDateTime;

/**
 * A thread that serves one station's session. It holds the orders shown at the selected profile
 * slot, and selectState registers it with the dispatcher.
 */
public class Session extends Thread   {

    private static final String[] MESSAGES;
    private IdPool currentState;
    private boolean suspended;
    private boolean mPending;
    private boolean mExit;
    private final FilterRules settings;
    private final ReentrantReadWriteLock stateLock;
    public final ReentrantLock lock;
    private final boolean[] flags;
    private final boolean[] editable;
    private int counter2;
    public ApiGUID guid;
    private final OrderDispatcher dispatcher;
    private final AtomicInteger counter;
    public Station station;
    private final int maxCount;
    private final Map<OrderKey, Order> ordersByKey;
    private final OrderList orders;
    private OrderList archivedOrders;
    private Map<OrderKey, Order> cachedOrders;
    private Map<OrderKey, OrderLineList> linesByKey;
    private ReentrantLock linesLock;
    private Gson gson;
    
    private class Flag{
        public boolean changed = false;  

        public Flag() {}
    }

    private boolean checkLineInOrder(Order order, OrderLine line, ZoneSettings zoneSettings, ApiGUID[] modifiers, int[] flags ){
        Order rootOrder=  order.getRootOrder(); 
        boolean result = true;
        // Without a root order there is nothing to check, and the line counts as pending.
        if (rootOrder!=null) {
            // With no line, the root order's payments are checked instead.
            if(line==null )
                return  rootOrder.payments.isPendingUpdate( rootOrder, PrintContext.State.print_state , modifiers, flags);
            rootOrder.readLock();
            try {
                result = line.isPendingUpdate(rootOrder, 0, 0, new ApiGUID[]{station.guid, zoneSettings.zone}, flags, PrintContext.State.print_state);
            } finally {
                rootOrder.readUnlock();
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
            Log.warn(MESSAGES[12]);
            return false;
        }
        Log.debug(MESSAGES[55]);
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
        dbOrder.readLock();
        try {
            // With an explicit product list, every listed line must exist. Removed lines are
            // skipped; the others must be available and, in the ready/take-out timing modes,
            // visible. null means the change may go ahead.
            if(Orequest.products.size()>0) {
                for (int i = 0; i < Orequest.products.size(); i++) {
                    OrderLine orderLine = dbOrder.findLineByGuid(new ApiGUID( Orequest.products.get(i).guid));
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
            dbOrder.readUnlock();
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
                    order.readLock();
                    try {
                        for (int i = 0; i < request.products.size(); i++) {
                            OrderLine orderLine = order.findLineByGuid(new ApiGUID(request.products.get(i).guid));
                            if (orderLine == null)
                                return AppErrorCodes.ERR_SESSION_STATE_CAN_NOT_BE_SETTED;
                            if (!shouldRefresh(orderLine, mainSettings))
                                return AppErrorCodes.ERR_SESSION_STATE_CAN_NOT_BE_SETTED;
                        }
                    } finally {
                        order.readUnlock();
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
        if (isPaused()) {
            return;
        }
        // mExit serves as the pending-refresh flag here, so this returns unless a refresh was
        // requested. sendFullRefresh clears it.
        if (!mExit) {
            return;
        }
        try {
            // A zero timeout never waits. If another thread holds the lock, nothing is sent and
            // mExit stays set, so a later call tries again.
            if (lock.tryLock(0L, TimeUnit.SECONDS)) {
                try {
                    sendFullRefresh();
                } finally {
                    lock.unlock();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.warn(MESSAGES[86]);
        }
    }
       
    public Order copyOrder(Order order){
        Log.trace(MESSAGES[29]+order.key.guid.asGUID());
        SettingsProfile profile = getSettings().takeOutSettings;
        Order clonedOrder =  new Order(order.dbManager);
        clonedOrder.copyFieldsFrom(order);
        clonedOrder.setSubOrders(order);
        // id and dataVersion are copied so the clone refers to the same stored order.
        clonedOrder.dataVersion = order.dataVersion;
        clonedOrder.id = order.id;
        clonedOrder.setState(MESSAGES[88]);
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
        if (newSlot >= station.profiles.size()) {
            newSlot = Math.max(station.profiles.size() - 1, 0);
        }
        MainSettings newSettings = new MainSettings();
        if (station.profiles.size() == 0) {
            Log.error(MESSAGES[48] + newSlot);
        } else {
            newSettings = station.profiles.get(newSlot);
        }
        settings.load(newSettings);
        for (int i = 0; i < flags.length; i++) {
            flags[i] = false;
        }
        for (int j = 0; j < newSettings.showOrderSettings.groups.size(); j++) {
            int stateId = newSettings.showOrderSettings.groups.get(j).getId();
            // Group ids index flags directly, so each id must be below flags.length. Otherwise
            // this throws ArrayIndexOutOfBoundsException.
            flags[stateId] = true;
        }
        for (int j = 0; j < editable.length; j++) {
            editable[j] = false;
        }
        for (Map.Entry<CollectingState, Boolean> entry : newSettings.serviceSettings.collectingStates.entrySet()) {
            int stateId = entry.getKey().getId();
            editable[stateId] = entry.getValue();
        }
        Employee employee = References.employees.findByCode(newSettings.paymentSettings.employeeCode);
        // If no employee has this code, the raw code itself is kept as the ident.
        if(employee!=null)
            counter2 = employee.ident;
        else counter2 = newSettings.paymentSettings.employeeCode;
        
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
                .registerTypeAdapter(Order.class, new OrderJsonSerializer(ordersByKey, newSettings, station.ident))
                .registerTypeAdapter(OrderLine.class, new OrderLineJsonSerializer(ordersByKey, newSettings))
                .registerTypeAdapter(OrderModifier.class, new OrderModifierSerializer(ordersByKey, newSettings))
                .create();
 
        dispatcher.addSession(this);
    }

    private ApiGUID getGuidForEvent(NotifyEvent event) {
        ApiGUID result = null;
        try {
            DisplaySettings displaySettings = station.profiles.get(getSlotId()).displaySettings;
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
        OrderRecord record = new OrderRecord(order.visitNum, newState, order.id, line.id, timestamp, line.kdsState, order.park_num, order.park_date, index, station.id, currentSlot, counter2, isReturn);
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
                rcs.guid = CollectingState.fromId(newMajorState).getCode();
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
                if(!orderLine.isVisibleAt(mainSettings, mainSettings.takeOutSettings.timingMode)) continue;   
                visible = true;
                Order rootOrder = orderLine.ownerOrder;
                if (rootOrder!= null) {
                    rootOrder = rootOrder.getRootOrder();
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
        stateMessage.command = MESSAGES[26];
        // This uses the gson built in selectState for the current settings.
        stateMessage.params = gson.toJsonTree(config);
        sendMessage(false,null, stateMessage);
        Log.debug(MESSAGES[59] + guid.toString() + MESSAGES[6] + station.name + ":" + getSlotId() + MESSAGES[44] + config.value);
    }

    private void sendFullRefresh() {
        // The flag is cleared before sending, so a refresh requested while this one is going out
        // stays pending instead of being lost.
        mExit = false;
        Log.debug(MESSAGES[17] + guid.toString() + MESSAGES[60] + station.name + ":" + getSlotId() + MESSAGES[5] + orders.size());
        CommandEnvelope stateMessage = new CommandEnvelope();
        stateMessage.time = References.getCurrentTimeSeconds();
        stateMessage.command = MESSAGES[64];
        sendMessage(false,null, stateMessage);
        Log.debug(MESSAGES[62] + guid.toString() + MESSAGES[74] + station.name + ":" + getSlotId() + MESSAGES[35] + orders.size());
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
        Log.debug(MESSAGES[20] + b);
        mPending = b;
    }

    public void doContextUpdate() {
        Log.debug(MESSAGES[3] + guid.toString() + MESSAGES[74] + station.name + ":" + getSlotId() + MESSAGES[35] + orders.size());
        CommandEnvelope stateMessage = new CommandEnvelope();
        stateMessage.time = References.getCurrentTimeSeconds();
        stateMessage.command = MESSAGES[54];
        sendMessage(false,null, stateMessage);
        Log.debug(MESSAGES[41] + guid.toString() + MESSAGES[74] + station.name + ":" + getSlotId() + MESSAGES[35] + orders.size());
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
                totalCount += order.countDistinctDishes();
            }
        } finally {
            unlockRead();
        }
        return totalCount;
    }

    private boolean allLinesAccepted(Order order, MainSettings mainSettings) {
        order.readLock();
        try {
            // An order without lines passes.
            for (int i = 0; i < order.orderlines.size(); i++) {
                OrderLine orderLine = order.orderlines.get(i);
                if (!shouldRefresh(orderLine, mainSettings)) {
                    return false;
                }
            }
        } finally {
            order.readUnlock();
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
        Log.debug(MESSAGES[25] + suspended);
        if (!suspended) {
            processOrders();
        }
        // When resuming, processOrders runs while suspended still reads true. The flag is cleared
        // only after processing returns.
        this.suspended = suspended;
    }

    public void sendCloseNotice() {
        Log.debug(MESSAGES[24] + guid.toString() + MESSAGES[74] + station.name + ":" + getSlotId());
        CommandEnvelope stateMessage = new CommandEnvelope();
        stateMessage.time = References.getCurrentTimeSeconds();
        stateMessage.command = MESSAGES[42];
        sendMessage(false,null, stateMessage);
        Log.debug(MESSAGES[43] + guid.toString() + MESSAGES[74] + station.name + ":" + getSlotId());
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
            Log.warn(MESSAGES[84]);
            return;
        }
        if (changeStatus) {
            // Both channels may fire for the same order. An exception from the first is logged and
            // also skips the second.
            try {
                String url = getSettings().taxSettings.primaryNotifyUrl;
                if (!StringUtils.isNullOrEmpty(url) && getSettings().taxSettings.primaryUnits().contains(order.unit)) {
                    WorkerNotifier Notifier = new WorkerNotifier();
                    Notifier.setUrlTemplate(url).send(1, order.getRootOrder().key.guid.asGUID(), order.minDisplayNum, order.isPaid?1:0);
                }
                url = getSettings().taxSettings.secondaryNotifyUrl;
                if (!StringUtils.isNullOrEmpty(url) && getSettings().taxSettings.secondaryUnits().contains(order.unit)) {
                    WorkerNotifier Notifier = new WorkerNotifier();
                    Notifier.setUrlTemplate(url).send(2, order.getRootOrder().key.guid.asGUID(), order.minDisplayNum, order.isPaid?1:0);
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
}
