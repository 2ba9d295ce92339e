package core.models;

import core.enums.AppSettingsEnums;
import core.enums.NotifyEvent;
import core.enums.SortEnums;
import core.helpers.CommonHelper;
import core.helpers.Log;
import core.helpers.OrderPrinter;
import core.helpers.RuleMatcher;
import core.models.references.Station;
import core.models.settings.ActionEntry;
import core.models.settings.ActionGroup;
import core.models.settings.MainSettings;
import core.models.settings.ZoneSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Session extends Thread {

    private static final String[] strings;
    private final SessionContext context;
    private OrderList archivedOrders;

    public final ReentrantLock lock; // Блокировка потока

    public Station station;
    public final OrderCache cache;
    private final OrderList orders;
    private final int maxOrders;
    private final Map<OrderKey, Order> ordersByKey;

    private int counter2 = 0;
    private final boolean[] flags;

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
            lockOrders();
            try {
                for (Order o : orders) {
                    count += o.countDistinctSessionsChanges();
                }
            } finally {
                unlockOrders();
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
            Log.debug(station.name + Session.strings[58]);
            if (o != null || ol != null) {
                if (o != null) {
                    // Line times are refreshed from the archive only on a forced print of an order
                    // still in the live list.
                    if (force && orders.anyMatch(order -> order.id == o.id)) {
                        o.updateLineTimes(archivedOrders);
                    }
                    if (ol != null) {
                        Log.debug(Session.strings[61]);
                    } else {
                        Log.debug(Session.strings[81]);
                    }

                    int groupSize = zone.countUnits();
                    int sortType = zone.sortOrder;
                    if (groupSize == 0) {
                        Log.error(Session.strings[18]);

                        return false;
                    }
                    if (sortType == 0) {
                        Log.error(Session.strings[66]);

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

                    Log.debug(station.name + Session.strings[85]);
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
            line1.modifiers.add(om);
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
        Log.debug(Session.strings[9]);
        final MainSettings s1 = getSettings();
        boolean readLocked = false;
        if (updateFrom.dbManager != null) {
            updateFrom.readLock();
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
                updateFrom.readUnlock();
                readLocked = false;
                for (Order o : sourceOrders) {
                    if (o.tryLockAndCheck(station.guid, s1.isTakeOutEnabled())) {
                        o.applyToLines(station.guid, s1.isTakeOutEnabled());
                    }
                    o.applyServiceSettings(getSettings(), getSettings().serviceSettings.printerTimeout);
                }
                updateFrom.readLock();
                readLocked = true;
                final List<Order> targetOrders = findOrdersByKey(updateFrom.key);
                updateFrom.readUnlock();
                readLocked = false;

                if (sourceOrders.size() > 0) {
                    // Identical source and target sets mean nothing changed, so the method returns
                    // false before touching the live list.
                    if (targetOrders.size() != 0 && sameOrders(sourceOrders, targetOrders)) {
                        Log.debug(Session.strings[71]);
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
                                    Order o = updateFrom.getRootOrder();
                                    // Each event sounds once per station: the marker stored on the
                                    // root order's payments is checked first and added after
                                    // notifying. New-order alerts go only to orders that replaced
                                    // nothing, paid alerts only to replacements that are paid.
                                    if (o != null && !o.payments.containsItem(o, OrderExtra.AlertState.sound_state,
                                        new ApiGUID[]{station.guid, getGuidForEvent(NotifyEvent.NEW_ORDER)}, null)) {
                                        notifyOnEvent(NotifyEvent.NEW_ORDER);
                                        o.payments.addItemDefaultFlags(o, 0, OrderExtra.AlertState.sound_state,
                                            new ApiGUID[]{station.guid, getGuidForEvent(NotifyEvent.NEW_ORDER)}, null, true);
                                    }
                                } else if (no.isPaid) {
                                    Order o = updateFrom.getRootOrder();
                                    if (o != null && !o.payments.containsItem(o, OrderExtra.AlertState.sound_state,
                                        new ApiGUID[]{station.guid, getGuidForEvent(NotifyEvent.ORDER_PAID)}, null)) {
                                        notifyOnEvent(NotifyEvent.ORDER_PAID);
                                        o.payments.addItemDefaultFlags(o, 0, OrderExtra.AlertState.sound_state,
                                            new ApiGUID[]{station.guid, getGuidForEvent(NotifyEvent.ORDER_PAID)}, null, true);
                                    }
                                }
                            }
                        } else if (no.fromDatabase) {
                            anyNew = true;
                        } else if (getSettings().takeOutSettings.backGenMode == SortEnums.BackGenMode.BACK_GEN) {
                            updateState(no.visitNum);
                        }
                        // A replacement whose old row was shown (rowIndex >= 0) but whose new
                        // display number is -1 raises the deleted event once.
                        if (!isNewOrder && no.fromDatabase && no.rowIndex >= 0 && no.minDisplayNum == -1) {
                            Order o = updateFrom.getRootOrder();
                            if (o != null && !o.payments.containsItem(o, OrderExtra.AlertState.sound_state,
                                new ApiGUID[]{station.guid, getGuidForEvent(NotifyEvent.ORDER_DELETED)}, null)) {
                                notifyOnEvent(NotifyEvent.ORDER_DELETED);
                                o.payments.addItemDefaultFlags(o, 0, OrderExtra.AlertState.sound_state,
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
                    updateFrom.readLock();
                    readLocked = true;
                }
                final List<Order> targetOrders2 = findOrdersByKey(updateFrom.key);
                if (readLocked) {
                    updateFrom.readUnlock();
                    readLocked = false;
                }

                if (targetOrders2 != null && targetOrders2.size() > 0) {
                    for (int b = 0; b < targetOrders2.size(); b++) {
                        final Order o = targetOrders2.get(b);
                        publishOrder(o, true);
                        if (updateFrom.dbManager != null) {
                            notifyExternalMessage(updateFrom, !updateFrom.fromDatabase ? updateFrom.isPaid : o.isPaid);
                        }
                        Log.debug(Session.strings[7] + o.key.guid.toString() + Session.strings[50] + o.id);
                        removeOrder(o, true);
                    }
                    Log.info(Session.strings[30]);
                    removedAny = true;
                }
            }
        } catch (Throwable e) {
            // Any error releases a still-held read lock before rethrowing, so the caller never
            // inherits it.
            if (readLocked && updateFrom.hasReadLock()) {
                updateFrom.readUnlock();
            }
            Log.debug(Session.strings[56]);
            throw e;
        }
        if (readLocked && updateFrom.hasReadLock()) {
            updateFrom.readUnlock();
        }
        Log.debug(Session.strings[56]);
        if (removedAny) {
            return true;
        }
        Log.debug(Session.strings[11]);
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
                    Order o2 = o.getRootOrder();
                    if (o2 != null) {
                        if (!o2.payments.containsItem(o2, OrderExtra.AlertState.sound_state,
                            new ApiGUID[]{station.guid, gr.guid}, null)) {
                            sendEvent(s1.displaySettings.l, soundTrigger.textFor(s1.displaySettings.l));
                            o2.payments.addItemDefaultFlags(o2, 0, OrderExtra.AlertState.sound_state,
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
                        OrderRequest b = o.buildCashGroupInfo(true);
                        b.state = stateValue;
                        b.userId = counter2;
                        saveOrderChanges(b);
                    } else {
                        OrderRequest b = o.buildCashGroupInfo(false);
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

                        b.userId = counter2;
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
                    Order or = o.getRootOrder();
                    // The pending check runs under the root order's read lock and the marker push
                    // under its write lock, and both are released in finally.
                    if (la && soundAction && !soundTriggered) {
                        if (or != null) {
                            or.readLock();
                            boolean exists;
                            try {
                                exists = l.isPendingFor(or, station.guid, gr.guid, OrderExtra.AlertState.sound_state);
                            } finally {
                                or.readUnlock();
                            }
                            if (!exists) {
                                sendEvent(s1.displaySettings.l, soundTrigger.textFor(s1.displaySettings.l));
                                or.lockWrite();
                                try {
                                    l.pushShowed(o.getRootOrder(), station.guid, gr.guid, OrderExtra.AlertState.sound_state);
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
                            or.readLock();
                            boolean showed;
                            try {
                                showed = l.isPendingFor(or, station.guid, gr.guid, OrderExtra.AlertState.sound_state);
                            } finally {
                                or.readUnlock();
                            }
                            if (!showed) {
                                sendEvent(s1.displaySettings.l, soundTrigger.textFor(s1.displaySettings.l));
                                or.lockWrite();
                                try {
                                    l.pushShowed(or, station.guid, gr.guid, OrderExtra.AlertState.sound_state);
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
                                or.readLock();
                                boolean shown;
                                try {
                                    shown = l2.isPendingFor(or, station.guid, gr.guid, OrderExtra.AlertState.sound_state);
                                } finally {
                                    or.readUnlock();
                                }
                                if (!shown) {
                                    sendEvent(s1.displaySettings.l, soundTrigger.textFor(s1.displaySettings.l));
                                    or.lockWrite();
                                    try {
                                        l2.pushShowed(or, station.guid, gr.guid, OrderExtra.AlertState.sound_state);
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
                                or.readLock();
                                boolean pended;
                                try {
                                    pended = l2.isPendingFor(or, station.guid, gr.guid, OrderExtra.AlertState.sound_state);
                                } finally {
                                    or.readUnlock();
                                }
                                if (!pended) {
                                    sendEvent(s1.displaySettings.l, soundTrigger.textFor(s1.displaySettings.l));
                                    or.lockWrite();
                                    try {
                                        l2.pushShowed(or, station.guid, gr.guid, OrderExtra.AlertState.sound_state);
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
            o.resetState(s1);
            modified = true;
        }
        if (modified) {
            o.saveVersion++;
        }
        return modified;
    }

    private class Flag {
        public boolean changed = false;

        public Flag() {}
    }
}
