package core.models;

import core.enums.AppSettingsEnums;
import core.enums.CollectingState;
import core.enums.SortEnums;
import core.helpers.CommonHelper;
import core.helpers.Log;
import core.helpers.RuleMatcher;
import core.models.references.Station;
import core.models.settings.ActionEntry;
import core.models.settings.ActionGroup;
import core.models.settings.MainSettings;
import core.models.settings.ZoneSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Session extends Thread {
    private static final String[] strings;
    private IdPool currentState;
    private final FilterRules settings;
    private final boolean[] flags;
    public Station station;
    private final int sessionIndex;
    private final Map<OrderKey, Order> ordersByKey;

    private class Flag {
        public boolean changed = false;

        public Flag() {
        }
    }

    /**
     * Decides which print alerts an order needs and records them as print_state marks on lines or
     * on the order's payments. It works in passes: zones that always print per line, zones that
     * always print per order, then per-line and per-order printing driven by menu categories. Any
     * exception is logged and swallowed, so a print failure never reaches the caller.
     */
    private void printOrder(Order order, boolean collecting) {
        String[] guard = ApiGUID.guard();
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
                    if (categories.next().actions.hasAction(AppSettingsEnums.ActionType.act_print)) {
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
            Order memOrder = order.getMemOrder();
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
                            if (group.kind == AppSettingsEnums.ScheduleType.newOrder && !order.isNew() && guard == null) {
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
                                if (ag.actions.hasAction(AppSettingsEnums.ActionType.act_print)) {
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
                    if (item1.isGroup()) {
                        for (OrderLine dish : item1.orderlines) {
                            int minState = dish.getStatusCode(settings, memOrder,
                                    settings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_collecting));
                            for (ZoneSettings itemx : getSettings().itemGroups
                                    .select(item -> item.status == AppSettingsEnums.StatusType.dish
                                            && item.category == AppSettingsEnums.CategoryType.none)) {
                                if (itemx.locked && itemx.kind != null) {
                                    if (itemx.kind == AppSettingsEnums.ScheduleType.newOrder && !order.isNew() && guard == null) {
                                        continue;
                                    }
                                    // A zone fires only when its kind code equals the line's
                                    // current status code.
                                    if (itemx.kind.code() == minState) {
                                        // Skips a line sitting at the order's minimum display
                                        // state when order-level printing is also due.
                                        if (needOrder && getSettings().itemGroups
                                                .select(item -> item.status == AppSettingsEnums.StatusType.dish && item.category == null)
                                                .size() > 0 && order.minDisplayNum == minState && guard == null) {
                                            continue;
                                        }
                                        // Each mark is pushed only once per zone, checked by
                                        // isAlreadyPrinted, and only when isPrintAllowed agrees.
                                        if (!isAlreadyPrinted(order, dish, itemx, null, null) && isPrintAllowed(order, dish, itemx, collecting)) {
                                            // The mark is written under the memOrder write lock.
                                            // The finally block releases the lock even if
                                            // pushShowed throws.
                                            memOrder.lockWrite();
                                            try {
                                                dish.pushShowed(order.getMemOrder(), station.guid, itemx.guid, OrderExtra.AlertState.print_state);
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
                    int minState = item1.getStatusCode(settings, memOrder,
                            settings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_collecting));
                    for (ZoneSettings itemx : getSettings().itemGroups
                            .select(item -> item.status == AppSettingsEnums.StatusType.dish
                                    && item.category == AppSettingsEnums.CategoryType.none)) {
                        if (itemx.locked && itemx.kind != null && itemx.kind.code() == minState) {
                            if (itemx.kind == AppSettingsEnums.ScheduleType.newOrder && !order.isNew() && guard == null
                                    || needOrder && getSettings().itemGroups
                                    .select(item -> item.status == AppSettingsEnums.StatusType.dish
                                            && item.category == AppSettingsEnums.CategoryType.none).size() > 0
                                    && order.minDisplayNum == minState && guard == null) {
                                continue;
                            }
                            if (!isAlreadyPrinted(order, item1, itemx, null, null) && isPrintAllowed(order, item1, itemx, collecting)) {
                                memOrder.lockWrite();
                                try {
                                    item1.pushShowed(order.getMemOrder(), station.guid, itemx.guid, OrderExtra.AlertState.print_state);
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
                int minState = order.getStatusCode(settings, memOrder,
                        settings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_collecting));
                for (ZoneSettings itemx : getSettings().itemGroups
                        .select(item -> item.status == AppSettingsEnums.StatusType.order
                                && item.category == AppSettingsEnums.CategoryType.none)) {
                    if (itemx.locked && itemx.kind != null && itemx.kind.code() == minState) {
                        if (itemx.kind == AppSettingsEnums.ScheduleType.newOrder && !order.isNew() && guard == null) {
                            continue;
                        }
                        ApiGUID[] data;
                        int[] sub;
                        // The print key depends on split mode. byDish and byPackage include the
                        // order key, the classification modes add the classification as a
                        // sub-value, and the default keys only on station and zone.
                        switch (settings.takeOutSettings.splitMode) {
                            case byDish:
                            case byPackage:
                                data = new ApiGUID[]{station.guid, itemx.guid, order.key.guid};
                                sub = null;
                                break;
                            case byPackageAndClassification:
                                data = new ApiGUID[]{station.guid, itemx.guid, order.key.guid};
                                sub = new int[]{order.getClassification()};
                                break;
                            case byClassification:
                                data = new ApiGUID[]{station.guid, itemx.guid};
                                sub = new int[]{order.getClassification()};
                                break;
                            default:
                                data = new ApiGUID[]{station.guid, itemx.guid};
                                sub = null;
                                break;
                        }
                        if (!isAlreadyPrinted(order, null, itemx, data, sub) && isPrintAllowed(order, null, itemx, collecting)) {
                            memOrder.payments.pushShowed(memOrder, 0, OrderExtra.AlertState.print_state, data, sub, true);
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
                    if (item.isGroup()) {
                        for (OrderLine ols : item.orderlines) {
                            if (RuleMatcher.matches(ordersByKey, settings, selectedCategory, order, ols, null)
                                    && !isAlreadyPrinted(order, ols, selectedZonePrint, null, null)
                                    && isPrintAllowed(order, ols, selectedZonePrint, collecting)) {
                                memOrder.lockWrite();
                                try {
                                    ols.pushShowed(order.getMemOrder(), station.guid, selectedZonePrint.guid, OrderExtra.AlertState.print_state);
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
                            && !isAlreadyPrinted(order, item, selectedZonePrint, null, null)
                            && isPrintAllowed(order, item, selectedZonePrint, collecting)) {
                        memOrder.lockWrite();
                        try {
                            item.pushShowed(order.getMemOrder(), station.guid, selectedZonePrint.guid, OrderExtra.AlertState.print_state);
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
                switch (settings.takeOutSettings.splitMode) {
                    case byDish:
                    case byPackage:
                        sub = new ApiGUID[]{station.guid, selectedZonePrint.guid, order.key.guid};
                        break;
                    case byPackageAndClassification:
                        sub = new ApiGUID[]{station.guid, selectedZonePrint.guid, order.key.guid};
                        data = new int[]{order.getClassification()};
                        break;
                    case byClassification:
                        sub = new ApiGUID[]{station.guid, selectedZonePrint.guid};
                        data = new int[]{order.getClassification()};
                        break;
                    default:
                        sub = new ApiGUID[]{station.guid, selectedZonePrint.guid};
                        break;
                }
                if (!isAlreadyPrinted(order, null, selectedZonePrint, sub, data) && isPrintAllowed(order, null, selectedZonePrint, collecting)) {
                    memOrder.payments.pushShowed(memOrder, 0, OrderExtra.AlertState.print_state, sub, data, true);
                }
            }
        } catch (Exception e) {
            // strings[8] is the log message.
            Log.error(strings[8], e);
        }
    }

    /**
     * Splits the order's visible, filter-matching top-level lines into sub-orders according to
     * takeOutSettings.splitMode. It numbers and keys each new sub-order, copies matching children,
     * and returns only the sub-orders isOrderAllowed accepts. An order with no matching lines
     * yields an empty list.
     */
    private List<Order> splitOrder(Order order) {
        String[] guard = ApiGUID.guard();
        List<Order> splitOrders = new ArrayList<>();
        MainSettings cs = getSettings();

        for (int i = 0; i < order.orderlines.size(); i++) {
            OrderLine line = order.orderlines.get(i);
            // With showMode savedOnly, unsaved lines are left out.
            if (line.isVisibleFor(getSettings(), cs.showOrderSettings.showMode != AppSettingsEnums.ShowMode.savedOnly,
                    cs.takeOutSettings.lineFilter, cs.takeOutSettings.lineGroup) || guard != null) {
                line.refresh();
                // Slot and guid filters are applied per line only when their scope is dish.
                if (line.matchesFilter(cs, settings, station.guid) &&
                        (cs.showOrderSettings.slotScope != AppSettingsEnums.ApplyScope.dish || line.matchesSlot(cs, flags, station.guid, getSlotId())) &&
                        (cs.showOrderSettings.filterScope != AppSettingsEnums.ApplyScope.dish || line.matchesGuids(cs, settings.guids))) {
                    OrderLine newLine = copyLine(line);
                    // Existing sub-order to reuse. It stays null for byDish, so every line there
                    // gets its own sub-order.
                    Order preDestOrder = null;
                    if (cs.takeOutSettings.splitMode != AppSettingsEnums.SplitMode.byDish) {
                        // every sub-order is checked, so the last matching one is taken
                        for (int i_d = 0; i_d < splitOrders.size(); i_d++) {
                            Order cancelOrder2 = splitOrders.get(i_d);
                            // Matching rule per mode. byPackage compares the line's sessionGuid
                            // with the sub-order key. byClassification compares streamIdent with
                            // the sub-order's first line. byPackageAndClassification requires
                            // both. The default reuses a sub-order only when exactly one exists,
                            // so all lines end up in a single order.
                            switch (cs.takeOutSettings.splitMode) {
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
                    destOrder.orderlines.addItem(newLine);

                    // Key of a new sub-order: the line guid for byDish, the line's sessionGuid for
                    // byPackage, and the parent's key otherwise. The split modes record the parent
                    // key in extraGUID.
                    if (created) {
                        switch (cs.takeOutSettings.splitMode) {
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
                                if (cs.takeOutSettings.splitMode != AppSettingsEnums.SplitMode.byDish
                                        && cs.takeOutSettings.splitMode != AppSettingsEnums.SplitMode.byPackage
                                        && cs.takeOutSettings.splitMode != AppSettingsEnums.SplitMode.byClassification
                                        && cs.takeOutSettings.splitMode != AppSettingsEnums.SplitMode.byPackageAndClassification
                                        || !newLine.cancelled) {
                                    destOrder.extraGUID = ApiGUID.createFrom(oldOrder.extraGUID);
                                }
                                if (!CommonHelper.arrayContains(cs.takeOutSettings.numberMode,
                                        SortEnums.BackGenMode.BACK_GEN_2C, SortEnums.BackGenMode.BACK_GEN_3C)) {
                                    break numbering;
                                }
                                destOrder.assignVisitNum(cs.takeOutSettings.numberMode, cs.takeOutSettings.splitMode);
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
                                    destOrder.assignVisitNum(cs.takeOutSettings.numberMode, cs.takeOutSettings.splitMode);
                                    if (guard == null) {
                                        break;
                                    }
                                default:
                                    destOrder.visitNum = destOrder.visitNum == 0 ? currentState.take() : destOrder.visitNum;
                            }

                            // After numbering, the classification modes get a fresh key, byPackage
                            // and byDish keep the key set above, and other modes fall back to the
                            // parent order's key.
                            switch (cs.takeOutSettings.splitMode) {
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
                                cs.takeOutSettings.lineFilter, cs.takeOutSettings.lineGroup) || guard != null)
                                && oline.matchesFilter(cs, settings, station.guid)
                                && (cs.showOrderSettings.slotScope != AppSettingsEnums.ApplyScope.dish || oline.matchesSlot(cs, flags, station.guid, getSlotId()))
                                && (cs.showOrderSettings.filterScope != AppSettingsEnums.ApplyScope.dish || oline.matchesGuids(cs, settings.guids))) {
                            OrderLine newLine2 = copyLine(oline);
                            newLine2.setOrder(destOrder);
                            newLine.orderlines.addItem(newLine2);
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
                                destOrder.orderlines.removeItem(newLine);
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
                                    for (i_d = 1; i_d <= CollectingState.taken.code(); i_d++) {
                                        int min = -1;

                                        for (OrderLine ii : newLine.orderlines) {
                                            if (!ii.isRemoved(cs)) {
                                                int ql = ii.getQuantityFor(cs.isFastFood());
                                                int val = ii.portions.countFor(i_d) * qty / ql;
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
                                            TimestampedRef ref = newLine.portions.find(i_d, null);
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
                    (cs.takeOutSettings.splitMode == AppSettingsEnums.SplitMode.byDish ||
                            cs.takeOutSettings.splitMode == AppSettingsEnums.SplitMode.byPackage)) {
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

}
