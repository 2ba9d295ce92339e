package core.models;

import core.DbManager;
import core.References;
import core.enums.AppErrorCodes;
import core.enums.AppSettingsEnums.EAppSettingsSecretCodes;
import core.enums.CollectingState;
import core.helpers.CommonHelper;
import core.helpers.Log;
import core.models.references.Station;
import core.models.settings.MainSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.IntArrays;
import core.models.OrderAction;
import org.joda.time.LocalDateTime;

public class Session extends Thread {

    private static final String[] STRINGS;
    private long mark;

    public Station station;
    public final OrderCache cache;
    public boolean terminated;

    private final Map<OrderKey, Order> ordersByKey;

    private final OrderList orders;

    private final boolean[] flags;
    private final boolean[] editable;

    private final int index;

    private class Flag {
        public boolean changed = false;

        public Flag() {}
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
            limitedCategories = IntArrays.toPrimitive(getSettings().layoutSettings.selectedIds.toArray(new Integer[0]));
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
                    OrderLine found = order.findLineByGuid(new ApiGUID(req.products.get(i).guid));
                    if (found == null) return AppErrorCodes.ERR_SESSION_STATE_CAN_NOT_BE_SETTED;

                    if (!found.isRemoved(settings)) {
                        int st = found.kdsState;
                        if (settings.secretCodes.contains(EAppSettingsSecretCodes.feature_collecting) &&
                                found.collecting &&
                                settings.serviceSettings.stateFlags.get(CollectingState.collecting)) {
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
                    && settings.serviceSettings.stateFlags.get(CollectingState.collecting)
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
                OrderLine found = order.findLineByGuid(new ApiGUID(req.products.get(i).guid));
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
                orders.sortOrders(settings.taxSettings.getSortMode());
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
     * order. flag.changed records any change. The result gathers registerStateChange callbacks.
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
                        && mod.portions.stateFor(modQuantity) >= targetState) skip = true;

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

                        for (int i = targetState; i <= CollectingState.lastIndex(); i++) {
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


                            RKOrderLineStateCounter newState = new RKOrderLineStateCounter();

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
                        if (!noMod && found.linkedGuid != null) {
                            if (constQuantity > 0) {
                                var linked = parent.findLineByGuid(found.linkedGuid);
                                if (linked == null) linked = found.ownerOrder.findLineByGuid(found.linkedGuid);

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
                    int state = found.portions.stateBelow(Integer.MAX_VALUE, skipCollecting);
                    int stateQuantity = found.portions.quantityAt(state);
                    int kept;
                    if (state != line.kdsState) {
                        kept = fullQuantity - stateQuantity;
                    } else {
                        kept = 0;
                    }

                    while (state > line.kdsState && stateQuantity < fullQuantity) {
                        int rest = fullQuantity - stateQuantity;
                        if (rest > kept) kept = rest;
                        state = found.portions.stateBelow(state, skipCollecting);
                    }

                    if (state == line.kdsState) {
                        int moved = found.portions.quantityAt(state);
                        int available = fullQuantity - kept;

                        if (available <= 0) continue;

                        if (moved > available) moved = available;

                        if (moved > quantity) moved = quantity;

                        if (moved == 0) continue;

                        boolean changed = false;
                        int next;
                        // remove the moved quantity from every state above the target one
                        for (; state > targetState; state = next) {
                            Iterator<RKOrderLineStateCounter> iterator = found.portions.iterator();
                            int rest = moved;
                            while (iterator.hasNext() && rest != 0) {
                                RKOrderLineStateCounter portion = iterator.next();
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

                            next = found.portions.stateBelow(state, skipCollecting);
                            // stateBelow returning the same state means there is none lower.
                            if (state == next) {
                                break;
                            }
                        }

                        // A portion at the target is created only when the walk stopped above it,
                        // and never for target 0. Quantity dropped to state 0 is left with no
                        // portion at all.
                        if (state != targetState && targetState != 0) {
                            RKOrderLineStateCounter newState = new RKOrderLineStateCounter();
                            newState.count = moved;
                            flag.changed = true;
                            newState.serial = References.nextId.incrementAndGet();
                            newState.kind = targetState;
                            newState.createdAt = LocalDateTime.now();
                            newState.guid = this.station.guid;
                            newState.statusFlags = this.getSlotId();

                            found.portions.add(newState);

                            registerStateChange(settings, found.ownerOrder, targetState, callbacks, found, newState, eventFlags, true, collectingState, null);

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
                            int newKdsState = found.portions.stateFor(found.quantity);
                            if (found.kdsState != newKdsState) {
                                found.kdsState = newKdsState;
                                found.dataVersion++;
                                DbManager.dbManager.updateOrderLine(found.ownerOrder.id, found, false);
                                found.ownerOrder.dataVersion++;
                                DbManager.dbManager.updateOrder(found.ownerOrder, false);
                            }
                        }

                        if (!noMod && found.linkedGuid != null && moved > 0) {
                            var linked = found.ownerOrder.findLineByGuid(found.linkedGuid);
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
                            int groupQ = mod.portions.quantityAt(targetState);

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
                        int doneQuantity = found.portions.quantityAt(targetState);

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

                            registerStateChange(settings, found.ownerOrder, targetState, callbacks, found, state, eventFlags, false, collectingState, null);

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
                        RKOrderLineStateCounter newState = new RKOrderLineStateCounter();
                        newState.count = delta;
                        flag.changed = true;

                        newState.serial = References.nextId.incrementAndGet();

                        newState.kind = targetState;
                        newState.createdAt = LocalDateTime.now();
                        newState.guid = this.station.guid;
                        newState.statusFlags = this.getSlotId();

                        found.portions.add(newState);


                        registerStateChange(settings, found.ownerOrder, targetState, callbacks, found, newState, eventFlags, true, collectingState, null);

                        DbManager.dbManager.saveOrderLineStation(newState, found.id, true);
                        found.dataVersion++;

                        DbManager.dbManager.updateOrderLine(found.ownerOrder.id, found, false);
                        found.ownerOrder.dataVersion++;
                        DbManager.dbManager.updateOrder(found.ownerOrder, false);
                    }

                    // The linked line follows with the same quantity.
                    if (!noMod && found.linkedGuid != null) {
                        if (found.linkedGuid != null) {
                            var linked = found.ownerOrder.findLineByGuid(found.linkedGuid);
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


}
