package core.models;

import core.DbManager;
import core.References;
import core.api.basemodels.BaseList;
import core.enums.AppSettingsEnums;
import core.enums.CashGroupProtocol;
import core.enums.CollectingState;
import core.enums.SortEnums;
import core.helpers.CommonHelper;
import core.helpers.Log;
import core.helpers.OrderNumGen;
import core.models.references.Employee;
import core.models.references.OrderCategory;
import core.models.references.OrderType;
import core.models.references.Table;
import core.models.settings.BaseItemSettings;
import core.models.settings.MainSettings;
import core.models.settings.SettingsBundle;
import core.models.settings.SettingsGroup;
import core.rk7.models.xml.Rk7CashFormat;
import core.utils.StringUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

/**
 * Fields marked transient are skipped by Java serialization, so only the non-transient header
 * fields and orderlines travel with a serialized Order; a deserialized instance has null lock,
 * key, payments and the other transient collections.
 */
public class Order {
    /**
     * Text table filled once by the static initializer and read only by position: some entries are
     * log messages, others are the tokens that formatPattern replaces and the format and modulus
     * that getFormattedNumber uses, so reordering entries changes behaviour.
     */
    private static final String[] STRINGS;
    /**
     * Recorded by assignNumber on every call, including calls whose scheme is not one of the back
     * schemes and so leave backNumber untouched.
     */
    public AppSettingsEnums.TakeOutMode numberingMode;
    /**
     * Short number derived in assignNumber: the generator value reduced modulo 100 or 1000, or the
     * full value when that remainder is zero.
     */
    public int backNumber;
    /**
     * When non-empty this order is an aggregate: getMainOrder returns this instance,
     * mergeFromSubOrders builds the header from the entries, and the sub-order lock helpers walk
     * the list in index order.
     */
    public transient ArrayList<Order> subOrders = new ArrayList<>();
    /**
     * Guards orderlines during merges: applyUpdate and local applyToLines take the write lock,
     * hasSameLines and tryLockAndCheck the read lock. A ReentrantReadWriteLock cannot upgrade a
     * held read lock to a write lock, so a thread must not call a write path while holding the
     * read lock.
     */
    private transient ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Delayed-session bookkeeping rebuilt by updateSessionStates and refreshed by
     * refreshSessionStates; hasUnfinishedSessions reads it.
     */
    public transient ArrayList<SessionState> sessionStates;
    /**
     * Per order, line, modifier and station inclusion flags; recordChange adds or flips entries,
     * and matching ignores the included flag itself.
     */
    public transient ArrayList<ChangeKey> changeKeys;
    public transient OrderItems payments;
    public transient EntryList discounts;
    /**
     * key.guid is the identity used to look the order up in References.orders; getMainOrder,
     * getGuidText and getPlainGuid depend on it being set.
     */
    public transient OrderKey key;
    /**
     * Top-level lines; each line's own orderlines holds its child lines. Most methods walk exactly
     * these two levels, and the ones that need every line call getAllLines.
     */
    public OrderLineList orderlines;
    /**
     * Starts at 1 and is bumped on each header or state change (applyUpdate, setDroped,
     * bumpVersion), so a newer in-memory copy is recognisable by a larger value; volatile so
     * readers outside the lock see the latest count.
     */
    public volatile int dataVersion;
    public volatile int saveVersion;
    /**
     * Highest version seen from the cash side; applyUpdate only ever raises it, never lowers it.
     */
    public volatile int rkVersion;
    public transient DbManager dbManager;
    /**
     * Lowest line display state: updateStatus stores the minimum kdsState or -1 when no line
     * counts, updateMinDisplayNum stores 0 as soon as a line is at state 0 or below, and dropped
     * orders get -1. getGuidCode treats a negative value as "no code".
     */
    public int minDisplayNum;
    public boolean needsRecalc;
    public boolean isDroped;
    /**
     * Set for orders loaded from storage; isNew returns its negation.
     */
    public transient boolean fromDatabase;
    public transient int rowIndex;
    /**
     * In an aggregate, the smallest positive value among sub-orders, taken by mergeFromSubOrders.
     */
    public transient long maxSeconds;
    /**
     * In an aggregate, true when any sub-order has it; updateStatus instead sets it only when
     * every top line is collecting.
     */
    public boolean allSessionsDone;
    /**
     * Summed across sub-orders by mergeFromSubOrders and compared in headerEquals, so a price
     * change alone counts as a header change.
     */
    public long price;
    public transient int cashgroup_id;
    /**
     * Its low 16 bits (taken from the main order) form the high part of the numeric display number
     * in getFormattedNumber.
     */
    public transient int cashgroup_ident;
    /**
     * Sequence number within the shift; applyUpdate treats a change of it or of shiftNum as a
     * reorganised order and matches lines by content instead of guid.
     */
    public int orderSeqNum;
    public String orderName;
    public LocalDateTime receivingTime;
    public String visit;
    public String guest_labels;
    /**
     * Key into References.employees; fillNames turns it into waiterName and waiterAltName, and
     * resolveState matches the employee code against WAITER groups.
     */
    public transient int waiterIdent;
    public transient int categoryIdent;
    public transient int typeIdent;
    public transient LocalDateTime sentTime;
    /**
     * Station code taken from the cash message; used by the unit filters, by the unit-based
     * settings sets, and as the letter index in getFormattedNumber.
     */
    public int unit;
    public transient LocalDateTime readyTime;
    public String tableName;
    public transient int shiftNum;
    public String comment;
    public String unSavedComment;
    public boolean isPaid;
    public transient CashGroupProtocol protocol;
    public String eqNum;
    public transient int id;
    /**
     * Name of the display group chosen by resolveState; getState re-resolves before returning it,
     * while isState compares the stored value as it is.
     */
    private String state;
    /**
     * When set, getMainOrder looks the order up by this guid instead of key.guid.
     */
    public transient ApiGUID extraGUID;
    public int visitNum;
    public String waiterName;
    public transient String waiterAltName;
    public String categoryName;
    public transient String categoryAltName;
    public String typeName;
    public transient String typeAltName;
    public long minReadySeconds;
    public String routeName;
    public LocalDateTime paidTime;
    public String park_num;
    public LocalDateTime park_date;
    /**
     * Compared in headerEquals but not copied by copyHeaderFrom.
     */
    public int collectingFlag;

    static {
        String[] decoded = new String[34];
        String data = "";
        int limit = 514;
        int index = 0;
        int pos = -1;
        char length = '\t';
        outer: while (true) {
            int seed = 71;
            int start = pos + 1;
            String chunk = data.substring(start, start + length);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int count = chars.length;
                for (int i = 0; count > i; i++) {
                    char ch = chars[i];
                    int mod = i % 7;
                    int mask = 2;
                    if (mod != 0) {
                        if (mod != 1) {
                            if (mod != 2) {
                                mask = mod != 3 ? mod != 4 ? mod != 5 ? 100 : 111 : 33 : 116;
                            }
                        } else {
                            mask = 53;
                        }
                    } else {
                        mask = 91;
                    }
                    chars[i] = (char) (seed ^ mask ^ ch);
                }
                String value = new String(chars).intern();
                int next = index + 1;
                int end;
                if (pass != 0) {
                    decoded[index] = value;
                    pos = start + length;
                    if (pos < limit) {
                        length = data.charAt(pos);
                        index = next;
                        break;
                    }
                    limit = 18;
                    data = "";
                    index = next;
                    end = -1;
                    length = '\t';
                } else {
                    decoded[index] = value;
                    end = start + length;
                    if (end >= limit) {
                        STRINGS = decoded;
                        break outer;
                    }
                    length = data.charAt(end);
                    index = next;
                }
                seed = 27;
                start = end + 1;
                chunk = data.substring(start, start + length);
                pass = 0;
            }
        }
    }

    /**
     * Records, on the main order's lines, that the source line identified by guid was shown: each
     * top line of this order and each child line is asked for its source line, and any hit is
     * recorded against the main order. Remote callers lock all sub-orders for writing, local
     * callers the main order's write lock; if acquiring the sub-order locks throws, nothing is
     * recorded.
     */
    public void applyToLines(ApiGUID guid, boolean isRemote) {
        Order target = getMainOrder();
        if (isRemote) {
            try {
                target.lockSubOrdersWrite();
            }
            catch (Exception e) {
                target.unlockSubOrdersWrite();
                return;
            }
        } else {
            target.lockWrite();
        }
        // The nested try makes finishUpdateOrder run before the lock is released, even if a
        // recordShowed call throws, so the DbManager update bracket never stays open.
        try {
            target.dbManager.startUpdateOrder();
            try {
                for (OrderLine line : orderlines) {
                    OrderLine found = line.findSourceLine(guid);
                    if (found != null) {
                        found.recordShowed(target, guid);
                    }
                    // Child lines are searched separately, so a guid can be matched and recorded
                    // at both levels within one call.
                    for (OrderLine childLine : line.orderlines) {
                        OrderLine childFound = childLine.findSourceLine(guid);
                        if (childFound != null) {
                            childFound.recordShowed(target, guid);
                        }
                    }
                }
            }
            finally {
                target.dbManager.finishUpdateOrder();
            }
        }
        finally {
            if (isRemote) {
                target.unlockSubOrdersWrite();
            } else {
                target.unlockWrite();
            }
        }
    }

    /**
     * Deep line comparison under the read lock: false for null, another class, a different
     * top-line count or a differing header; otherwise each top line must find a partner with the
     * same guid in the other order and pass equalsDeep. For example two orders with lines A and B
     * match only if A matches A and B matches B deeply, whatever their order in the lists.
     */
    public boolean hasSameLines(Object order) {
        lockRead();
        // The null check sits before the try, so it releases the read lock itself; every later
        // return is covered by the finally block.
        if (order == null) {
            unlockRead();
            return false;
        }
        try {
            if (order.getClass() != getClass()) {
                return false;
            }
            Order small = (Order) order;
            if (orderlines.size() != small.orderlines.size()) return false;
            if (!headerEquals(order)) return false;
            // Pairwise guid search, so the cost grows with the square of the line count; matching
            // stops at the first line with the same guid.
            for (int i = 0; i < orderlines.size(); i++) {
                boolean found = false;
                for (int j = 0; j < small.orderlines.size(); j++) {
                    if (orderlines.get(i).guid.equals(small.orderlines.get(j).guid)) {
                        if (!orderlines.get(i).equalsDeep(
                                small.orderlines.get(j), true)) {
                            return false;
                        }
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return false;
                }
            }
            return true;
        }
        finally {
            unlockRead();
        }
    }

    /**
     * Builds an empty order owned by dbManager: empty line tree and collections, dataVersion 1 and
     * saveVersion 0, so the first save is older than the data it stores.
     */
    public Order(DbManager dbManager) {
        orderlines = new OrderLineList(this, null);
        sessionStates = new ArrayList<>();
        changeKeys = new ArrayList<>();
        payments = new OrderItems();
        discounts = new EntryList();
        key = new OrderKey();
        dataVersion = 1;
        saveVersion = 0;
        rkVersion = 0;
        this.dbManager = dbManager;
        minDisplayNum = 0;
        needsRecalc = false;
        isDroped = false;
        fromDatabase = false;
        rowIndex = 0;
        maxSeconds = 0;
        allSessionsDone = false;
        price = 0;
    }

    /**
     * Latest ready value among non-removed lines, read from cachedSeconds, which calcReadyTimes
     * must have filled first. Starts at -1, the same marker calcReadyTimes uses for "no time", so
     * an order with no usable line gives -1; for values 100, 250 and a removed 900 the result is
     * 250.
     */
    public long getMaxLineSeconds(MainSettings mainSettings) {
        OrderLineList lines = orderlines.getAllLines();
        long seconds = -1;
        for (OrderLine line : lines) {
            if (line.isRemoved(mainSettings)) continue;
            if (line.cachedSeconds > seconds) {
                seconds = line.cachedSeconds;
            }
        }
        return seconds;
    }

    /**
     * Builds session guid to stream ident to expected ready time for all non-removed lines, child
     * lines before their parent. Delayed lines use readyAt moved back by the session's longest
     * cook time (taken from the main order) and forward by their own cook minutes; other lines use
     * readyAt as given, or startServiceTime plus cook minutes. For example readyAt 12:30, session
     * maximum 20 minutes, own cook 5 minutes gives 12:15. Where two lines share a cell, the later
     * computed time wins, except that a readyAt on a non-delayed line overwrites.
     */
    public Map<ApiGUID, Map<Integer, LocalDateTime>> getSessionTimes(
            MainSettings appSettings) {
        Map<ApiGUID, Map<Integer, LocalDateTime>> bigMap = new HashMap<>();
        for (OrderLine line : orderlines) {
            if (line.isRemoved(appSettings)) continue;
            for (OrderLine sline : line.orderlines) {
                if (sline.isRemoved(appSettings)) continue;
                Map<Integer, LocalDateTime> smap = bigMap.get(sline.sessionGuid);
                if (smap == null) {
                    smap = new HashMap<>();
                    bigMap.put(sline.sessionGuid, smap);
                }
                LocalDateTime dt = smap.get(sline.streamIdent);
                // A key present with null is a "no time" marker: this test skips it, so once a
                // delayed line without readyAt has set null, that cell stays null for the rest of
                // the pass.
                if (dt != null || !smap.containsKey(sline.streamIdent)) {
                    // Delayed lines use their delay time, others the normal ready time.
                    if (sline.delayed) {
                        if (sline.readyAt == null) {
                            smap.put(sline.streamIdent, null);
                            continue;
                        }
                        LocalDateTime ndt = sline.readyAt.minusSeconds(
                                getMainOrder().getSessionCookSeconds(appSettings, sline.
                                        sessionGuid)).plusMinutes(sline.getCookMins());
                        if (dt == null || dt.isBefore(ndt)) {
                            smap.put(sline.streamIdent, ndt);
                        }
                        continue;
                    }
                    if (sline.readyAt != null) {
                        smap.put(sline.streamIdent, sline.readyAt);
                        continue;
                    }
                    LocalDateTime ndt = sline.startServiceTime.plusMinutes(sline.getCookMins());
                    if (dt == null || dt.isBefore(ndt)) {
                        smap.put(sline.streamIdent, ndt);
                    }
                }
            }
            Map<Integer, LocalDateTime> smap = bigMap.get(line.sessionGuid);
            if (smap == null) {
                smap = new HashMap<>();
                bigMap.put(line.sessionGuid, smap);
            }
            LocalDateTime dt = smap.get(line.streamIdent);
            // Same rules as the child loop, applied to the top line after its children; a removed
            // top line was skipped earlier together with all its children.
            if (dt != null || !smap.containsKey(line.streamIdent)) {
                if (line.delayed) {
                    if (line.readyAt == null) {
                        smap.put(line.streamIdent, null);
                        continue;
                    }
                    LocalDateTime ndt = line.readyAt.minusSeconds(
                            getMainOrder().getSessionCookSeconds(appSettings, line.sessionGuid)).plusMinutes(line.getCookMins());
                    if (dt == null || dt.isBefore(ndt)) {
                        smap.put(line.streamIdent, ndt);
                    }
                    continue;
                }
                if (line.readyAt != null) {
                    smap.put(line.streamIdent, line.readyAt);
                    continue;
                }
                LocalDateTime ndt = line.startServiceTime.plusMinutes(line.getCookMins());
                if (dt == null || dt.isBefore(ndt)) {
                    smap.put(line.streamIdent, ndt);
                }
            }
        }
        return bigMap;
    }

    /**
     * Merges a freshly received copy of the same order into this stored one. Under the write lock
     * and the DbManager update bracket, the header is copied when it differs, change-log links are
     * applied, and every incoming line and child line is merged and marked. Lines the update did
     * not mention are then zeroed and persisted, and their unmatched modifiers as well. paidTime
     * is the moment to use when the order first turns paid, format supplies sessions and the
     * change log, and resetSaved also clears saved quantities.
     */
    public void applyUpdate(LocalDateTime paidTime,
                            Order order,
                            Rk7CashFormat format,
                            boolean fullUpdate,
                            boolean resetSaved) {
        Log.debug(STRINGS[4]);
        lockWrite();
        Log.debug(STRINGS[7]);
        try {
            dbManager.startUpdateOrder();
            Log.debug(STRINGS[11]);
            boolean orgChanged;
            // orgChanged drives mergeLine: false keeps matching by guid only, true also allows
            // content matching through findMatchingLine, because a new sequence number or shift
            // means line guids cannot be relied on.
            if (!headerEquals(order)) {
                if (orderSeqNum == order.orderSeqNum && shiftNum == order.shiftNum) {
                    orgChanged = false;
                } else {
                    Log.info(STRINGS[30] + key.guid.asGUID());
                    orgChanged = true;
                }
                // paidTime is only written on the unpaid-to-paid transition; copyHeaderFrom never
                // copies it, so later updates keep the first recorded moment.
                if (!isPaid && order.isPaid) {
                    this.paidTime = paidTime;
                }
                // Names are resolved again after the idents change, because copyHeaderFrom copies
                // only the idents, not the display names.
                copyHeaderFrom(order);
                fillNames();
            } else {
                orgChanged = false;
            }
            // Bumped on every update, even when header and lines turn out unchanged.
            dataVersion++;
            if (rkVersion < order.rkVersion) {
                rkVersion = order.rkVersion;
            }
            // The header row is written before any line is merged, with update mode (false), not
            // insert.
            dbManager.updateOrder(this, false);
            // Clearing the marks first is what lets the final loop find the lines this update did
            // not mention: mergeLine and findMatchingLine set marked on every line they match or
            // create.
            for (OrderLine line : orderlines) {
                line.setMarked(false);
            }
            // Runs before the merge because it can set cancelled, sent and altGuid on this order's
            // existing lines, and the zeroing loop below reads altGuid.
            applyChangeLog(order, format);
            for (OrderLine line : order.orderlines) {
                mergeLine(paidTime, line, true, orgChanged);
                // Child lines are merged one by one; mergeLine's findLine searches both levels, so
                // a child is found even if it moved under another parent.
                if (line.orderlines.size() > 0) {
                    for (OrderLine childLine : line.orderlines) {
                        mergeLine(paidTime, childLine, true, orgChanged);
                    }
                }
            }
            // Lines which are not in the update are zeroed.
            for (OrderLine line : orderlines) {
                if (!line.marked) {
                    // oldQuantity is only filled while it is 0, so the first zeroing stores the
                    // last positive amount and later passes keep it: quantity 2000 gives
                    // oldQuantity 2000, and a second unmentioned update leaves it at 2000.
                    if (line.oldQuantity == 0) {
                        line.oldQuantity = line.quantity;
                    }
                    // The draft flag is taken from the first session in the message with the same
                    // session guid; isDraft values 2 and 3 count as draft.
                    if (format.sessions != null) {
                        for (Rk7CashFormat.Rk7CFSession session : format.sessions) {
                            if (CommonHelper.objEquals(session.lineGuid, line.sessionGuid)) {
                                line.isDraftSession = session.isDraft == 2 || session.isDraft == 3;
                                break;
                            }
                        }
                    }
                    // An unsaved line pointing through altGuid at a line that was in this update
                    // hands over its quantities and portions: quantity 2000 and savedQuantity 2000
                    // added to a target holding 1000 and 1000 leave the target at 3000 and 3000.
                    // Nothing moves when the target is absent or unmarked.
                    if (line.altGuid != null && !line.isSaved) {
                        OrderLine byGUID = orderlines.getAllLines().getByGUID(line.altGuid);
                        if (byGUID != null && byGUID.marked) {
                            byGUID.quantity += line.quantity;
                            byGUID.savedQuantity += line.savedQuantity;
                            if (line.portions.hasPositiveState()) {
                                Iterator<TimestampedRef> portions = line.portions.iterator();
                                while (portions.hasNext()) {
                                    TimestampedRef portion = portions.next();
                                    // A portion whose kind and guid the target already has is
                                    // added to that portion's count and its row updated; otherwise
                                    // the portion itself moves over.
                                    TimestampedRef existing = byGUID.portions.findByStateAndGuid(portion.kind, portion.guid);
                                    if (existing != null) {
                                        existing.count += portion.count;
                                        dbManager.saveOrderLineStation(existing, byGUID.id, false);
                                        continue;
                                    }
                                    TimestampedRef moved = new TimestampedRef(portion);
                                    // The moved copy gets a fresh serial from References.nextId,
                                    // gets its own row, and the row under the old serial is
                                    // deleted, so each portion row belongs to exactly one line.
                                    moved.serial = References.nextId.incrementAndGet();
                                    byGUID.portions.add(moved);
                                    dbManager.saveOrderLineStation(moved, byGUID.id, true);
                                    dbManager.deleteOrderLineStation(portion.serial);
                                    dbManager.addOrderNumberBatch(id, byGUID.id, line.id, id, byGUID.id, moved.serial);
                                    // Removing through the iterator keeps the loop valid while the
                                    // source portion list shrinks.
                                    portions.remove();
                                }
                            }
                            byGUID.dataVersion++;
                            dbManager.updateOrderLine(id, byGUID, false);
                        }
                    }
                    line.oldQuantity = line.quantity + (line.oldQuantity - line.quantity);
                    line.quantity = 0;
                    // With resetSaved the saved amount is zeroed too; without it the saved
                    // quantity remains as sent before.
                    if (resetSaved) {
                        line.lastQuantity = line.savedQuantity + (line.lastQuantity - line.savedQuantity);
                        line.savedQuantity = 0;
                    }
                    line.dataVersion++;
                    dbManager.updateOrderLine(id, line, false);
                }
                // This loop runs for every top line, marked or not: modifiers that mergeLine did
                // not flag as detached in this update are zeroed, with minQuantity keeping the
                // first positive quantity the same way oldQuantity does.
                for (OrderModifier modifier : line.modifiers) {
                    if (!modifier.detached) {
                        if (modifier.minQuantity == 0) {
                            modifier.minQuantity = modifier.quantity;
                        }
                        modifier.minQuantity = modifier.quantity + (modifier.minQuantity - modifier.quantity);
                        modifier.quantity = 0;
                        if (resetSaved) {
                            modifier.totalQuantity = modifier.baseQuantity
                                    + (modifier.totalQuantity - modifier.baseQuantity);
                            modifier.baseQuantity = 0;
                        }
                        // revision is bumped so the modifier row is rewritten with the new
                        // quantities.
                        modifier.revision++;
                        dbManager.updateOrderModifier(line.id, modifier, false);
                    }
                }
                // Same zeroing, draft, hand-over and modifier rules for the child lines of this
                // top line.
                for (OrderLine childLine : line.orderlines) {
                    if (!childLine.marked) {
                        if (format.sessions != null) {
                            for (Rk7CashFormat.Rk7CFSession session : format.sessions) {
                                if (CommonHelper.objEquals(session.lineGuid, childLine.sessionGuid)) {
                                    childLine.isDraftSession = session.isDraft == 2 || session.isDraft == 3;
                                    break;
                                }
                            }
                        }
                        // The child's oldQuantity is captured only when still 0, as for top lines.
                        if (childLine.oldQuantity == 0) {
                            childLine.oldQuantity = childLine.quantity;
                        }
                        if (childLine.altGuid != null && !childLine.isSaved) {
                            OrderLine byGUID = orderlines.getAllLines().getByGUID(childLine.altGuid);
                            if (byGUID != null && byGUID.marked) {
                                byGUID.quantity += childLine.quantity;
                                byGUID.savedQuantity += childLine.savedQuantity;
                                if (childLine.portions.hasPositiveState()) {
                                    Iterator<TimestampedRef> portions = childLine.portions.iterator();
                                    while (portions.hasNext()) {
                                        TimestampedRef portion = portions.next();
                                        TimestampedRef existing = byGUID.portions.findByStateAndGuid(portion.kind, portion.guid);
                                        if (existing != null) {
                                            existing.count += portion.count;
                                            dbManager.saveOrderLineStation(existing, byGUID.id, false);
                                            continue;
                                        }
                                        TimestampedRef moved = new TimestampedRef(portion);
                                        moved.serial = References.nextId.incrementAndGet();
                                        byGUID.portions.add(moved);
                                        dbManager.saveOrderLineStation(moved, byGUID.id, true);
                                        dbManager.deleteOrderLineStation(portion.serial);
                                        dbManager.addOrderNumberBatch(id, byGUID.id, childLine.id, id, byGUID.id,
                                                moved.serial);
                                        portions.remove();
                                    }
                                }
                                byGUID.dataVersion++;
                                dbManager.updateOrderLine(id, byGUID, false);
                            }
                        }
                        childLine.oldQuantity = childLine.quantity + (childLine.oldQuantity - childLine.quantity);
                        childLine.quantity = 0;
                        if (resetSaved) {
                            childLine.lastQuantity = childLine.savedQuantity
                                    + (childLine.lastQuantity - childLine.savedQuantity);
                            childLine.savedQuantity = 0;
                        }
                        childLine.dataVersion++;
                        dbManager.updateOrderLine(id, childLine, false);
                    }
                    for (OrderModifier modifier : childLine.modifiers) {
                        if (!modifier.detached) {
                            if (modifier.minQuantity == 0) {
                                modifier.minQuantity = modifier.quantity;
                            }
                            modifier.minQuantity = modifier.quantity + (modifier.minQuantity - modifier.quantity);
                            modifier.quantity = 0;
                            if (resetSaved) {
                                modifier.totalQuantity = modifier.baseQuantity
                                        + (modifier.totalQuantity - modifier.baseQuantity);
                                modifier.baseQuantity = 0;
                            }
                            modifier.revision++;
                            dbManager.updateOrderModifier(childLine.id, modifier, false);
                        }
                    }
                }
                // Marks are cleared once the line is handled, so no mark carries over into the
                // next update.
                line.setMarked(false);
            }
        }
        catch (Throwable e) {
            unlockWrite();
            dbManager.finishUpdateOrder();
            Log.debug(STRINGS[13]);
            throw e;
        }
        unlockWrite();
        dbManager.finishUpdateOrder();
        Log.debug(STRINGS[26]);
    }

    /**
     * Picks the text shown as the order name: orderName or orderSeqNum. With either ordername
     * feature on, the name survives only if typeName is in getPrefixes or unit is in getDepths,
     * else the sequence number is used. With neither on, the sequence number replaces the name
     * only when a seqnum feature matches typeName in getCategories or unit in getOffsets. For
     * example feature_ordername_units on, getDepths {3}, unit 5 and orderSeqNum 42 give "42".
     */
    public String getOrderName(MainSettings mainSettings) {
        String result = this.orderName;
        if (mainSettings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_ordername_ordertypes) ||
                mainSettings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_ordername_units)) {
            if (mainSettings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_ordername_ordertypes) &&
                    typeName != null &&
                    !typeName.isEmpty() &&
                    mainSettings.taxSettings.getPrefixes().contains(typeName)) {
                return result;
            }
            if (mainSettings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_ordername_units) &&
                    mainSettings.taxSettings.getDepths().contains(unit)) {
                return result;
            }
            return String.valueOf(orderSeqNum);
        }
        // The name is kept unless the type-based or the unit-based seqnum rule applies; either one
        // alone is enough to switch to the sequence number.
        if ((!mainSettings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_seqnum_ordertypes) ||
                typeName == null ||
                typeName.isEmpty() ||
                !mainSettings.taxSettings.getCategories().contains(typeName)) &&
                (!mainSettings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_seqnum_units) ||
                        !mainSettings.taxSettings.getOffsets().contains(unit))) {
            return result;
        }
        return String.valueOf(orderSeqNum);
    }

    /**
     * Builds an aggregate header from subOrders; does nothing when there are none. Empty text,
     * null or zero fields are filled from the first sub-order, then flags and times are combined
     * over all of them, and discounts and payments are rebuilt as concatenations of every
     * sub-order's lists.
     */
    public void mergeFromSubOrders(MainSettings mainSettings) {
        if (subOrders.isEmpty()) return;
        Order sub = subOrders.get(0);
        if (state == null || state.isEmpty()) {
            state = sub.state;
        }
        if (orderSeqNum == 0) {
            orderSeqNum = sub.orderSeqNum;
        }
        if (visitNum == 0) {
            visitNum = sub.orderSeqNum;
        }
        if (orderName == null || orderName.isEmpty()) {
            orderName = sub.orderName;
        }
        if (waiterIdent == 0) {
            waiterIdent = sub.waiterIdent;
        }
        if (waiterName == null || waiterName.isEmpty()) {
            waiterName = sub.waiterName;
        }
        if (waiterAltName == null || waiterAltName.isEmpty()) {
            waiterAltName = sub.waiterAltName;
        }
        if (categoryIdent == 0) {
            categoryIdent = sub.categoryIdent;
        }
        if (categoryName == null || categoryName.isEmpty()) {
            categoryName = sub.categoryName;
        }
        if (categoryAltName == null || categoryAltName.isEmpty()) {
            categoryAltName = sub.categoryAltName;
        }
        if (typeIdent == 0) {
            typeIdent = sub.typeIdent;
        }
        if (typeName == null || typeName.isEmpty()) {
            typeName = sub.typeName;
        }
        if (typeAltName == null || typeAltName.isEmpty()) {
            typeAltName = sub.typeAltName;
        }
        if (cashgroup_id == 0) {
            cashgroup_id = sub.cashgroup_id;
        }
        if (cashgroup_ident == 0) {
            cashgroup_ident = sub.cashgroup_ident;
        }
        if (unit == 0) {
            unit = sub.unit;
        }
        if (tableName == null || tableName.isEmpty()) {
            tableName = sub.tableName;
        }
        if (shiftNum == 0) {
            shiftNum = sub.shiftNum;
        }
        if (comment == null || comment.isEmpty()) {
            comment = sub.comment;
        }
        if (unSavedComment == null || unSavedComment.isEmpty()) {
            unSavedComment = sub.unSavedComment;
        }
        // isPaid if any sub-order is paid, isDroped only if every sub-order is dropped,
        // allSessionsDone if any has it: with subs (paid, dropped), (unpaid, not dropped) the
        // result is paid and not dropped.
        isPaid = false;
        isDroped = true;
        allSessionsDone = false;
        for (Order sl : subOrders)
        {
            if (sl.isPaid) {
                isPaid = true;
            }
            if (!sl.isDroped) {
                isDroped = false;
            }
            if (sl.allSessionsDone) {
                allSessionsDone = true;
            }
        }
        needsRecalc = false;
        if (protocol == null) {
            protocol = sub.protocol;
        }
        if (park_num == null || park_num.isEmpty()) {
            park_num = sub.park_num;
        }
        if (guest_labels == null || guest_labels.isEmpty()) {
            guest_labels = sub.guest_labels;
        }
        if (visit == null || visit.isEmpty()) {
            visit = sub.visit;
        }
        if (park_date == null) {
            park_date = sub.park_date;
        }
        if (receivingTime == null) {
            receivingTime = sub.receivingTime;
        }
        // mn starts below zero so the first sub-order's value is always taken.
        int mn = -100;
        LocalDateTime st = null;
        routeName = null;
        int pr = 0;
        LocalDateTime rt = null;
        LocalDateTime pt = null;
        long mr = 0;
        long ms = 0;
        for (Order sl : subOrders)
        {
            // Earliest non-null sentTime; a null slot is replaced by the next sub-order's value.
            // readyTime and paidTime below follow the same rule.
            if (st != null) {
                if (st != null &&
                        sl.sentTime != null &&
                        st.isAfter(sl.sentTime)) {
                    st = sl.sentTime;
                }
            } else {
                st = sl.sentTime;
            }
            if (rt != null) {
                if (rt != null &&
                        sl.readyTime != null &&
                        rt.isAfter(sl.readyTime)) {
                    rt = sl.readyTime;
                }
            } else {
                rt = sl.readyTime;
            }
            // A zero minReadySeconds counts as unset and is replaced by the next value; otherwise
            // the smallest wins.
            if (mr == 0 || sl.minReadySeconds < mr) {
                mr = sl.minReadySeconds;
            }
            // Highest non-negative display state: with sub values -1, 2 and 1 the walk goes -1, 2,
            // 2, so 2 is kept; a negative current value is replaced by the next one.
            if (mn >= 0) {
                if (mn >= 0 &&
                        sl.minDisplayNum >= 0 &&
                        mn < sl.minDisplayNum) {
                    mn = sl.minDisplayNum;
                }
            } else {
                mn = sl.minDisplayNum;
            }
            if (pt != null) {
                if (pt != null &&
                        sl.paidTime != null &&
                        pt.isAfter(sl.paidTime)) {
                    pt = sl.paidTime;
                }
            } else {
                pt = sl.paidTime;
            }
            pr += sl.price;
            // maxSeconds keeps the first value and then only lowers it to smaller positive values;
            // a zero current value is replaced.
            if (ms != 0) {
                if (sl.maxSeconds > 0 &&
                        sl.maxSeconds < ms) {
                    ms = sl.maxSeconds;
                }
            } else {
                ms = sl.maxSeconds;
            }
        }
        sentTime = st;
        readyTime = rt;
        minReadySeconds = mr;
        minDisplayNum = mn;
        paidTime = pt;
        price = pr;
        maxSeconds = ms;
        // Both lists are cleared first so repeated calls do not accumulate duplicates.
        discounts.clear();
        payments.clear();
        for (int k = 0; k < subOrders.size(); k++) {
            discounts.addAll(subOrders.get(k).discounts);
            payments.addAll(subOrders.get(k).payments);
        }
    }

    /**
     * Finds a stored line equal in content through isSameLine, used when guids changed. A child
     * line (parentGuid set) is looked for in every top line's child list; a top line is matched at
     * top level and its existing children are re-pointed to the incoming guid, so later child
     * merges find their parent. The match is marked before it is returned; null when nothing
     * matches.
     */
    public OrderLine findMatchingLine(OrderLine line) {
        int j = 0;
        for (int i = 0; i < orderlines.size(); i++) {
            OrderLine orderLine = orderlines.get(i);
            if (line.parentGuid != null) {
                for (int k = 0; k < orderLine.orderlines.size(); k++) {
                    if (orderLine.orderlines.get(k).isSameLine(line)) {
                        orderLine.orderlines.get(k).marked = true;
                        return orderLine.orderlines.get(k);
                    }
                }
            } else if (orderLine.isSameLine(line)) {
                orderLine.marked = true;
                while (j < orderLine.orderlines.size()) {
                    orderLine.orderlines.get(j).parentGuid = line.guid;
                    j++;
                }
                return orderLine;
            }
        }
        return null;
    }

    private String stripMarker(String text, String marker) {
        return text
                .replace("" + marker + "", marker)
                .replace("" + marker + "", marker)
                .replace("" + marker + "", marker)
                .replace("" + marker + "", marker)
                .replace(" " + marker + " ", " ")
                .replace(marker, "");
    }

    /**
     * Fills cachedSeconds for every line for the given grouping mode; -1 means "no time" and is
     * set for lines with zero quantity, negative delay, or no map entry. Readers such as
     * getMaxLineSeconds and computeTime with ready_to use these values, so this must run after
     * lines or times change.
     */
    public void calcReadyTimes(MainSettings mainSettings, AppSettingsEnums.GroupMode groupMode) {
        OrderLineList lines = orderlines.getAllLines();
        long secondsSum;
        References.getCurrentDateTime();
        Map<ApiGUID, LocalDateTime> readyTimes;
        Map<Integer, LocalDateTime> readyTimes2;
        Map<ApiGUID, Map<Integer, LocalDateTime>> bigMap;
        switch (groupMode) {
            // Each line on its own: a positive delay gives readyAt moved back by the session's
            // longest cook and forward by the line's own cook, no delay gives startServiceTime
            // plus cook minutes.
            case byNone:
                for (OrderLine line : lines) {
                    if (line.getQuantityFor(
                            mainSettings.isFastFood()) == 0) {
                        line.cachedSeconds = -1;
                        continue;
                    }
                    secondsSum = line.getDelaySeconds();
                    if (secondsSum < 0) {
                        line.cachedSeconds = -1;
                    }
                    else if (secondsSum > 0) {
                        line.cachedSeconds = CommonHelper.LocalDateTimeToSeconds(
                                line.readyAt.minusSeconds(
                                        getMainOrder().getSessionCookSeconds(
                                                mainSettings,
                                                line.sessionGuid)).plusMinutes(line.getCookMins()));
                    }
                    else {
                        line.cachedSeconds = CommonHelper.LocalDateTimeToSeconds(
                                line.startServiceTime.plusMinutes(line.getCookMins()));
                    }
                }
                break;
            // One shared time per session and stream, from getSessionTimes on the main order; a
            // missing or null cell gives -1.
            case byPacketAndClassification:
                bigMap = getMainOrder().getSessionTimes(mainSettings);
                for (OrderLine line : lines) {
                    if (line.getQuantityFor(mainSettings.isFastFood()) == 0) {
                        line.cachedSeconds = -1;
                        continue;
                    }
                    LocalDateTime mt = null;
                    if (bigMap != null) {
                        readyTimes2 = bigMap.get(line.sessionGuid);
                        if (readyTimes2 != null) {
                            mt = readyTimes2.get(line.streamIdent);
                        }
                    }
                    if (mt == null) {
                        line.cachedSeconds = -1;
                        continue;
                    }
                    line.cachedSeconds = CommonHelper.LocalDateTimeToSeconds(
                            mt);
                }
                break;
            // One shared time per stream, from getSavedTimes on the main order.
            case byMenuClassification:
                readyTimes2 = getMainOrder().getSavedTimes(mainSettings);
                for (OrderLine line : lines) {
                    if (line.getQuantityFor(
                            mainSettings.isFastFood()) == 0) {
                        line.cachedSeconds = -1;
                        continue;
                    }
                    LocalDateTime mt = null;
                    if (readyTimes2 != null) {
                        mt = readyTimes2.get(line.streamIdent);
                    }
                    if (mt == null) {
                        line.cachedSeconds = -1;
                        continue;
                    }
                    line.cachedSeconds = CommonHelper.LocalDateTimeToSeconds(
                            mt);
                }
                break;
            // One shared time per session, from getPacketTimes on the main order.
            case byPacket:
                readyTimes = getMainOrder().getPacketTimes(mainSettings);
                for (OrderLine line : lines) {
                    if (line.getQuantityFor(mainSettings.isFastFood()) == 0) {
                        line.cachedSeconds = -1;
                        continue;
                    }
                    LocalDateTime st = null;
                    if (readyTimes != null) {
                        st = readyTimes.get(line.sessionGuid);
                    }
                    if (st == null) {
                        line.cachedSeconds = -1;
                        continue;
                    }
                    line.cachedSeconds = CommonHelper.LocalDateTimeToSeconds(
                            st);
                }
                break;
            // One value for the whole order: the larger of sentTime plus the main order's longest
            // cook time (in epoch seconds) and getMaxDelaySeconds. Lines with a negative delay
            // still get -1.
            case byOrder:
                int mc = getMainOrder().getMaxCookSeconds(mainSettings);
                LocalDateTime readyAt = sentTime.plusSeconds(mc);
                secondsSum = getMaxDelaySeconds(mainSettings);
                if (CommonHelper.LocalDateTimeToSeconds(readyAt) > secondsSum) {
                    secondsSum = CommonHelper.LocalDateTimeToSeconds(readyAt);
                }
                for (OrderLine line : lines) {
                    if (line.getQuantityFor(mainSettings.isFastFood()) == 0) {
                        line.cachedSeconds = -1;
                        continue;
                    }
                    if (line.getDelaySeconds() < 0) {
                        line.cachedSeconds = -1;
                    } else {
                        line.cachedSeconds = secondsSum;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Chooses the display group name for state from labelSettings.groups. No groups gives the
     * lowercased DEFAULT name. A current state that is an active tag and names a CONDITION group
     * is kept. Otherwise the first group whose ids match the order's unit, order type code,
     * category code, table or waiter code wins. If none matches, state is left as it was.
     */
    public void resolveState(MainSettings mainSettings) {
        ArrayList<SettingsGroup> groups = mainSettings.labelSettings.groups;
        if (groups == null) {
            state = AppSettingsEnums.GroupType.DEFAULT.toString().toLowerCase();
            return;
        }
        Set<String> actTagsApp = mainSettings.getActTags();
        if (actTagsApp != null &&
                actTagsApp.contains(state)) {
            for (SettingsGroup group : groups) {
                if (group.type == AppSettingsEnums.GroupType.CONDITION &&
                        group.name.equals(state)) {
                    return;
                }
            }
        }
        boolean found;
        for (SettingsGroup group : groups) {
            found = false;
            switch (group.type) {
                // Group ids are strings, so numeric codes are compared through String.valueOf; a
                // missing order type, category or employee reference means no match.
                case UNIT:
                    found = Arrays.asList(
                            group.getIds()).contains(
                                    String.valueOf(unit));
                    break;
                case ORDERTYPE:
                    OrderType type =
                            References.orderTypes.get(typeIdent);
                    if (type == null) {
                        break;
                    }
                    found = Arrays.asList(
                            group.getIds()).contains(
                                    String.valueOf(type.code));
                    break;
                case CATEGORY:
                    OrderCategory oc =
                            References.orderCategories.get(categoryIdent);
                    if (oc == null) {
                        break;
                    }
                    found = Arrays.asList(
                            group.getIds()).contains(
                                    String.valueOf(oc.code));
                    break;
                // Table names are compared lower-cased, and a prefix match is enough: tableName
                // "Terrace 5" matches a table named "terrace". Each id is parsed with
                // Integer.valueOf, so a non-numeric id throws NumberFormatException out of this
                // method; null ids are skipped.
                case TABLE:
                    String pureTableName = this.tableName != null ? this.tableName : "";
                    String tableName = pureTableName.toLowerCase();
                    for (String id : group.getIds()) {
                        if (id == null) continue;
                        Table t = References.tables.findByCode(Integer.valueOf(id));
                        if (t == null) continue;
                        String tname = t.name != null ? t.name : "";
                        tname = tname.toLowerCase();
                        if (tableName.equals(tname) ||
                                tableName.startsWith(tname + "")) {
                            found = true;
                            break;
                        }
                    }
                    break;
                case WAITER:
                    Employee employee =
                            References.employees.get(waiterIdent);
                    if (employee != null) {
                        found = Arrays.asList(
                                group.getIds()).contains(
                                        String.valueOf(employee.code));
                    }
                    break;
                default:
                    break;
            }
            if (found) {
                state = group.name;
                return;
            }
        }
    }

    /**
     * Sorts top lines and each child list by the settings; a sorting failure is logged and
     * swallowed, and modifier sorting for bk_style still runs afterwards.
     */
    public void prepareLines(
            MainSettings mainSettings) {
        try {
            orderlines.sortBySettings(mainSettings);
            for (OrderLine line: orderlines) {
                if (line.orderlines != null && line.orderlines.size() > 0) {
                    line.orderlines.sortBySettings(mainSettings);
                }
            }
        }
        catch (Exception ex)
        {
            Log.error(ex.getMessage(), ex);
        }
        if (mainSettings.takeOutSettings.itemStyle == AppSettingsEnums.ItemStyle.bk_style) {
            for (OrderLine line: orderlines) {
                line.sortModifiers();
                for (OrderLine subClient : line.orderlines) {
                    subClient.sortModifiers();
                }
            }
        }
    }

    /**
     * Sets each line's active flag for display and returns the OR of the setActive results. Lines
     * with zero quantity are activated outright; the others depend on the timing group mode: own
     * visibility (byNone), one order-wide time (byOrder), or the line's cell in the packet, stream
     * or packet-and-stream map computed on the main order.
     */
    public boolean isReadyToServe(MainSettings mainSettings) {
        AppSettingsEnums.GroupMode groupMode = mainSettings.serviceSettings.timeMode;
        AppSettingsEnums.TimingMode collectMode = mainSettings.serviceSettings.timingMode;
        LocalDateTime now = References.getCurrentDateTime();
        boolean allActive = false;
        boolean visible;
        switch (groupMode) {
            case byNone:
                // In byNone only the take-out and ready-time timing modes touch the lines; any
                // other timing mode returns false without changing them.
                switch (collectMode) {
                    case onTakeOutTime:
                    case onReadyTime:
                        allActive = false;
                        for (OrderLine line : orderlines) {
                            if (line.getQuantityFor(mainSettings.isFastFood()) == 0) {
                                allActive = allActive || line.setActive(true);
                            } else {
                                allActive = line.setActive(
                                        line.isVisibleAt(mainSettings, collectMode)) || allActive;
                            }
                            for (OrderLine subLine : line.orderlines) {
                                if (subLine.getQuantityFor(mainSettings.isFastFood()) == 0) {
                                    allActive = allActive || subLine.setActive(true);
                                } else {
                                    allActive = subLine.setActive(
                                            subLine.isVisibleAt(mainSettings, collectMode)) || allActive;
                                }
                            }
                        }
                        return allActive;
                    default:
                        break;
                }
                return false;
            case byOrder: {
                // The order-wide time is the latest readyAt, else the latest saved time plus the
                // longest cook, else sentTime plus the longest cook: saved at 12:00 with a
                // 15-minute longest cook gives 12:15.
                int delaySeconds = getMainOrder().getMaxCookSeconds(mainSettings);
                LocalDateTime time = getLatestReadyAt(mainSettings);
                if (time == null) {
                    time = getLatestSavedTime();
                    if (time != null) {
                        time = time.plusSeconds(delaySeconds);
                    }
                }
                if (time == null) {
                    time = sentTime.plusSeconds(delaySeconds);
                }
                switch (collectMode) {
                    // For take-out timing every line shares one visibility, on once the order-wide
                    // time is not after now.
                    case onTakeOutTime:
                        visible = !time.isAfter(now);
                        allActive = false;
                        for (OrderLine line : orderlines) {
                            if (line.getQuantityFor(mainSettings.isFastFood()) == 0) {
                                allActive = allActive || line.setActive(true);
                            } else {
                                allActive = line.setActive(visible) || allActive;
                            }
                            for (OrderLine subLine : line.orderlines) {
                                if (subLine.getQuantityFor(mainSettings.isFastFood()) == 0) {
                                    allActive = allActive || subLine.setActive(true);
                                } else {
                                    allActive = subLine.setActive(visible) || allActive;
                                }
                            }
                        }
                        return allActive;
                    default:
                        allActive = false;
                        break;
                }
                // Otherwise each line turns visible its own cook minutes before the order-wide
                // time: time 12:30 and cook 10 minutes make the line active from 12:20.
                for (OrderLine line : orderlines) {
                    visible = !time.minusMinutes(line.getCookMins()).isAfter(now);
                    if (line.getQuantityFor(mainSettings.isFastFood()) == 0) {
                        allActive = allActive || line.setActive(true);
                    } else {
                        allActive = line.setActive(visible) || allActive;
                    }
                    for (OrderLine subLine : line.orderlines) {
                        boolean subVisible = !time.minusMinutes(subLine.getCookMins()).isAfter(now);
                        if (subLine.getQuantityFor(mainSettings.isFastFood()) == 0) {
                            allActive = allActive || subLine.setActive(true);
                        } else {
                            allActive = subLine.setActive(subVisible) || allActive;
                        }
                    }
                }
                return allActive;
            }
            case byPacket: {
                allActive = false;
                Map<ApiGUID, LocalDateTime> map = getMainOrder().getPacketTimes(mainSettings);
                for (OrderLine line : orderlines) {
                    if (line.getQuantityFor(mainSettings.isFastFood()) == 0) {
                        allActive = allActive || line.setActive(true);
                    } else if (map == null) {
                        allActive = allActive || line.setActive(true);
                    } else {
                        allActive = updateLineActive(
                                line,
                                map.get(line.sessionGuid),
                                map.containsKey(line.sessionGuid),
                                collectMode,
                                now) || allActive;
                    }
                    for (OrderLine subLine : line.orderlines) {
                        if (subLine.getQuantityFor(mainSettings.isFastFood()) == 0) {
                            allActive = allActive || subLine.setActive(true);
                        } else if (map == null) {
                            allActive = allActive || subLine.setActive(true);
                        } else {
                            allActive = updateLineActive(
                                    subLine,
                                    map.get(subLine.sessionGuid),
                                    map.containsKey(subLine.sessionGuid),
                                    collectMode,
                                    now) || allActive;
                        }
                    }
                }
                return allActive;
            }
            case byMenuClassification: {
                allActive = false;
                Map<Integer, LocalDateTime> map0 = getMainOrder().getSavedTimes(mainSettings);
                for (OrderLine line : orderlines) {
                    if (line.getQuantityFor(mainSettings.isFastFood()) == 0) {
                        allActive = allActive || line.setActive(true);
                    } else if (map0 == null) {
                        allActive = allActive || line.setActive(true);
                    } else {
                        allActive = updateLineActive(
                                line,
                                map0.get(line.streamIdent),
                                map0.containsKey(line.streamIdent),
                                collectMode,
                                now) || allActive;
                    }
                    for (OrderLine subLine : line.orderlines) {
                        if (subLine.getQuantityFor(mainSettings.isFastFood()) == 0) {
                            allActive = allActive || subLine.setActive(true);
                        } else if (map0 == null) {
                            allActive = allActive || subLine.setActive(true);
                        } else {
                            allActive = updateLineActive(
                                    subLine,
                                    map0.get(subLine.streamIdent),
                                    map0.containsKey(subLine.streamIdent),
                                    collectMode,
                                    now) || allActive;
                        }
                    }
                }
                return allActive;
            }
            case byPacketAndClassification: {
                allActive = false;
                Map<ApiGUID, Map<Integer, LocalDateTime>> bigMap = getMainOrder().getSessionTimes(mainSettings);
                for (OrderLine line : orderlines) {
                    if (line.getQuantityFor(mainSettings.isFastFood()) == 0) {
                        allActive = allActive || line.setActive(true);
                    } else if (bigMap == null) {
                        allActive = allActive || line.setActive(true);
                    } else {
                        // A session with no entry activates the line; a session with an entry
                        // delegates to updateLineActive with that stream's cell.
                        Map<Integer, LocalDateTime> map1 = bigMap.get(line.sessionGuid);
                        if (map1 == null) {
                            allActive = allActive || line.setActive(true);
                        } else {
                            allActive = updateLineActive(
                                    line,
                                    map1.get(line.streamIdent),
                                    bigMap.containsKey(line.sessionGuid) &&
                                            map1.containsKey(line.streamIdent),
                                    collectMode,
                                    now) || allActive;
                        }
                    }
                    for (OrderLine subLine : line.orderlines) {
                        if (subLine.getQuantityFor(mainSettings.isFastFood()) == 0) {
                            allActive = allActive || subLine.setActive(true);
                            continue;
                        }
                        if (bigMap == null) {
                            allActive = allActive || line.setActive(true);
                            continue;
                        }
                        Map<Integer, LocalDateTime> map1 = bigMap.get(subLine.sessionGuid);
                        if (map1 == null) {
                            allActive = allActive || subLine.setActive(true);
                            continue;
                        }
                        allActive = updateLineActive(
                                subLine,
                                map1.get(subLine.streamIdent),
                                bigMap.containsKey(subLine.sessionGuid) &&
                                        map1.containsKey(subLine.streamIdent),
                                collectMode,
                                now) || allActive;
                    }
                }
                return allActive;
            }
            default:
                return allActive;
        }
    }

    /**
     * Builds the display number. Empty for a null numberFormat. Several features can first
     * substitute the order name or sequence number, depending on typeName and unit membership in
     * settings sets. Otherwise a numeric part is built from the main order's cash group and the
     * sequence number, and numberFormat decides the prefix or replaces the result with the table
     * name, order name or eq number.
     */
    public String getFormattedNumber(MainSettings mainSettings) {
        AppSettingsEnums.NumberFormat numberFormat = mainSettings.takeOutSettings.numberFormat;
        if (numberFormat == null) {
            return "";
        }
        String texted;
        if (StringUtils.isNullOrEmpty("") &&
                mainSettings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_eq_ordername_ordertypes) &&
                typeName != null &&
                !typeName.isEmpty() &&
                mainSettings.taxSettings.getIncludedTags().contains(typeName)) {
            texted = getOrderName(mainSettings);
        } else {
            texted = "";
        }
        // Each later rule only runs while no text has been chosen, so the first matching rule in
        // this order wins.
        if (StringUtils.isNullOrEmpty(texted) &&
                mainSettings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_eq_ordername_units) &&
                mainSettings.taxSettings.getSizes().contains(unit)) {
            texted = getOrderName(mainSettings);
        }
        if (StringUtils.isNullOrEmpty(texted) &&
                mainSettings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_eq_seqnum_ordertypes)) {
            if (typeName != null &&
                    !typeName.isEmpty() &&
                    mainSettings.taxSettings.getAliases().contains(typeName)) {
                texted = String.valueOf(orderSeqNum);
            }
        }
        if (StringUtils.isNullOrEmpty(texted) &&
                mainSettings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_eq_seqnum_units) &&
                mainSettings.taxSettings.getPriorities().contains(unit)) {
            texted = String.valueOf(orderSeqNum);
        }
        if (!StringUtils.isNullOrEmpty(texted)) {
            return texted;
        }
        // Low 16 bits of the cash group ident shifted left by 16, OR the last four digits of the
        // sequence number: ident 3 and orderSeqNum 12345 give 3*65536 = 196608, OR 2345 = 198953.
        // The OR acts as addition because a value below 10000 fits in the low 16 bits.
        BigInteger cl = new BigInteger(String.valueOf(getMainOrder().cashgroup_ident & 0xffff));
        cl = cl.shiftLeft(16).or(new BigInteger(String.valueOf(orderSeqNum % 10000)));
        String result = String.format(STRINGS[12], cl.remainder(new BigInteger(STRINGS[23])));
        int code;
        switch (numberFormat) {
            // unit is brought into 1..32 by repeated subtraction (unit 40 gives 8) and picks that
            // character of the letter string; a unit of 0 leaves the number without a prefix.
            case cyrillicLetter:
                code = unit;
                while (code > 32) {
                    code -= 32;
                }
                if (code == 0) return result;
                return STRINGS[27].substring(code - 1, code) + "" + result;
            // Same as above with 26 letters: unit 28 gives 2, so the second character of the
            // letter string prefixes the number.
            case latinLetter:
                code = unit;
                while (code > 26) {
                    code -= 26;
                }
                if (code == 0) return result;
                return STRINGS[17].substring(code - 1, code) + "" + result;
            case numericWithUnit:
                return unit + result;
            case numericWithoutUnit:
                return result;
            case table:
                return tableName;
            case orderName:
                return getOrderName(mainSettings);
            case rkEqNumber:
                return eqNum != null ? eqNum : "";
            default:
                return "";
        }
    }

    /**
     * Resolves the group before reading it, so each call can overwrite a state set through
     * setState.
     */
    public String getState(MainSettings appSettings) {
        resolveState(appSettings);
        return state;
    }

    /**
     * Merges one incoming line into this order and marks the stored result. A line not found by
     * guid (nor by content when orgChanged) is created as new, placed under its parent, inserted
     * with its first portion and all its modifiers. A deep-equal line is only marked. Otherwise
     * the line is overwritten from the incoming one, moved if its parent status changed, and its
     * modifiers are merged one by one and persisted.
     */
    private void mergeLine(LocalDateTime eventTime,
                          OrderLine rootLine,
                          boolean isUpdate,
                          boolean orgChanged) {
        OrderLine line = findLine(rootLine.guid);
        if (line == null && orgChanged) {
            line = findMatchingLine(rootLine);
        }
        if (line == null) {
            line = new OrderLine(this, eventTime, rootLine, isUpdate);
            line.extraFillAll();
            line.marked = true;
            addLine(line);
            dbManager.updateOrderLine(id, line, true);
            if (line.portions.size() > 0) {
                dbManager.saveOrderLineStation(line.portions.get(0), line.id, true);
            }
            for (int i = 0; i < rootLine.modifiers.size(); i++) {
                OrderModifier modifier = new OrderModifier();
                modifier.copyFrom(rootLine.modifiers.get(i));
                modifier.extraFill();
                // detached = true flags the modifier as present in this update; applyUpdate zeroes
                // every modifier without the flag.
                modifier.detached = true;
                line.modifiers.add(modifier);
                dbManager.updateOrderModifier(
                        line.id, modifier, true);
            }
            line.extraFillWithModi();
            return;
        }
        // Deep equality skips all writes, so an unchanged line costs no database update.
        if (line.equalsDeep(rootLine, true)) {
            line.setMarked(true);
            return;
        }
        boolean hadParent = line.parentGuid != null;
        line.copyFrom(eventTime, rootLine, true);
        // addLine places a line by parentGuid, so a line that gained or lost a parent must be
        // taken out and reinserted to end up at the right level.
        if (line.isChildOfParent() != hadParent) {
            removeLine(line);
            addLine(line);
        }
        line.dataVersion++;
        line.extraFill();
        line.marked = true;
        for (int i = 0; i < rootLine.modifiers.size(); i++) {
            OrderModifier toModifier = new OrderModifier();
            toModifier.copyFrom(rootLine.modifiers.get(i));
            toModifier.extraFill();
            // Modifiers are matched by guid first and by content second; a modifier found neither
            // way is added and inserted.
            OrderModifier och = line.findModifier(toModifier.guid);
            if (och == null)
                och = line.findMatchingModifier(toModifier);
            if (och == null) {
                och = new OrderModifier();
                och.copyFrom(toModifier);
                och.extraFill();
                line.modifiers.add(och);
                dbManager.updateOrderModifier(line.id, och, true);
            } else if (!och.isEquivalent(toModifier)) {
                och.copyFrom(toModifier);
                och.revision++;
                och.extraFill();
                dbManager.updateOrderModifier(line.id, och, false);
            }
            och.detached = true;
        }
        dbManager.updateOrderLine(id, line, false);
    }

    /**
     * Builds an order straight from a cash message: header fields are copied, each session's
     * dishes become lines (with their child lines), parents are resolved, parent quantities are
     * derived from children where missing, and a dropped order has all quantities cleared.
     */
    public Order(DbManager dbManager,
                 Rk7CashFormat cf) {
        this(dbManager);
        key.guid = new ApiGUID(cf.orderGuid);
        cashgroup_id = cf.cashGroupID;
        cashgroup_ident = cf.cashGroupIdent;
        orderSeqNum = cf.orderSeqNumber;
        orderName = cf.orderName;
        receivingTime = cf.receiving;
        visit = String.valueOf(cf.visit);
        // An empty visit text is stored as null.
        if (visit != null && visit.equals("")) {
            visit = null;
        }
        guest_labels = cf.guests != null ? cf.guests.getGuestLabels() : "";
        waiterIdent = cf.waiter == null ? 0 : cf.waiter.id;
        categoryIdent = cf.category == null ? 0 : cf.category.id;
        typeIdent = cf.type == null ? 0 : cf.type.id;
        sentTime = cf.sent;
        rkVersion = cf.rkVersion;
        price = cf.price;
        unit = cf.station.code;
        readyTime = cf.getDateTime();
        tableName = cf.table == null ? "" : cf.table.name;
        if (cf.orderName.contains("") &&
                cf.orderName.subSequence(0, cf.orderName.indexOf("")).equals(tableName)) {
            tableName = cf.orderName;
        }
        shiftNum = cf.shiftNum;
        comment = cf.comment;
        unSavedComment = cf.unSavedComment;
        // A paid order is never treated as dropped, even when the message also marks it finished.
        isPaid = cf.orderPaid == 1;
        isDroped = !isPaid && cf.orderFinished == 1;
        protocol = CashGroupProtocol.RK7;
        if (cf.sessions != null) {
            boolean mustOrganize = false;
            int index = 0;
            for (int i = 0; i < cf.sessions.size(); i++) {
                Rk7CashFormat.Rk7CFSession session = cf.sessions.get(i);
                if (session.dishes != null) {
                    for (int j = 0; j < session.dishes.size(); j++) {
                        OrderLine line = new OrderLine(session.dishes.get(j), session, cf, null, 1);
                        line.setOrder(this);
                        line.ownerOrder = this;
                        line.sortIndex = ++index;
                        int childIndex = 0;
                        for (OrderLine childLine : line.orderlines) {
                            childLine.setOrder(this);
                            childLine.ownerOrder = this;
                            childLine.sortIndex = ++childIndex;
                        }
                        // addLine returns false when the parent is not yet among the top lines;
                        // the line is then kept at top level for now and a second pass is needed.
                        if (!addLine(line)) {
                            mustOrganize = true;
                        }
                    }
                }
            }
            // Put modifiers to correct lines.
            if (mustOrganize) {
                // Second pass: a top-level line whose parent guid names another top line is moved
                // under it. A line whose parent never arrived stays at top level.
                Iterator<OrderLine> iterator = orderlines.iterator();
                while (iterator.hasNext()) {
                    OrderLine line = iterator.next();
                    if (line.parentGuid != null) {
                        for (int i = 0; i < orderlines.size(); i++) {
                            OrderLine main = orderlines.get(i);
                            if (main.guid.equals(line.parentGuid)) {
                                main.orderlines.addLine(line);
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }
            }
            // Upgrade quantities.
            for (OrderLine line: orderlines) {
                // A top line with quantity 0 takes the smallest whole-thousand quantity of its
                // children (quantities are in thousandths): children 2500 and 3000 round down to
                // 2000 and 3000, so the parent gets 2000. No positive child leaves 0.
                if (line.quantity == 0 && line.orderlines.size() > 0) {
                    int quantity = Integer.MAX_VALUE;
                    for (OrderLine sline : line.orderlines) {
                        if (sline.quantity > 0) {
                            if (sline.quantity < 1000) {
                                if (quantity == 0) {
                                    quantity = 1000;
                                }
                            } else {
                                int cq = sline.quantity / 1000 * 1000;
                                if (cq < quantity) {
                                    quantity = cq;
                                }
                            }
                        }
                    }
                    if (quantity == Integer.MAX_VALUE) {
                        quantity = 0;
                    }
                    line.quantity = quantity;
                }
            }
            for (OrderLine line : orderlines) {
                // Same derivation for savedQuantity.
                if (line.savedQuantity == 0 && line.orderlines.size() > 0) {
                    int quantity = Integer.MAX_VALUE;
                    for (OrderLine sline : line.orderlines) {
                        if (sline.savedQuantity > 0) {
                            if (sline.savedQuantity < 1000) {
                                if (quantity == 0) {
                                    quantity = 1000;
                                }
                            } else {
                                int cq = sline.savedQuantity / 1000 * 1000;
                                if (cq < quantity) {
                                    quantity = cq;
                                }
                            }
                        }
                    }
                    if (quantity == Integer.MAX_VALUE) {
                        quantity = 0;
                    }
                    line.savedQuantity = quantity;
                }
            }
            // A dropped order gets minDisplayNum -1 and every line and child has quantities and
            // station name cleared.
            if (isDroped) {
                // Reset all quantities to 0
                // when order was droped.
                minDisplayNum = -1;
                for (OrderLine line : orderlines) {
                    line.quantity = 0;
                    line.savedQuantity = 0;
                    line.stationName = null;
                    for (OrderLine childLine : line.orderlines) {
                        childLine.quantity = 0;
                        childLine.savedQuantity = 0;
                        childLine.stationName = null;
                    }
                }
            }
        }
        eqNum = cf.getEqNum();
    }

    /**
     * Resolves the display names from the reference tables; when a reference is missing, the
     * previous names are left unchanged.
     */
    public void fillNames() {
        Employee w = References.employees.get(waiterIdent);
        if (w != null) {
            waiterName = w.name;
            waiterAltName = w.altName;
        }
        OrderCategory oc = References.orderCategories.get(categoryIdent);
        if (oc != null) {
            categoryName = oc.name;
            categoryAltName = oc.altName;
        }
        OrderType ot = References.orderTypes.get(typeIdent);
        if (ot != null) {
            typeName = ot.name;
            typeAltName = ot.altName;
        }
    }

    /**
     * Flags the order and all lines dropped, sets minDisplayNum to -1 and bumps dataVersion so the
     * change is seen as new data.
     */
    public void setDroped() {
        isDroped = true;
        minDisplayNum = -1;
        dataVersion++;
        if (orderlines != null) {
            for (OrderLine line : orderlines.getAllLines()) {
                line.setDroped();
            }
        }
    }

    /**
     * Handles change-log operations 229 and 255 from the message; operation 255 is preferred when
     * both occur. When no link for this station with either operation exists yet, links from each
     * item's guid to its line guid are stored in References.guidRecords and the database. When
     * links exist, each positive item is applied to this order's open lines with that guid,
     * copying state and portions from the linked line. Any exception is logged and swallowed, so
     * the caller's merge goes on.
     */
    public void applyChangeLog(Order originalOrder,
                               Rk7CashFormat cf) {
        try {
            ArrayList<Integer> opTypes = cf.getOperations();
            int needle = 255;
            if (!opTypes.contains(255) && !opTypes.contains(229)) {
                return;
            }
            if (!opTypes.contains(255)) {
                needle = 229;
            }
            // noRecords is decided once per call, before any new link is stored.
            boolean noRecords = References.guidRecords.findAll(
                    r -> (r.stationId == cf.station.id &&
                            (r.operation == 229 || r.operation == 255))).size() == 0;
            if (noRecords && cf.isOperationExists(needle)) {
                if (originalOrder == null) return;
                for (Rk7CashFormat.Rk7CFChangelogItem item:
                        cf.changeLog) {
                    // Only items with a positive quantity create links.
                    if (item.quantity > 0) {
                        OrderLink rec = new OrderLink();
                        rec.parentGuid = new ApiGUID(item.guid);
                        rec.guid = new ApiGUID(item.lineGuid);
                        rec.orderId = id;
                        rec.quantity = item.quantity;
                        rec.stationId = cf.station.id;
                        rec.key = new OrderKey(key);
                        rec.operation = item.operID;
                        References.guidRecords.put(rec.guid, rec);
                        dbManager.insertOrderLink(rec);
                    }
                }
                return;
            }
            // With noRecords true and the chosen operation absent, neither branch runs and the
            // call does nothing.
            if (!noRecords) {
                ArrayList<String> statusKeys = new ArrayList<>();
                for (Rk7CashFormat.Rk7CFChangelogItem item:
                        cf.changeLog) {
                    if (item.quantity > 0) {
                        // Several removed lines can share one changelog entry.
                        if (statusKeys.contains(item.operID + "" + item.guid)) {
                            continue;
                        }
                        statusKeys.add(item.operID + "" + item.guid);
                        // Links are looked up by station and by the item's guid as parent.
                        ArrayList<OrderLink> records =
                                References.guidRecords.findAll(
                                r -> r.stationId == cf.station.id &&
                                        r.parentGuid.equals(new ApiGUID(item.guid)));
                        Order anotherOrder = null;
                        for (OrderLink rl : records) {
                            // The linked order is looked up again only when the key changes from
                            // the previous link.
                            if (anotherOrder == null ||
                                    !rl.key.equals(anotherOrder.key)) {
                                anotherOrder = References.orders.get(rl.key);
                            }
                            if (anotherOrder == null) continue;
                            OrderLine line =
                                    anotherOrder.orderlines.getAllLines().get(
                                            l -> rl.guid.equals(l.guid));
                            boolean fromOther;
                            // If the linked order no longer holds the line, the first other order
                            // holding that guid is used instead; the link is then left undeleted
                            // (fromOther).
                            if (line == null) {
                                Log.error(STRINGS[18]);
                                BaseList<Order> orgs = References.orders.findAll(
                                        o -> (o.id != id) && o.orderlines.hasGuid(rl.guid));
                                if (orgs.size() > 0) {
                                    line = orgs.get(0).orderlines.get(
                                            l -> rl.guid.equals(l.guid));
                                }
                                if (line == null) continue;
                                fromOther = true;
                            } else {
                                fromOther = false;
                            }
                            // Orders candidates by kdsState and then by quantity, both ascending.
                            Comparator<OrderLine> linesCompare = (o1, o2) -> {
                                int result = 0;
                                if (o1.kdsState < o2.kdsState) {
                                    result = -1;
                                }
                                if (o1.kdsState > o2.kdsState) {
                                    result = 1;
                                }
                                if (result == 0) {
                                    if (o1.quantity < o2.quantity) {
                                        result = -1;
                                    }
                                    if (o1.quantity > o2.quantity) {
                                        result = 1;
                                    }
                                }
                                return result;
                            };
                            // Candidates are this order's lines with the link's parent guid that
                            // are neither cancelled nor sent yet.
                            OrderLineList notCanceledLines = (OrderLineList) orderlines.filterByGuid(
                                    rl.parentGuid).select(l -> !l.cancelled && !l.sent);
                            notCanceledLines.sort(linesCompare);
                            for (int i = 0; i < notCanceledLines.size(); i++) {
                                OrderLine notCanceledLine = notCanceledLines.get(i);
                                notCanceledLine.kdsState = line.kdsState;
                                // Operation 229 cancels the candidate, points altGuid at the
                                // linked line and fills the candidate's portions from it; any
                                // other operation marks it sent with sourceGuid and fills the
                                // linked line's portions from the candidate.
                                if (item.operID == 229) {
                                    notCanceledLine.cancelled = true;
                                    notCanceledLine.altGuid = line.guid;
                                } else {
                                    notCanceledLine.sent = true;
                                    notCanceledLine.sourceGuid = line.guid;
                                }
                                if (item.operID == 229) {
                                    moveLotsBetween(line, notCanceledLine);
                                } else {
                                    moveLotsBetween(notCanceledLine, line);
                                }
                            }
                            // The linked order's display state is recomputed after its portions
                            // changed.
                            anotherOrder.updateMinDisplayNum();
                            rl.deleted = !fromOther;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            Log.error(e.getMessage(), e);
        }
    }

    /**
     * Rebuilds sessionStates from delayed top lines and returns true when anything visible
     * changed. Every state is first set inactive; each delayed line with a quantity that is not
     * dropped then creates or reactivates the state of its session, raising minutes to the largest
     * cook time and taking that line's readyAt as endTime. States are then checked for ended (now
     * past endTime) and onTime (endTime within now plus minutes).
     */
    public boolean updateSessionStates() {
        for (SessionState state : sessionStates) {
            state.active = false;
            state.minutes = 0;
        }
        boolean dirty = false;
        for (OrderLine line : orderlines) {
            if (line.getQuantityFor(true) == 0) continue;
            if (line.dropped) continue;
            if (line.delayed) {
                SessionState rec = null;
                for (SessionState state : sessionStates) {
                    if (CommonHelper.objEquals(
                            state.sessionGuid, line.sessionGuid)) {
                        rec = state;
                        break;
                    }
                }
                if (rec == null) {
                    rec = new SessionState();
                    rec.sessionGuid = new ApiGUID(line.sessionGuid);
                    rec.active = true;
                    rec.minutes = line.getCookMins();
                    rec.onTime = false;
                    rec.ended = false;
                    rec.endTime = line.readyAt;
                    sessionStates.add(rec);
                } else {
                    if (line.getCookMins() > rec.minutes) {
                        rec.minutes = line.getCookMins();
                    }
                    rec.endTime = line.readyAt;
                    rec.active = true;
                }
            }
            Iterator<SessionState> iterator = sessionStates.iterator();
            while (iterator.hasNext()) {
                SessionState state = iterator.next();
                if (!state.active) {
                    iterator.remove();
                    dirty = true;
                    continue;
                }
                boolean ended = state.endTime != null
                        && References.getCurrentDateTime().isAfter(state.endTime);
                if (state.ended != ended) {
                    state.ended = ended;
                    dirty = true;
                }
                // onTime example: endTime 12:30, minutes 10 and now 12:22 give now plus 10 =
                // 12:32, endTime is not after it, so onTime is true while ended is still false.
                boolean onTime = state.endTime != null
                        && !state.endTime.isAfter(
                        References.getCurrentDateTime().plusMinutes(state.minutes));
                if (state.onTime != onTime) {
                    state.onTime = onTime;
                    dirty = true;
                }
            }
        }
        return dirty;
    }

    /**
     * Re-evaluates ended and onTime against the current time without rebuilding states. Each flag
     * is only tested while false, so it can turn on here but never back off; returns true when a
     * flag flipped.
     */
    public boolean refreshSessionStates() {
        boolean dirty = false;
        for (SessionState state : sessionStates) {
            if (!state.ended && state.endTime != null) {
                boolean ended = References.getCurrentDateTime().isAfter(state.endTime);
                if (state.ended != ended) {
                    state.ended = ended;
                    dirty = true;
                }
            }
            if (!state.onTime && state.endTime != null) {
                boolean onTime = !state.endTime.isAfter(References.getCurrentDateTime().plusMinutes(state.minutes));
                if (state.onTime != onTime) {
                    state.onTime = onTime;
                    dirty = true;
                }
            }
        }
        return dirty;
    }

    /**
     * Inserts the header and, through saveWithChildren, every line with its children; nothing is
     * written when startUpdateOrder returns false.
     */
    public void insertToDatabase() {
        Log.debug(STRINGS[9]);
        if (dbManager.startUpdateOrder()) {
            Log.debug(STRINGS[10]);
            dbManager.updateOrder(this, true);
            for (int i = 0; i < orderlines.size(); i++) {
                orderlines.get(i).saveWithChildren(
                        id, dbManager);
            }
            dbManager.finishUpdateOrder();
            Log.debug(STRINGS[16]);
        }
    }

    /**
     * Must be called by the thread holding the write lock; ReentrantReadWriteLock throws
     * IllegalMonitorStateException otherwise.
     */
    public void unlockWrite() {
        lock.writeLock().unlock();
    }

    /**
     * A null name type means the plain name; altName falls back to categoryName when the
     * alternative name is empty.
     */
    public String getCategoryName(AppSettingsEnums.NameType nl) {
        if (nl == null) {
            nl = AppSettingsEnums.NameType.name;
        }
        String result;
        switch (nl) {
            case altName:
                if (categoryAltName == null ||
                        categoryAltName.isEmpty()) {
                    result = categoryName;
                }
                else {
                    result = categoryAltName;
                }
                break;
            default:
                result = categoryName;
                break;
        }
        return result;
    }

    /**
     * Returns one sort quantity in seconds for the chosen time source, for the whole order when
     * line is null or for one line. Most sources give epoch seconds of a moment; min_norm_time and
     * max_norm_time give a duration, specific_time and custom_time return the passed number, and
     * ready_to can give -1 for "no time". computeDelta combines two or three of these results.
     */
    private long computeTime(MainSettings mainSettings,
                             SortEnums.TimeSource timeSource,
                             CollectingState countMode,
                             int fixedTime,
                             long epochSeconds,
                             OrderLine line) {
        LocalDateTime dt;
        switch (timeSource) {
            case sended:
                if (line == null) {
                    return CommonHelper.LocalDateTimeToSeconds(
                            sentTime);
                } else {
                    return CommonHelper.LocalDateTimeToSeconds(
                            line.savedTime);
                }
            // Payment time when paid, otherwise sent time, moved later to the earliest back time
            // when that is later: paid 12:00 and back time 12:10 give 12:10.
            case order_sended_or_payed:
                dt = paidTime != null ? paidTime : sentTime;
                LocalDateTime cdt = getEarliestBackTime(mainSettings);
                if (cdt != null && cdt.isAfter(dt)) dt = cdt;
                return CommonHelper.LocalDateTimeToSeconds(dt);
            // Time the lines reached the countMode state; for the newOrder state the sent or saved
            // time is used instead.
            case state:
                long timeSeconds;
                if (line == null) {
                    timeSeconds = getCollectedTime(mainSettings,
                            countMode.getValue());
                    if (countMode != CollectingState.newOrder) {
                        return timeSeconds;
                    }
                    return CommonHelper.LocalDateTimeToSeconds(
                            sentTime);
                } else {
                    timeSeconds = line.getCollectingSeconds(mainSettings,
                            countMode.getValue());
                    if (countMode == CollectingState.newOrder) {
                        timeSeconds = CommonHelper.LocalDateTimeToSeconds(
                                line.savedTime);
                    }
                    return timeSeconds;
                }
            case specific_time:
                return fixedTime;
            // Uses the system clock directly, not References.getCurrentDateTime as the other time
            // checks do.
            case now:
                return CommonHelper.LocalDateTimeToSeconds(
                        LocalDateTime.now());
            case min_norm_time:
                if (line == null) {
                    return getMinCookSeconds(mainSettings);
                } else {
                    // A line's norm is its cook minutes converted to seconds, 10 minutes giving
                    // 600.
                    return line.getCookMins() * 60;
                }
            case max_norm_time:
                if (line == null) {
                    return getMaxCookSeconds(mainSettings);
                } else {
                    return line.getCookMins() * 60;
                }
            case ready_to:
                return line != null ? line.cachedSeconds :
                        getMaxLineSeconds(mainSettings);
            // Latest saved time over all lines, or 0 when none is saved.
            case order_saved:
                if (line == null) {
                    LocalDateTime st = null;
                    for (OrderLine sholder : orderlines.getAllLines()) {
                        if (sholder.savedTime != null) {
                            if (st == null) {
                                st = sholder.savedTime;
                            }
                            if (st.isBefore(sholder.savedTime)) {
                                st = sholder.savedTime;
                            }
                        }
                    }
                    return st == null ? 0 : CommonHelper.LocalDateTimeToSeconds(st);
                } else {
                    return line.savedTime != null ? CommonHelper.LocalDateTimeToSeconds(line.savedTime) : 0;
                }
            case order_payed:
                return paidTime == null ? 0 :
                        CommonHelper.LocalDateTimeToSeconds(paidTime);
            case custom_time:
                return epochSeconds;
            default:
                return 0;
        }
    }

    public void splitLines(MainSettings mainSettings,
                           ApiGUID sessionGuid) {
        if (orderlines.size() == 0) {
            return;
        }
        OrderLineList newLines = new OrderLineList(this, null);
        for (int k = 0; k < orderlines.size(); k++) {
            OrderLine line = orderlines.get(k);
            int holdQuantity = line.remainingQuantity(mainSettings, sessionGuid);
            ArrayList<OrderLine> lines = new ArrayList<>();
            if (mainSettings.takeOutSettings.holdEnabled) {
                OrderLine holdLine;
                if (holdQuantity > 0) {
                    holdLine = line.splitLine(holdQuantity, -1);
                    lines.add(holdLine);
                } else {
                    holdLine = null;
                }
                // Child hold pieces go under the parent's hold piece when there is one; otherwise
                // each is inserted right after its child and i is advanced past it so it is not
                // split again.
                for (int i = 0; i < line.orderlines.size(); i++) {
                    OrderLine subLine = line.orderlines.get(i);
                    int subHoldQuantity = subLine.remainingQuantity(mainSettings, sessionGuid);
                    if (subHoldQuantity > 0) {
                        OrderLine holdSubLine = subLine.splitLine(subHoldQuantity, -1);
                        if (holdLine != null) {
                            holdLine.orderlines.add(holdSubLine);
                        } else {
                            i++;
                            line.orderlines.add(i, holdSubLine);
                        }
                    }
                }
            }

            // Main portions splitting
            int quantity = line.getQuantityFor(mainSettings.isFastFood());
            boolean splitAll = line.collecting &&
                    !mainSettings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_collecting);
            int tsIndex = line.portions.maxStateBelow(
                    Integer.MAX_VALUE,
                    splitAll);
            Map<Integer, Integer> splitSubLines = null;
            if (line.orderlines.size() > 0) {
                splitSubLines = new HashMap<>();
            }
            int prevIndex = Integer.MAX_VALUE;
            while (quantity > 0) {
                int decVal = line.portions.sumCountByState(tsIndex);
                // A piece takes the count held in its state, capped by what is left; state 0 takes
                // all that is left, which also ends the loop.
                if (decVal > quantity || tsIndex == 0) {
                    decVal = quantity;
                }
                OrderLine split = line.splitLine(decVal, tsIndex);
                lines.add(split);
                quantity = quantity - decVal;

                // Split subLines
                for (int i = 0; i < line.orderlines.size(); i++) {
                    OrderLine subLine = line.orderlines.get(i);
                    ArrayList<OrderLine> holdLines = new ArrayList<>();
                    // Child hold pieces are taken here only for the last parent piece and only
                    // when the parent itself had no hold quantity.
                    if (mainSettings.takeOutSettings.holdEnabled && quantity == 0 && holdQuantity == 0) {
                        int subHoldQuantity = subLine.remainingQuantity(mainSettings, sessionGuid);
                        if (subHoldQuantity > 0) {
                            holdLines.add(subLine.splitLine(subHoldQuantity, -1));
                        }
                    }
                    // splitSubLines carries each child's remaining quantity from one parent piece
                    // to the next, keyed by child id, so no child quantity is handed out twice.
                    Integer subQuantity = splitSubLines.get(subLine.id);
                    if (subQuantity == null) {
                        subQuantity = subLine.getQuantityFor(mainSettings.isFastFood());
                    }
                    boolean splitAllS = subLine.collecting &&
                            !mainSettings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_collecting);
                    int subTsIndex = subLine.portions.maxStateBelow(
                            prevIndex,
                            splitAllS);
                    // A child whose highest state lies below the parent's current state
                    // contributes one piece of that state to this parent piece.
                    if (subTsIndex < tsIndex && subQuantity > 0) {
                        int subDecVal = subLine.portions.sumCountByState(subTsIndex);
                        if (subDecVal > subQuantity || subTsIndex == 0) {
                            subDecVal = subQuantity;
                        }
                        holdLines.add(subLine.splitLine(subDecVal, subTsIndex));
                    }
                    while (subTsIndex >= tsIndex && subQuantity > 0) {
                        int subDecVal = subLine.portions.sumCountByState(subTsIndex);
                        if (subDecVal > subQuantity || subTsIndex == 0) {
                            subDecVal = subQuantity;
                        }
                        holdLines.add(subLine.splitLine(subDecVal, subTsIndex));
                        subQuantity = subQuantity - subDecVal;
                        if (subTsIndex == 0) {
                            break;
                        }
                        subTsIndex = subLine.portions.maxStateBelow(
                                subTsIndex,
                                splitAll);
                    }
                    // Child pieces are added in reverse, lowest state first, matching the order
                    // used for parent pieces.
                    for (int j = holdLines.size() - 1; j >= 0; j--) {
                        split.orderlines.add(holdLines.get(j));
                    }

                    // Mark how much of the sub line is left
                    splitSubLines.put(subLine.id, subQuantity);
                }
                if (tsIndex == 0) {
                    break;
                }
                int nextIndex = line.portions.maxStateBelow(
                        tsIndex,
                        splitAll);
                prevIndex = tsIndex;
                tsIndex = nextIndex;
            }

            for (int i = lines.size() - 1; i >= 0; i--) {
                newLines.addLine(lines.get(i));
            }
        }
        // The order now refers to the new list; the old list object is no longer held by this
        // order.
        orderlines = newLines;
    }

    /**
     * Stream ident to expected ready time for all non-removed lines, children before their parent.
     * Rules match getSessionTimes except that a non-delayed line without readyAt starts from its
     * savedTime, or the order's sentTime when unsaved, plus cook minutes. There is no sticky null
     * here: a delayed line without readyAt sets the stream to null, and a later line can set a
     * time again.
     */
    public Map<Integer, LocalDateTime> getSavedTimes(MainSettings mainSettings) {
        Map<Integer, LocalDateTime> bigMap = new HashMap<>();
        for (OrderLine line : orderlines) {
            if (line.isRemoved(mainSettings)) {
                continue;
            }
            for (OrderLine subLine : line.orderlines) {
                if (subLine.isRemoved(mainSettings)) {
                    continue;
                }
                LocalDateTime dt = bigMap.get(subLine.streamIdent);
                if (subLine.delayed) {
                    if (subLine.readyAt == null) {
                        bigMap.put(subLine.streamIdent,
                                null);
                        continue;
                    }
                    LocalDateTime ndt = subLine.readyAt.minusSeconds(
                            getMainOrder().getSessionCookSeconds(mainSettings, subLine.
                                    sessionGuid)).plusMinutes(subLine.getCookMins());
                    if (dt == null || dt.isBefore(ndt)) {
                        bigMap.put(subLine.streamIdent, ndt);
                    }
                    continue;
                }
                if (subLine.readyAt != null) {
                    bigMap.put(subLine.streamIdent, subLine.readyAt);
                    continue;
                }
                LocalDateTime ndt = subLine.savedTime != null ? subLine.savedTime : sentTime;
                ndt = ndt.plusMinutes(subLine.getCookMins());
                if (dt == null || dt.isBefore(ndt)) {
                    bigMap.put(subLine.streamIdent, ndt);
                }
            }
            LocalDateTime dt = bigMap.get(line.streamIdent);
            if (line.delayed) {
                if (line.readyAt == null) {
                    bigMap.put(line.streamIdent, null);
                    continue;
                }
                LocalDateTime ndt = line.readyAt.minusSeconds(
                        getMainOrder().getSessionCookSeconds(mainSettings, line.sessionGuid)).plusMinutes(line.getCookMins());
                if (dt == null || dt.isBefore(ndt)) {
                    bigMap.put(line.streamIdent, ndt);
                }
                continue;
            }
            if (line.readyAt != null) {
                bigMap.put(line.streamIdent, line.readyAt);
                continue;
            }
            LocalDateTime ndt = line.savedTime != null ? line.savedTime : sentTime;
            ndt = ndt.plusMinutes(line.getCookMins());
            if (dt == null || dt.isBefore(ndt)) {
                bigMap.put(line.streamIdent, ndt);
            }
        }
        return bigMap;
    }

    /**
     * Replaces fromLine's portions with a share split off targetLine's portions, sized by
     * fromLine's quantity. fromLine's old portion rows are deleted and the new ones inserted. For
     * each new portion the first targetLine portion of the same kind with a positive count is
     * reduced by it, and every targetLine row is rewritten. For example if the split yields one
     * portion of kind 2 with count 1000 from a target count of 3000, the target keeps 2000.
     */
    private void moveLotsBetween(OrderLine targetLine, OrderLine fromLine) {
        // Recreate portions.
        for (TimestampedRef tsref :
                fromLine.portions) {
            dbManager.deleteOrderLineStation(tsref.serial);
        }
        fromLine.portions = targetLine.portions.splitAmount(fromLine.quantity);
        for (int i = 0; i < fromLine.portions.size(); i++) {
            TimestampedRef tsref = fromLine.portions.get(i);
            dbManager.saveOrderLineStation(tsref, fromLine.id, true);
            TimestampedRef destPref = targetLine.portions.get(p -> p.kind == tsref.kind);
            if (destPref != null && destPref.count > 0) {
                destPref.count -= tsref.count;
            }
        }
        for (int i = 0; i < targetLine.portions.size(); i++) {
            TimestampedRef tsref = targetLine.portions.get(i);
            dbManager.saveOrderLineStation(tsref, targetLine.id, false);
        }
    }

    /**
     * Latest savedTime over top and child lines, removed lines included; null when none is saved.
     */
    public LocalDateTime getLatestSavedTime() {
        LocalDateTime time = null;
        for (OrderLine line : orderlines) {
            if (line.savedTime != null) {
                if (time == null) time = line.savedTime;
                if (time.isBefore(line.savedTime)) {
                    time = line.savedTime;
                }
            }
            for (OrderLine subLine : line.orderlines) {
                if (subLine.savedTime != null) {
                    if (time == null) time = subLine.savedTime;
                    if (time.isBefore(subLine.savedTime)) {
                        time = subLine.savedTime;
                    }
                }
            }
        }
        return time;
    }

    /**
     * Copies the header, keeping the same id and guid values in new ApiGUID objects. orderlines is
     * assigned by reference, so source and copy share one line list until copyOrder replaces it;
     * subOrders and the lock are fresh and empty.
     */
    public Order(Order source) {
        this(source.dbManager);
        id = source.id;
        state = source.state;
        key.guid = new ApiGUID(source.key.guid);
        extraGUID = ApiGUID.createFrom(source.extraGUID);
        cashgroup_id = source.cashgroup_id;
        cashgroup_ident = source.cashgroup_ident;
        orderSeqNum = source.orderSeqNum;
        visitNum = source.visitNum;
        orderName = source.orderName;
        waiterIdent = source.waiterIdent;
        waiterName = source.waiterName;
        waiterAltName = source.waiterAltName;
        categoryIdent = source.categoryIdent;
        categoryName = source.categoryName;
        categoryAltName = source.categoryAltName;
        typeIdent = source.typeIdent;
        typeName = source.typeName;
        typeAltName = source.typeAltName;
        unit = source.unit;
        tableName = source.tableName;
        shiftNum = source.shiftNum;
        comment = source.comment;
        unSavedComment = source.unSavedComment;
        isPaid = source.isPaid;
        isDroped = source.isDroped;
        needsRecalc = source.needsRecalc;
        sentTime = source.sentTime;
        readyTime = source.readyTime;
        minReadySeconds = source.minReadySeconds;
        protocol = source.protocol;
        minDisplayNum = source.minDisplayNum;
        routeName = source.routeName;
        orderlines = source.orderlines;
        dataVersion = source.dataVersion;
        saveVersion = source.saveVersion;
        paidTime = source.paidTime;
        park_num = source.park_num;
        park_date = source.park_date;
        receivingTime = source.receivingTime;
        guest_labels = source.guest_labels;
        visit = source.visit;
        allSessionsDone = source.allSessionsDone;
        rkVersion = source.rkVersion;
        price = source.price;
        collectingFlag = source.collectingFlag;
        eqNum = source.eqNum;
    }

    /**
     * Re-resolves the header names and then each line's names including modifiers.
     */
    public void updateNames() {
        fillNames();
        for (OrderLine line : orderlines) {
            line.extraFillWithModi();
        }
    }

    /**
     * Fills a display pattern: each header token from STRINGS is replaced by its value, and the
     * token of an empty field is removed through stripMarker. The number token gets
     * getFormattedNumber unless numberFormat is none, and type and category use the configured
     * name kind. Visit, unit and sequence number are always substituted.
     */
    public String formatPattern(String pattern, MainSettings mainSettings) {
        pattern = pattern.replace(STRINGS[22], String.valueOf(visitNum));
        if (mainSettings.takeOutSettings.numberFormat != AppSettingsEnums.NumberFormat.none) {
            pattern = pattern.replace(STRINGS[0], getFormattedNumber(mainSettings));
        } else {
            pattern = pattern.replace(STRINGS[32], "");
        }
        pattern = pattern.replace(STRINGS[3], String.valueOf(unit)).replace(STRINGS[33], String.valueOf(orderSeqNum));
        if (park_num == null || park_num.isEmpty()) {
            pattern = stripMarker(pattern, STRINGS[15]);
        } else {
            pattern = pattern.replace(STRINGS[28], this.park_num);
        }
        if (waiterName == null || waiterName.isEmpty()) {
            pattern = stripMarker(pattern, STRINGS[1]);
        } else {
            pattern = pattern.replace(STRINGS[6], waiterName);
        }
        if (typeName == null || typeName.isEmpty()) {
            pattern = stripMarker(pattern, STRINGS[8]);
        } else {
            String tmp = getTypeName(mainSettings.takeOutSettings.typeNameType);
            if (tmp == null) tmp = "";
            pattern = pattern.replace(STRINGS[24], tmp);
        }
        if (categoryName == null || categoryName.isEmpty()) {
            pattern = stripMarker(pattern, STRINGS[31]);
        } else {
            String tmp = getCategoryName(mainSettings.takeOutSettings.categoryNameType);
            if (tmp == null) tmp = "";
            pattern = pattern.replace(STRINGS[5], tmp);
        }
        if (comment == null || comment.isEmpty()) {
            pattern = stripMarker(pattern, STRINGS[2]);
        } else {
            pattern = pattern.replace(STRINGS[21], comment);
        }
        if (unSavedComment == null || unSavedComment.isEmpty()) {
            pattern = stripMarker(pattern, STRINGS[29]);
        } else {
            pattern = pattern.replace(STRINGS[20], unSavedComment);
        }
        // An empty table name ends the method here with the table token stripped.
        if (tableName == null || tableName.isEmpty()) {
            return stripMarker(pattern, STRINGS[25]);
        }
        pattern = pattern.replace(STRINGS[14], tableName);
        return pattern;
    }

    /**
     * Returns the requested header text, mapping null and unknown fields to an empty string, so
     * callers never receive null.
     */
    public String getTextField(AppSettingsEnums.TextField textFieldCommand) {
        String result;
        switch (textFieldCommand) {
            case guestLabel:
                result = guest_labels;
                break;
            case table:
                result = tableName;
                break;
            case waiter:
                result = waiterName;
                break;
            case savingComment:
                result = comment;
                break;
            case unSavingComment:
                result = unSavedComment;
                break;
            default:
                result = "";
                break;
        }
        return result != null ? result : "";
    }

    /**
     * Removes the first line with the same guid, searching each top line and then its children;
     * true when something was removed.
     */
    private boolean removeLine(OrderLine line) {
        Iterator<OrderLine> iterator = orderlines.iterator();
        while (iterator.hasNext()) {
            OrderLine mainLine = iterator.next();
            if (mainLine.guid.equals(line.guid)) {
                iterator.remove();
                return true;
            }
            Iterator<OrderLine> subIterator = mainLine.orderlines.iterator();
            while (subIterator.hasNext()) {
                if (subIterator.next().guid.equals(line.guid)) {
                    subIterator.remove();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets the line active once its group time is reached: for take-out timing when now is after
     * the time, otherwise when now is after the time minus the line's cook minutes (time 12:30 and
     * cook 10 make it active after 12:20). With no time the comparison throws and the line stays
     * inactive.
     */
    private boolean updateLineActive(OrderLine line,
                                     LocalDateTime time,
                                     boolean hasEntry,
                                     AppSettingsEnums.TimingMode collectMode,
                                     LocalDateTime now) {
        boolean active = false;
        if (time != null || !hasEntry) {
            try {
                if (collectMode == AppSettingsEnums.TimingMode.onTakeOutTime) {
                    active = now.isAfter(time);
                } else {
                    active = now.isAfter(time.minusMinutes(line.getCookMins()));
                }
            } catch (Exception e) {
                // A missing time leaves the line inactive.
            }
        }
        return line.setActive(active);
    }

    /**
     * Session guid to expected ready time over non-removed lines, children first. Delayed and
     * non-delayed lines with readyAt store it unchanged, without the cook adjustment the other
     * maps apply; other lines use startServiceTime plus cook minutes, keeping the latest. A null
     * stored for a session stays null for the rest of the pass.
     */
    public Map<ApiGUID, LocalDateTime> getPacketTimes(MainSettings mainSettings) {
        Map<ApiGUID, LocalDateTime> bigMap = new HashMap<>();
        for (OrderLine line : orderlines) {
            if (line.isRemoved(mainSettings)) {
                continue;
            }
            for (OrderLine subLine : line.orderlines) {
                if (subLine.isRemoved(mainSettings)) {
                    continue;
                }
                LocalDateTime dt = bigMap.get(subLine.sessionGuid);
                if (dt != null || !bigMap.containsKey(subLine.sessionGuid)) {
                    if (subLine.delayed) {
                        if (subLine.readyAt == null) {
                            bigMap.put(subLine.sessionGuid,
                                    null);
                            continue;
                        }
                        bigMap.put(subLine.sessionGuid,
                                subLine.readyAt);
                        continue;
                    }
                    if (subLine.readyAt != null) {
                        bigMap.put(subLine.sessionGuid, subLine.readyAt);
                        continue;
                    }
                    LocalDateTime ndt = subLine.startServiceTime.plusMinutes(subLine.getCookMins());
                    if (dt == null || dt.isBefore(ndt)) {
                        bigMap.put(subLine.sessionGuid, ndt);
                    }
                }
            }
            LocalDateTime dt = bigMap.get(line.sessionGuid);
            if (dt != null || !bigMap.containsKey(line.sessionGuid)) {
                if (line.delayed) {
                    if (line.readyAt == null) {
                        bigMap.put(line.sessionGuid, null);
                        continue;
                    }
                    bigMap.put(line.sessionGuid, line.readyAt);
                    continue;
                }
                if (line.readyAt != null) {
                    bigMap.put(line.sessionGuid, line.readyAt);
                    continue;
                }
                LocalDateTime ndt = line.startServiceTime.plusMinutes(line.getCookMins());
                if (dt == null || dt.isBefore(ndt)) {
                    bigMap.put(line.sessionGuid, ndt);
                }
            }
        }
        return bigMap;
    }

    /**
     * Reports whether any thread holds the write lock, not only the caller.
     */
    public boolean isWriteLocked() {
        return lock.isWriteLocked();
    }

    /**
     * Scales each line by its whole-unit count: quantities are in thousandths and the integer
     * division drops the rest, so 2500 gives 2.
     */
    public void updateDisplayCounts(MainSettings mainSettings) {
        for (OrderLine line : orderlines) {
            line.multiplyBy(line.getQuantityFor(mainSettings.isFastFood()) / 1000);
            for (OrderLine subLine : line.orderlines) {
                subLine.multiplyBy(subLine.getQuantityFor(mainSettings.isFastFood()) / 1000);
            }
        }
    }

    /**
     * Copies the header fields that come from the cash message; id, key, state, display names,
     * paidTime, isDroped and collectingFlag are not copied, and applyUpdate calls fillNames
     * afterwards for the names.
     */
    public void copyHeaderFrom(Order order) {
        cashgroup_id = order.cashgroup_id;
        cashgroup_ident = order.cashgroup_ident;
        if (order.extraGUID != null) {
            extraGUID = new ApiGUID(order.extraGUID);
        }
        orderSeqNum = order.orderSeqNum;
        orderName = order.orderName;
        waiterIdent = order.waiterIdent;
        categoryIdent = order.categoryIdent;
        typeIdent = order.typeIdent;
        sentTime = order.sentTime;
        readyTime = order.readyTime;
        unit = order.unit;
        tableName = order.tableName;
        shiftNum = order.shiftNum;
        comment = order.comment;
        unSavedComment = order.unSavedComment;
        isPaid = order.isPaid;
        protocol = order.protocol;
        park_num = order.park_num;
        park_date = order.park_date;
        receivingTime = order.receivingTime;
        guest_labels = order.guest_labels;
        visit = order.visit;
        allSessionsDone = order.allSessionsDone;
        rkVersion = order.rkVersion;
        price = order.price;
        eqNum = order.eqNum;
    }

    /**
     * Releases the write lock of every sub-order in list order; the current thread must hold all
     * of them.
     */
    public void unlockSubOrdersWrite() {
        for (int i = 0; i < subOrders.size(); i++) {
            subOrders.get(i).lock.writeLock().unlock();
        }
    }

    /**
     * Checks, under the main order's lock, whether any top or child line of this order has a
     * source line for guid. Remote callers take every sub-order's read lock, local callers the
     * main order's read lock. Returns false when no main order is registered or the sub-order
     * locking throws.
     */
    public boolean tryLockAndCheck(ApiGUID guid, boolean isRemote) {
        Order p = getMainOrder();
        if (p == null) return false;
        if (isRemote) {
            try {
                p.lockSubOrdersRead();
            }
            catch (Exception e) {
                p.unlockSubOrdersRead();
                return false;
            }
        } else {
            p.lockRead();
        }
        try {
            for (OrderLine line: orderlines) {
                if (line.findSourceLine(guid) != null) return true;
                for (OrderLine subLine : line.orderlines) {
                    if (subLine.findSourceLine(guid) != null) return true;
                }
            }
        }
        finally {
            if (isRemote) {
                p.unlockSubOrdersRead();
            } else {
                p.unlockRead();
            }
        }
        return false;
    }

    /**
     * Later sentTime is newer; on equal sentTime the larger id wins, so 12:00 with id 7 is newer
     * than 12:00 with id 5.
     */
    public boolean isNewerThan(Order order) {
        if (sentTime.isAfter(order.sentTime)) {
            return true;
        }
        if (sentTime.equals(order.sentTime)) {
            return id > order.id;
        }
        return false;
    }

    /**
     * Takes typesCount characters starting at index 1 of the main order's guid text; any failure,
     * such as a too-short text or no main order, yields "".
     */
    private String getGuidPart(int typesCount) {
        String result = "";
        try {
            Order p = getMainOrder();
            if (p != null) {
                result = p.key.guid.asGUID().
                        replace("", "").
                        replace("", "").
                        replace("", "").
                        replace("", "").
                        replace("", "").
                        replace("", "").
                        replace("", "").
                        substring(1, typesCount + 1);
            }
        }
        catch (Exception ex) {
            result = "";
        }
        return result;
    }

    /**
     * Lowest kdsState among client lines matching this order's lines; the removed value serves as
     * the "nothing found yet" marker and is returned when nothing matches. A line split into
     * pieces is looked up piece by piece. In API mode a collecting client line only sets the
     * collecting value while nothing else was found. For example client states 3 and 1 give 1.
     */
    public int getMinStatus(MainSettings mainSettings,
                            Order clientOrder,
                            boolean isApi) {
        int stationStatus = CollectingState.removed.getValue();
        for (OrderLine line : orderlines) {
            if (line.splitLines != null && line.splitLines.size() > 0) {
                for (OrderLine splitLine : line.splitLines) {
                    OrderLine clientLine = clientOrder.findLine(splitLine.getCurrentGuid());
                    if (clientLine != null && !clientLine.isRemoved(mainSettings)) {
                        if (isApi && (clientLine.collecting ||
                                clientLine.kdsState == CollectingState.collecting.getValue())) {
                            if (stationStatus == CollectingState.removed.getValue()) {
                                stationStatus = CollectingState.collecting.getValue();
                            }
                        } else if (stationStatus == CollectingState.removed.getValue() ||
                                (stationStatus != CollectingState.removed.getValue() &&
                                        clientLine.kdsState < stationStatus)) {
                            stationStatus = clientLine.kdsState;
                        }
                    }
                }
                continue;
            }
            OrderLine clientLine = clientOrder.findLine(line.getCurrentGuid());
            if (clientLine == null ||
                    clientLine.isRemoved(mainSettings)) {
                continue;
            }
            if (isApi && (clientLine.collecting ||
                    clientLine.kdsState == CollectingState.collecting.getValue())) {
                if (stationStatus == CollectingState.removed.getValue()) {
                    stationStatus = CollectingState.collecting.getValue();
                }
                continue;
            }
            if (stationStatus == CollectingState.removed.getValue() ||
                    (stationStatus != CollectingState.removed.getValue() &&
                            clientLine.kdsState < stationStatus)) {
                stationStatus = clientLine.kdsState;
            }
        }
        return stationStatus;
    }

    /**
     * Decides whether this order has lines to show for the station. wholeOrder fails as soon as a
     * visible line with quantity should not be printed and is true otherwise. showingOrderPart
     * groups filtered lines by stream, session or both, and a group fails if any of its lines
     * lacks a matching child. dish and anyOneDish are true on the first matching line that is
     * empty or printable and false otherwise.
     */
    public boolean hasVisibleLines(MainSettings settings,
                              FilterRules filter,
                              ApiGUID activeStation,
                              int connectionID,
                              boolean isApi) {
        Map<ApiGUID, Boolean> partSessions = new HashMap<>();
        Map<Integer, Boolean> partStreams = new HashMap<>();
        Map<ApiGUID, Map<Integer, Boolean>> partAllSessions = new HashMap<>();
        boolean partResult = false;
        for (OrderLine line : orderlines) {
            if (!line.isVisibleFor(settings,
                    settings.showOrderSettings.sortMode != AppSettingsEnums.SortMode.savedOnly,
                    settings.takeOutSettings.showDrafts,
                    isApi ? settings.takeOutSettings.syncMode :
                            AppSettingsEnums.TimingMode.always))
                continue;
            switch (settings.showOrderSettings.showMode) {
                // Returning false here ends the scan at the first non-printable line with
                // quantity.
                case wholeOrder:
                    if (line.getQuantityFor(settings.isFastFood()) > 0 &&
                            !line.shouldPrint(settings, filter.guids)) {
                        return false;
                    }
                    break;
                case showingOrderPart:
                    if (line.matchesFilter(
                            settings, filter, activeStation)) {
                        switch (settings.takeOutSettings.mode) {
                            // A group starts true and turns false on the first of its lines
                            // without a matching child; later lines of that group cannot turn it
                            // back.
                            case byClassification:
                                if (partStreams.get(line.streamIdent) == null) {
                                    partStreams.put(line.streamIdent, true);
                                }
                                if (!line.hasMatchingChild(
                                        settings, filter, activeStation, isApi)) {
                                    partStreams.put(line.streamIdent, false);
                                }
                                partResult = true;
                                break;
                            case byPackage:
                                if (partSessions.get(line.sessionGuid) == null) {
                                    partSessions.put(line.sessionGuid, true);
                                }
                                if (!line.hasMatchingChild(
                                        settings, filter, activeStation, isApi)) {
                                    partSessions.put(line.sessionGuid, false);
                                }
                                partResult = true;
                                break;
                            case byPackageAndClassification:
                                Map<Integer, Boolean> streams =
                                        partAllSessions.get(line.sessionGuid);
                                if (streams == null) {
                                    streams = new HashMap<>();
                                    partAllSessions.put(line.sessionGuid, streams);
                                }
                                if (streams.get(line.streamIdent) == null) {
                                    streams.put(line.streamIdent, true);
                                }
                                if (!line.hasMatchingChild(
                                        settings, filter, activeStation, isApi)) {
                                    streams.put(line.streamIdent, false);
                                }
                                partResult = true;
                                break;
                            // byDish is true as soon as any filtered line has a matching child.
                            case byDish:
                                if (line.hasMatchingChild(
                                        settings, filter, activeStation, isApi)) {
                                    partResult = true;
                                }
                                break;
                            // Any other mode fails the whole order on the first filtered line
                            // without a matching child.
                            default:
                                if (!line.hasMatchingChild(
                                        settings, filter, activeStation, isApi)) {
                                    return false;
                                }
                                partResult = true;
                                break;
                        }
                    }
                    break;
                case dish:
                case anyOneDish:
                    if (line.matchesFilter(
                            settings, filter, activeStation) &&
                            (line.getQuantityFor(settings.isFastFood()) == 0 ||
                                    line.shouldPrint(settings, filter.guids))) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        // Drop the part result when no group has a matching line.
        if (settings.showOrderSettings.showMode == AppSettingsEnums.ShowMode.showingOrderPart &&
                partResult) {
            // For example byPackage with session A all matching and session B having one failing
            // line leaves A true, so the order is shown.
            boolean subPartResult = false;
            switch (settings.takeOutSettings.mode) {
                case byClassification:
                    for (Map.Entry<Integer, Boolean> sc : partStreams.entrySet()) {
                        if (sc.getValue()) {
                            subPartResult = true;
                            break;
                        }
                    }
                    break;
                case byPackage:
                    for (Map.Entry<ApiGUID, Boolean> sc : partSessions.entrySet()) {
                        if (sc.getValue()) {
                            subPartResult = true;
                            break;
                        }
                    }
                    break;
                case byPackageAndClassification:
                    for (Map.Entry<ApiGUID, Map<Integer, Boolean>> sc : partAllSessions.entrySet()) {
                        for (Map.Entry<Integer, Boolean> s : sc.getValue().entrySet()) {
                            if (s.getValue()) {
                                subPartResult = true;
                                break;
                            }
                        }
                        if (subPartResult) {
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
            switch (settings.takeOutSettings.mode) {
                case byClassification:
                case byPackage:
                case byPackageAndClassification:
                    if (!subPartResult) {
                        partResult = false;
                    }
                    break;
                default:
                    break;
            }
        }
        switch (settings.showOrderSettings.showMode) {
            case wholeOrder:
                return true;
            case showingOrderPart:
                return partResult;
            default:
                return false;
        }
    }

    /**
     * Largest positive delay over all non-removed lines, 0 when none is delayed.
     */
    public long getMaxDelaySeconds(
            MainSettings mainSettings) {
        long maxSeconds = 0;
        for (OrderLine line : orderlines.getAllLines()) {
            if (line.isRemoved(mainSettings)) continue;
            long seconds = line.getDelaySeconds();
            if (seconds > 0 && seconds > maxSeconds) {
                maxSeconds = seconds;
            }
        }
        return maxSeconds;
    }

    /**
     * Empties every child list; with remove the parent lines that had children are dropped too,
     * and i is stepped back so the next line is not skipped.
     */
    public void clearSubLines(boolean remove) {
        for (int i = 0; i < orderlines.size(); i++) {
            if (orderlines.get(i).orderlines.size() > 0) {
                orderlines.get(i).orderlines.clear();
                if (remove) {
                    orderlines.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Smallest positive cook time over non-removed lines in seconds; zero cook times are ignored,
     * and 0 is returned when none is positive.
     */
    public int getMinCookSeconds(MainSettings mainSettings) {
        int minutes = 0;
        for (OrderLine line : orderlines.getAllLines()) {
            if (line.isRemoved(mainSettings)) continue;
            if (line.getCookMins() > 0) {
                if (minutes == 0) {
                    minutes = line.getCookMins();
                }
                if (line.getCookMins() < minutes) {
                    minutes = line.getCookMins();
                }
            }
        }
        return minutes * 60;
    }

    /**
     * For the two back schemes, draws the next number from OrderNumGen and keeps its last three
     * (3C) or two (2C) digits. A zero remainder keeps the full number: with 2C, 1234 gives 34 and
     * 1200 gives 1200. Other schemes draw no number.
     */
    public void assignNumber(SortEnums.NumberingScheme numberingScheme,
                             AppSettingsEnums.TakeOutMode numberingMode) {
        SortEnums.NumberingScheme[] backSchemes = new SortEnums.NumberingScheme[] {
                SortEnums.NumberingScheme.BACK_GEN_2C,
                SortEnums.NumberingScheme.BACK_GEN_3C
        };
        this.numberingMode = numberingMode;
        if (!Arrays.asList(backSchemes).contains(numberingScheme)) {
            return;
        }
        int number = OrderNumGen.getInstance().next(this);
        int i = number % (numberingScheme.equals(SortEnums.NumberingScheme.BACK_GEN_3C) ? 1000 : 100);
        backNumber = (i != 0) ? i : number;
    }

    /**
     * Combines up to three computeTime results into one sort value. A tariffKind of none gives 0.
     * roundingMode picks the first stage: the first time alone, the first plus the second, or
     * their difference. rounding then adds or subtracts a third time the same way. A ready_to
     * source that yields a negative "no time" makes the whole result 0.
     */
    public long computeDelta(MainSettings mainSettings,
                             BaseItemSettings packetSettings,
                             OrderLine line) {
        if (packetSettings.tariffKind == SortEnums.TariffKind.none) {
            return 0;
        }
        long result = 0;
        long time1;
        long time2;
        switch (packetSettings.roundingMode) {
            case none:
                time1 = computeTime(
                        mainSettings,
                        packetSettings.visibility,
                        packetSettings.groupType,
                        packetSettings.sequence,
                        packetSettings.timestamp,
                        line);
                // With no rounding a negative ready_to value becomes 0; any other source's value
                // is returned as is.
                return time1 >= 0 || packetSettings.visibility != SortEnums.TimeSource.ready_to ? time1 : result;
            case add:
                time1 = computeTime(
                        mainSettings,
                        packetSettings.visibility,
                        packetSettings.groupType,
                        packetSettings.sequence,
                        packetSettings.timestamp,
                        line);
                time2 = computeTime(
                        mainSettings,
                        packetSettings.lockMode,
                        packetSettings.fallbackType,
                        packetSettings.counter,
                        packetSettings.timestamp,
                        line);
                if ((time1 < 0 && packetSettings.visibility == SortEnums.TimeSource.ready_to) ||
                        (time2 < 0 && packetSettings.lockMode == SortEnums.TimeSource.ready_to)) {
                    return 0;
                }
                result = time1 + time2;
                break;
            case diff:
                time1 = computeTime(
                        mainSettings,
                        packetSettings.visibility,
                        packetSettings.groupType,
                        packetSettings.sequence,
                        packetSettings.timestamp,
                        line);
                time2 = computeTime(
                        mainSettings,
                        packetSettings.lockMode,
                        packetSettings.fallbackType,
                        packetSettings.counter,
                        packetSettings.timestamp,
                        line);
                if ((time1 < 0 && packetSettings.visibility == SortEnums.TimeSource.ready_to) ||
                        (time2 < 0 && packetSettings.lockMode == SortEnums.TimeSource.ready_to)) {
                    return 0;
                }
                // A duration or fixed second term is subtracted with its sign: sent time T minus
                // max_norm_time 900 gives T-900. Two moments give their distance instead, so 12:10
                // and 12:00 yield 600 either way round.
                if (packetSettings.lockMode == SortEnums.TimeSource.min_norm_time ||
                        packetSettings.lockMode == SortEnums.TimeSource.max_norm_time ||
                        packetSettings.lockMode == SortEnums.TimeSource.specific_time) {
                    result = time1 - time2;
                } else if (time1 > time2) {
                    result = time1 - time2;
                } else {
                    result = time2 - time1;
                }
                break;
            default:
                return result;
        }
        switch (packetSettings.rounding) {
            case none:
                return result;
            case add:
                time2 = computeTime(
                        mainSettings,
                        packetSettings.serviceMode,
                        packetSettings.defaultType,
                        packetSettings.priority,
                        packetSettings.timestamp,
                        line);
                if (time2 < 0 && packetSettings.serviceMode == SortEnums.TimeSource.ready_to) {
                    return 0;
                }
                return result + time2;
            case diff:
                time2 = computeTime(
                        mainSettings,
                        packetSettings.serviceMode,
                        packetSettings.defaultType,
                        packetSettings.priority,
                        packetSettings.timestamp,
                        line);
                if (time2 < 0 && packetSettings.serviceMode == SortEnums.TimeSource.ready_to) {
                    return 0;
                }
                // The same rule for the third term: durations and fixed values are subtracted,
                // moments give the absolute difference.
                if (packetSettings.serviceMode == SortEnums.TimeSource.min_norm_time ||
                        packetSettings.serviceMode == SortEnums.TimeSource.max_norm_time ||
                        packetSettings.serviceMode == SortEnums.TimeSource.specific_time) {
                    return result - time2;
                }
                if (result > time2) {
                    return result - time2;
                }
                return time2 - result;
            default:
                return result;
        }
    }

    // An order that has not replaced one already held: it just arrived.
    public boolean isNew() {
        return !fromDatabase;
    }

    // Starts every line of this copied order over at the first state.
    public void resetLineStates() {
        for (OrderLine line : orderlines.getAllLines()) {
            line.kdsState = 0;
        }
    }

    /**
     * True only when every top line is saved; an order without lines counts as not saved.
     */
    public boolean isAllSaved() {
        int readyStale = orderlines.count(l -> l.isSaved);
        return orderlines.size() > 0 && orderlines.size() == readyStale;
    }

    /**
     * Leaves dbManager null and the version counters at 0, unlike the public constructor.
     */
    private Order() {
        sessionStates = new ArrayList<>();
        changeKeys = new ArrayList<>();
        payments = new OrderItems();
        discounts = new EntryList();
        key = new OrderKey();
        orderlines = new OrderLineList(this, null);
    }

    /**
     * Decides whether this order should print for the station zones. The main order is read-locked
     * around each line unless take-out is enabled, and the lock is released in finally even on an
     * early return. Any line with quantity that passes checkZones returns true at once. Otherwise
     * empty matching lines with an update for the station set partResult, which counts only when
     * showEmptyParts is on.
     */
    public boolean hasPrintableLines(MainSettings settings,
                                     FilterRules filter,
                                     boolean[] stationZones,
                                     ApiGUID activeStation,
                                     int connectionID,
                                     boolean isApi) {
        boolean partResult = false;
        boolean onlyPart = false;
        for (OrderLine line : orderlines) {
            if (!line.isVisibleFor(settings,
                    settings.showOrderSettings.sortMode != AppSettingsEnums.SortMode.savedOnly,
                    settings.takeOutSettings.showDrafts,
                    isApi ? settings.takeOutSettings.syncMode :
                            AppSettingsEnums.TimingMode.always))
                continue;
            Order p = getMainOrder();
            if (!settings.isTakeOutEnabled()) {
                p.lockRead();
            }
            try {
                switch (settings.showOrderSettings.printMode) {
                    case wholeOrder:
                        // A line with quantity outside the zones ends only its own switch case;
                        // the scan goes on with the next line.
                        if (line.getQuantityFor(settings.isFastFood()) > 0) {
                            if (line.checkZones(
                                    settings, stationZones,
                                    activeStation, connectionID)) {
                                return true;
                            }
                            break;
                        }
                        if (!partResult &&
                                line.matchesFilter(settings, filter, activeStation) &&
                                line.hasUpdateFor(p, activeStation)) {
                            partResult = true;
                        }
                        break;
                    case showingOrderPart:
                        if (!line.matchesFilter(settings, filter, activeStation)) {
                            break;
                        }
                        if (line.getQuantityFor(settings.isFastFood()) > 0) {
                            if (line.checkZones(
                                    settings, stationZones,
                                    activeStation, connectionID)) {
                                return true;
                            }
                            break;
                        }
                        if (!partResult &&
                                line.hasUpdateFor(p, activeStation)) {
                            partResult = true;
                        }
                        break;
                    case dish:
                        if (!line.matchesFilter(settings, filter, activeStation)) {
                            break;
                        }
                        if (line.checkZones(
                                settings, stationZones,
                                activeStation, connectionID)) {
                            // In dish mode an empty line inside the zones that has an update is
                            // tracked separately in onlyPart.
                            if (line.quantity <= 0) {
                                if (!partResult &&
                                        line.hasUpdateFor(p, activeStation)) {
                                    onlyPart = true;
                                }
                                break;
                            }
                            return true;
                        }
                        if (line.quantity <= 0 &&
                                !partResult &&
                                line.hasUpdateFor(p, activeStation)) {
                            partResult = true;
                        }
                        break;
                    default:
                        break;
                }
            }
            finally {
                if (!settings.isTakeOutEnabled()) {
                    p.unlockRead();
                }
            }
        }
        switch (settings.showOrderSettings.printMode) {
            case dish:
                if (onlyPart) {
                    return (onlyPart || partResult) && settings.takeOutSettings.showEmptyParts;
                }
                break;
            default:
                break;
        }
        return partResult && settings.takeOutSettings.showEmptyParts;
    }

    /**
     * For lines not split into several pieces, copies the newest source line's state into
     * menuCount and the latest time of that state into fallbackTime; an exception is logged and
     * stops the remaining lines.
     */
    public void fillFallbackStates(OrderList orders) {
        try {
            for (OrderLine line : orderlines.getAllLines()) {
                if (line.splitLines.size() > 1) continue;
                OrderLine sourceLine = line.findLatestLine(this, true);
                if (sourceLine != null) {
                    line.menuCount = sourceLine.kdsState;
                    line.fallbackTime =
                            sourceLine.portions.latestTimeOfState(
                                    sourceLine.kdsState);
                }
            }
        }
        catch (Exception ex)
        {
            Log.error(STRINGS[19]);
        }
    }

    /**
     * Bumps the version and rewrites the header row in update mode.
     */
    public void bumpVersion() {
        dataVersion++;
        dbManager.updateOrder(this, false);
    }

    public void lockWrite() {
        lock.writeLock().lock();
    }

    /**
     * Smallest positive kdsState of the top lines, but 0 as soon as one line is at 0 or below, and
     * 0 for an empty order: states 3, 2, 5 give 2 and states 3, 0 give 0.
     */
    public void updateMinDisplayNum() {
        int lastStatus = 0;
        for (OrderLine line: orderlines) {
            if (line.kdsState <= 0) {
                lastStatus = 0;
                break;
            }
            if (lastStatus == 0 ||
                    line.kdsState < lastStatus)
                lastStatus = line.kdsState;
        }
        minDisplayNum = lastStatus;
    }

    /**
     * Counts distinct session and stream pairs among non-dropped lines: (A,1), (A,1) and (B,1)
     * give 2.
     */
    public int countSessionStreams() {
        HashSet<Object> keys = new HashSet<>();
        for (OrderLine line : orderlines.getAllLines()) {
            if (!line.dropped) {
                // Key for the set: equal keys share stream and session, and the hash depends on
                // the stream alone, which is consistent with that equality.
                class StreamKey {
                    ApiGUID sessionGuid;
                    int streamIdent;

                    @Override
                    public int hashCode() {
                        ApiGUID guid = sessionGuid;
                        if (guid != null) {
                            guid.hashCode();
                        }
                        return -streamIdent;
                    }

                    @Override
                    public boolean equals(Object obj) {
                        boolean result = false;
                        if (obj != null && obj.getClass() == getClass()) {
                            StreamKey other = (StreamKey) obj;
                            if (streamIdent == other.streamIdent &&
                                    CommonHelper.objEquals(sessionGuid, other.sessionGuid)) {
                                result = true;
                            }
                        }
                        return result;
                    }
                }
                StreamKey streamKey = new StreamKey();
                streamKey.sessionGuid = line.sessionGuid;
                streamKey.streamIdent = line.streamIdent;
                keys.add(streamKey);
            }
        }
        return keys.size();
    }

    /**
     * Stores the inclusion flag for an order, line, modifier and station combination. Returns true
     * when the combination is new or its flag flipped, false when the same flag was already
     * recorded.
     */
    public boolean recordChange(
            MainSettings mainSettings,
            boolean state,
            ApiGUID station,
            OrderLine line,
            OrderModifier modifier) {
        ChangeKey key = new ChangeKey();
        key.orderGuid = new ApiGUID(this.key.guid);
        key.lineGuid = line == null ? null : new ApiGUID(line.guid);
        key.modifierGuid = modifier == null ? null : new ApiGUID(modifier.guid);
        key.stationGuid = new ApiGUID(station);
        key.included = state;
        ChangeKey someKey = findChangeKey(key);
        if (someKey != null) {
            if (key.included != someKey.included) {
                someKey.included = key.included;
                return true;
            } else {
                return false;
            }
        }
        changeKeys.add(key);
        return true;
    }

    /**
     * Stamps the order and all lines with the current system time.
     */
    public void setSentTime() {
        LocalDateTime st = LocalDateTime.now();
        sentTime = st;
        if (orderlines != null) {
            orderlines.setTime(st);
        }
    }

    public boolean passesPaidFilter(MainSettings mainSettings) {
        // Unpaid orders of the configured units are hidden when the feature is enabled.
        return !mainSettings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_paid_only_units)
                || isPaid
                || !mainSettings.taxSettings.getRetryCodes().contains(unit);
    }

    /**
     * exclude rejects types in idents, include rejects types outside it, and any other mode
     * accepts every order; the waiter, category and unit filters below follow the same pattern.
     */
    public boolean matchesTypeFilter(AppSettingsEnums.FilterMode filterMode, Set<Integer> idents) {
        switch (filterMode) {
            case exclude:
                if (idents.contains(typeIdent)) {
                    return false;
                }
                break;
            case include:
                if (!idents.contains(typeIdent)) {
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Latest time at which lines reached state freeMark, in epoch seconds, but 0 unless every line
     * is removed or has such a time. With the collecting feature and the collecting state,
     * collectingTime of collecting lines is used and non-collecting lines force 0. For example
     * three lines, one removed and two reaching the state at 12:05 and 12:10, give 12:10.
     */
    public long getCollectedTime(MainSettings mainSettings,
                                 int freeMark) {
        OrderLineList lines = orderlines.getAllLines();
        long seconds = 0;
        int ignored = 0;
        for (OrderLine line : lines) {
            if (line.isRemoved(mainSettings)) {
                ignored++;
                continue;
            }
            if (mainSettings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_collecting) &&
                    CollectingState.fromValue(freeMark) == CollectingState.collecting) {
                if (line.collecting) {
                    ignored++;
                    long timeSeconds =
                            CommonHelper.LocalDateTimeToSeconds(line.collectingTime);
                    if (seconds < timeSeconds) {
                        seconds = timeSeconds;
                    }
                }
                continue;
            }
            LocalDateTime time = line.portions.latestTimeOfState(freeMark);
            if (time != null) {
                ignored++;
                long timeSeconds =
                        CommonHelper.LocalDateTimeToSeconds(time);
                if (seconds < timeSeconds) {
                    seconds = timeSeconds;
                }
            }
        }
        return ignored == lines.size() ? seconds : 0;
    }

    /**
     * Longest cook time among non-removed lines of the session, in seconds; 0 when the session has
     * none.
     */
    public int getSessionCookSeconds(MainSettings mainSettings,
                                     ApiGUID guid) {
        int minutes = 0;
        for (OrderLine line : orderlines.getAllLines()) {
            if (line.isRemoved(mainSettings)) continue;
            if (line.sessionGuid.equals(guid)) {
                if (line.getCookMins() > minutes) {
                    minutes = line.getCookMins();
                }
            }
        }
        return minutes * 60;
    }

    /**
     * True when the order started before midnight of the day lying maxOrderAge days back (50 when
     * the setting is below 1). The start time is the earliest line time, else sentTime. Without
     * app settings nothing expires.
     */
    public boolean isExpired() {
        if (CommonHelper.getAppSettings() == null) {
            return false;
        }
        int retentionDays = CommonHelper.getAppSettings().
                maxOrderAge;
        if (retentionDays < 1) {
            retentionDays = 50;
        }
        LocalDateTime now = References.getCurrentDateTime();
        LocalDateTime endTime =
                now.toLocalDate().minusDays(
                        retentionDays).toLocalDateTime(new LocalTime(0L));
        return getStartTime().isBefore(endTime);
    }

    /**
     * Counts read holds of all threads, so true does not mean the caller holds one.
     */
    public boolean isReadLocked() {
        return lock.getReadLockCount() > 0;
    }

    /**
     * A null name type means the plain name; altName falls back to typeName when the alternative
     * name is empty.
     */
    public String getTypeName(AppSettingsEnums.NameType nl) {
        if (nl == null) {
            nl = AppSettingsEnums.NameType.name;
        }
        String result;
        switch (nl) {
            case altName:
                if (typeAltName == null ||
                        typeAltName.isEmpty()) {
                    result = typeName;
                }
                else {
                    result = typeAltName;
                }
                break;
            default:
                result = typeName;
                break;
        }
        return result;
    }

    /**
     * Earliest readyAt over all lines, using startServiceTime for lines without readyAt; a null
     * first value is replaced by the next non-null one.
     */
    private LocalDateTime getEarliestLineTime() {
        LocalDateTime tempFuture = null;
        for (OrderLine line: orderlines.getAllLines()) {
            LocalDateTime tempLast;
            if (line.readyAt == null) {
                tempLast = line.startServiceTime;
            } else {
                tempLast = line.readyAt;
            }
            if (tempFuture == null || (tempLast != null && tempLast.isBefore(tempFuture))) {
                tempFuture = tempLast;
            }
        }
        return tempFuture;
    }

    /**
     * Number of distinct stream idents among non-dropped lines.
     */
    public int countStreams() {
        HashSet<Integer> streams = new HashSet<>();
        for (OrderLine line: orderlines.getAllLines()) {
            if (!line.dropped) {
                streams.add(line.streamIdent);
            }
        }
        return streams.size();
    }

    /**
     * Deep copy for line work: header through the copy constructor, then a new list holding copies
     * of every top line, and the same sub-order objects as source.
     */
    public static Order copyOrder(Order source) {
        Order target = new Order(source);
        target.orderlines = new OrderLineList(target, null);
        for (int i = 0; i < source.orderlines.size(); i++) {
            target.orderlines.addLine(OrderLine.copyOf(source.orderlines.get(i)));
        }
        target.setSubOrders(source);
        return target;
    }

    /**
     * Replaces each parent with its children in place: [P(c1, c2), Q] becomes [c1, c2, Q].
     * Children are inserted at i, the parent then sits at i plus their count and is removed, and i
     * jumps to the last inserted child so the loop continues at Q.
     */
    public void flattenLines() {
        for (int i = 0; i < orderlines.size(); i++) {
            OrderLine line = orderlines.get(i);
            OrderLineList subList = line.orderlines;
            if (subList.size() > 0) {
                for (int j = 0; j < subList.size(); j++) {
                    orderlines.add(i + j, subList.get(j));
                }
                orderlines.remove(i + subList.size());
                i = i + subList.size() - 1;
            }
        }
    }

    /**
     * Latest creation time of portions in state freeMark, and of collectingTime for collecting
     * lines when freeMark is the collecting state; 0 unless at least one portion matched.
     */
    public long getStateTime(int freeMark) {
        OrderLineList lines = orderlines.getAllLines();
        long seconds = 0;
        int transfered = 0;
        for (OrderLine line : lines) {
            if (line.isRemoved((MainSettings) null)) {
                continue;
            }
            if (line.collecting &&
                    CollectingState.fromValue(freeMark) == CollectingState.collecting) {
                long timeSeconds =
                        CommonHelper.LocalDateTimeToSeconds(line.collectingTime);
                if (seconds < timeSeconds) {
                    seconds = timeSeconds;
                }
            }
            for (TimestampedRef time : line.portions) {
                if (time.kind == freeMark) {
                    transfered++;
                    long timeSeconds =
                            CommonHelper.LocalDateTimeToSeconds(time.createdAt);
                    if (seconds < timeSeconds) {
                        seconds = timeSeconds;
                    }
                }
            }
        }
        return transfered > 0 ? seconds : 0;
    }

    public void mergeDuplicateModifiers() {
        for (OrderLine line : orderlines) {
            line.mergeDuplicateModifiers();
            for (OrderLine subLine : line.orderlines) {
                subLine.mergeDuplicateModifiers();
            }
        }
    }

    /**
     * Builds a request for the order's cash group and guid; with withLines it lists each top
     * line's guid and quantity, child lines excluded.
     */
    public OrderRequest createRequest(boolean withLines) {
        OrderRequest request = new OrderRequest();
        request.cashGroup = cashgroup_ident;
        request.orderGuid = key.guid;
        ArrayList<OrderProduct> products = new ArrayList<>();
        if (withLines) {
            for (OrderLine line : orderlines) {
                products.add(new OrderProduct(line.guid, line.quantity));
            }
        }
        request.products = products;
        return request;
    }

    // An order without sub-orders resolves to the order registered under its key.
    public Order getMainOrder() {
        if (subOrders.isEmpty()) {
            OrderKey holder = new OrderKey();
            // The lookup key uses extraGUID when set and key.guid otherwise; the result is null
            // when nothing is registered under that key.
            if (extraGUID != null) {
                holder.guid = extraGUID;
            } else {
                holder.guid = key.guid;
            }
            return References.orders.get(holder);
        }
        return this;
    }

    /**
     * Replaces the sub-order list with the same objects source holds; the orders themselves are
     * not copied.
     */
    public Order setSubOrders(Order order) {
        subOrders.clear();
        for (int i = 0; i < order.subOrders.size(); i++) {
            subOrders.add(order.subOrders.get(i));
        }
        return this;
    }

    public boolean matchesWaiterFilter(AppSettingsEnums.FilterMode filterMode, Set<Integer> idents) {
        switch (filterMode) {
            case exclude:
                if (idents.contains(waiterIdent)) {
                    return false;
                }
                break;
            case include:
                if (!idents.contains(waiterIdent)) {
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Compares the fields a cash update can change, null-safe for text and times; display names
     * are left out, so resolving names never makes headers differ.
     */
    public boolean headerEquals(Object obj) {
        if (obj == null) return false;
        if (obj.getClass() != getClass()) return false;
        Order order = (Order) obj;
        return this.cashgroup_ident == order.cashgroup_ident &&
                this.key.guid.equals(order.key.guid) &&
                this.orderSeqNum == order.orderSeqNum &&
                StringUtils.stringEquals(this.orderName, order.orderName) &&
                StringUtils.stringEquals(this.guest_labels, order.guest_labels) &&
                this.waiterIdent == order.waiterIdent &&
                this.categoryIdent == order.categoryIdent &&
                this.typeIdent == order.typeIdent &&
                this.unit == order.unit &&
                StringUtils.stringEquals(this.tableName, order.tableName) &&
                this.shiftNum == order.shiftNum &&
                this.isPaid == order.isPaid &&
                this.price == order.price &&
                this.allSessionsDone == order.allSessionsDone &&
                StringUtils.stringEquals(this.visit, order.visit) &&
                CommonHelper.objEquals(this.sentTime, order.sentTime) &&
                StringUtils.stringEquals(this.comment, order.comment) &&
                StringUtils.stringEquals(this.unSavedComment, order.unSavedComment) &&
                CommonHelper.objEquals(this.paidTime, order.paidTime) &&
                StringUtils.stringEquals(this.eqNum, order.eqNum) &&
                this.collectingFlag == order.collectingFlag;
    }

    /**
     * Returns a code cut from the guid text, or "". It applies only when minDisplayNum is not
     * negative, maxRetries is positive, getPageSizes is non-empty, and the unit, type and category
     * pass their sets (an empty set accepts all). Unless all states are shown, the first enabled
     * state above minDisplayNum must be in getPageSizes: with minDisplayNum 1 and state 3 as the
     * first enabled one, 3 decides.
     */
    public String getGuidCode(MainSettings mainSettings) {
        SettingsBundle no = mainSettings.taxSettings;
        String result = "";
        if (minDisplayNum >= 0 && no.maxRetries > 0 &&
                !no.getPageSizes().isEmpty() &&
                (no.getCounts().isEmpty() || no.getCounts().contains(unit)) &&
                (no.getSuffixes().isEmpty() || no.getSuffixes().contains(typeName)) &&
                (no.getExcludedNames().isEmpty() || no.getExcludedNames().contains(categoryName))) {
            String code = getGuidPart(no.maxRetries);
            if (!mainSettings.serviceSettings.showAllStates) {
                for (int i = minDisplayNum + 1; i <= CollectingState.getMaxCode(); i++) {
                    if (mainSettings.serviceSettings.collectingStates.get(
                            CollectingState.fromValue(i)).booleanValue()) {
                        if (no.getPageSizes().contains(i)) {
                            break;
                        }
                        return result;
                    }
                }
            }
            result = code;
        }
        return result;
    }

    /**
     * Without the paid-only check every order passes; with it only paid ones.
     */
    public boolean passesPaidCheck(boolean checkOnlyPaid) {
        return !checkOnlyPaid || isPaid;
    }

    /**
     * Writes the first portion row of every line in a non-zero state, recursing into children;
     * nothing is written when startUpdateOrder returns false.
     */
    public void saveStations() {
        if (dbManager.startUpdateOrder()) {
            saveLineStations(orderlines);
            dbManager.finishUpdateOrder();
        }
    }

    /**
     * Puts a line under the top line named by parentGuid, or at top level when it has none.
     * Returns false when the parent is missing; the line is then still added at top level, and the
     * Rk7CashFormat constructor uses this to know a second pass is needed.
     */
    private boolean addLine(OrderLine line) {
        if (line.parentGuid == null) {
            orderlines.addLine(line);
            return true;
        }
        boolean found = false;
        for (int i = 0; i < orderlines.size(); i++) {
            if (orderlines.get(i).guid.equals(line.parentGuid)) {
                orderlines.get(i).orderlines.addLine(line);
                found = true;
                break;
            }
        }
        if (!found) {
            orderlines.addLine(line);
            return false;
        }
        return true;
    }

    /**
     * Latest readyAt over non-removed top and child lines; null when none has one.
     */
    public LocalDateTime getLatestReadyAt(MainSettings mainSettings) {
        LocalDateTime time = null;
        for (OrderLine line: orderlines) {
            if (line.isRemoved(mainSettings)) continue;
            if (line.readyAt != null) {
                if (time == null) time = line.readyAt;
                if (time.isBefore(line.readyAt)) {
                    time = line.readyAt;
                }
            }
            for (OrderLine subLine : line.orderlines) {
                if (subLine.isRemoved(mainSettings)) continue;
                if (subLine.readyAt != null) {
                    if (time == null) time = subLine.readyAt;
                    if (time.isBefore(subLine.readyAt)) {
                        time = subLine.readyAt;
                    }
                }
            }
        }
        return time;
    }

    /**
     * Takes every sub-order's write lock or none: on the first tryLock failure the locks already
     * taken are released, and the attempt repeats after 50 ms until all succeed. The thread
     * therefore never waits while holding part of the set. An interrupt during the pause throws
     * InterruptedException with no lock held.
     */
    public void lockSubOrdersWrite() throws InterruptedException {
        boolean locked = false;
        while (!locked) {
            locked = true;
            for (int i = 0; i < subOrders.size(); i++) {
                if (!subOrders.get(i).lock.writeLock().tryLock()) {
                    for (int j = 0; j < i; j++) subOrders.get(j).lock.writeLock().unlock();
                    locked = false;
                    break;
                }
            }
            if (!locked) Thread.sleep(50L);
        }
    }

    /**
     * Longest cook time among non-removed lines in seconds, 0 when none.
     */
    public int getMaxCookSeconds(
            MainSettings mainSettings) {
        int minutes = 0;
        for (OrderLine line : orderlines.getAllLines()) {
            if (line.isRemoved(mainSettings)) continue;
            if (line.getCookMins() > minutes) {
                minutes = line.getCookMins();
            }
        }
        return minutes * 60;
    }

    /**
     * Stream of the first top line, or of its first child when it has children.
     */
    public int getFirstStreamIdent() {
        OrderLine line = orderlines.get(0);
        if (line.orderlines != null && line.orderlines.size() > 0)
            line = line.orderlines.get(0);
        return line.streamIdent;
    }

    public boolean matchesCategoryFilter(AppSettingsEnums.FilterMode filterMode, Set<Integer> idents) {
        switch (filterMode) {
            case exclude:
                if (idents.contains(categoryIdent)) {
                    return false;
                }
                break;
            case include:
                if (!idents.contains(categoryIdent)) {
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Mirror of isNewerThan: earlier sentTime, or the smaller id on equal times.
     */
    public boolean isOlderThan(Order order) {
        if (sentTime.isBefore(order.sentTime)) {
            return true;
        }
        if (sentTime.equals(order.sentTime)) {
            return id < order.id;
        }
        return false;
    }

    /**
     * Number of distinct session guids among non-dropped lines.
     */
    public int countSessions() {
        HashSet<ApiGUID> sessions = new HashSet<>();
        for (OrderLine line : orderlines.getAllLines()) {
            if (!line.dropped) {
                sessions.add(line.sessionGuid);
            }
        }
        return sessions.size();
    }

    /**
     * Stream idents of all lines in the session, dropped and removed lines included.
     */
    public Set<Integer> getTypesForSession(ApiGUID guid) {
        Set<Integer> range = new HashSet<>();
        for (OrderLine line : orderlines.getAllLines()) {
            if (CommonHelper.objEquals(
                    line.sessionGuid, guid)) {
                range.add(line.streamIdent);
            }
        }
        return range;
    }

    /**
     * Earliest line time, or sentTime when no line has one; isExpired compares this value.
     */
    private LocalDateTime getStartTime() {
        LocalDateTime time = getEarliestLineTime();
        return time == null ? sentTime : time;
    }

    /**
     * Compares the stored state without resolving it first, unlike getState.
     */
    public boolean isState(String stateName) {
        return StringUtils.stringEquals(stateName, state);
    }

    public boolean matchesUnitFilter(AppSettingsEnums.FilterMode filterMode, Set<Integer> idents) {
        switch (filterMode) {
            case exclude:
                if (idents.contains(unit)) {
                    return false;
                }
                break;
            case include:
                if (!idents.contains(unit)) {
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Earliest readyAt over all lines, each moved back by its session's longest cook time on the
     * main order: readyAt 12:30 with a 20-minute session maximum gives 12:10. Null when no line
     * has readyAt.
     */
    public LocalDateTime getEarliestBackTime(MainSettings mainSettings) {
        LocalDateTime time = null;
        for (OrderLine line: orderlines.getAllLines()) {
            LocalDateTime dt = line.readyAt;
            if (dt != null) {
                dt = dt.minusSeconds(
                        getMainOrder().getSessionCookSeconds(mainSettings, line.sessionGuid));
                if (time == null ||
                        time.isAfter(dt)) {
                    time = dt;
                }
            }
        }
        return time;
    }

    /**
     * Recursive so that child lines at any depth are written as well.
     */
    private void saveLineStations(OrderLineList lines) {
        if (lines == null) {
            return;
        }
        for (OrderLine line: lines) {
            if (line.kdsState > 0 && line.portions.size() > 0) {
                dbManager.saveOrderLineStation(
                        line.portions.get(0), line.id, true);
            }
            saveLineStations(line.orderlines);
        }
    }

    /**
     * Releases the read lock of every sub-order; the current thread must hold each of them.
     */
    public void unlockSubOrdersRead() {
        for (int i = 0; i < subOrders.size(); i++) {
            subOrders.get(i).lock.readLock().unlock();
        }
    }

    /**
     * minDisplayNum becomes the lowest kdsState of non-removed top lines, or -1 when there is
     * none. allSessionsDone is true when every top line is collecting, removed lines included, and
     * also for an empty order.
     */
    public void updateStatus(MainSettings mainSettings) {
        boolean same = true;
        int dn = Integer.MAX_VALUE;
        for (OrderLine line : orderlines) {
            if (line.kdsState < dn &&
                    !line.isRemoved(mainSettings)) {
                dn = line.kdsState;
            }
            if (!line.collecting) {
                same = false;
            }
        }
        minDisplayNum = dn == Integer.MAX_VALUE ? -1 : dn;
        allSessionsDone = same;
    }

    /**
     * Sets every line's time and session time to the session's time.
     */
    public void applySessionTime(
            AppSettingsEnums.GroupMode groupMode,
            AppSettingsEnums.TakeOutMode numberingMode,
            Session session) {
        orderlines.setTime(session.getTime());
        orderlines.setSessionTime(session.getTime());
    }

    /**
     * True when at least one top line is visible with these settings; child lines are not asked
     * directly.
     */
    public boolean hasLineVisibleFor(MainSettings mainSettings,
                                     boolean includeUnsaved,
                                     boolean showDelayed,
                                     AppSettingsEnums.TimingMode collectTimeType) {
        for (OrderLine line : orderlines) {
            if (line.isVisibleFor(mainSettings, includeUnsaved, showDelayed, collectTimeType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while any session state has not ended.
     */
    public boolean hasUnfinishedSessions() {
        for (SessionState state : sessionStates) {
            if (!state.ended) {
                return true;
            }
        }
        return false;
    }

    /**
     * Text form of the main order's guid; null when that guid is unset.
     */
    public String getGuidText() {
        ApiGUID guid = getMainOrder().key.guid;
        if (guid == null) return null;
        return guid.wrapWithNoise("", "");
    }

    /**
     * Finds a line by current or original guid, checking each top line before its children; the
     * first hit is returned, null when none matches.
     */
    public OrderLine findLine(ApiGUID guid) {
        for (OrderLine line : orderlines) {
            if (CommonHelper.objEquals(line.guid, guid)
                    || CommonHelper.objEquals(line.originalGuid, guid)) {
                return line;
            }
            for (OrderLine childLine : line.orderlines) {
                if (CommonHelper.objEquals(childLine.guid, guid)
                        || CommonHelper.objEquals(childLine.originalGuid, guid)) {
                    return childLine;
                }
            }
        }
        return null;
    }

    /**
     * The value can be overwritten by the next getState call, which keeps it only when it names an
     * active CONDITION group or no group matches.
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * Stream idents of all lines, dropped and removed ones included.
     */
    public Set<Integer> getStreamIdents() {
        Set<Integer> rs = new HashSet<>();
        for (OrderLine line : orderlines.getAllLines()) {
            rs.add(line.streamIdent);
        }
        return rs;
    }

    /**
     * Read-lock version of lockSubOrdersWrite, with the same all-or-nothing retry every 50 ms.
     */
    public void lockSubOrdersRead() throws InterruptedException {
        boolean locked = false;
        while (!locked) {
            locked = true;
            for (int i = 0; i < subOrders.size(); i++) {
                if (!subOrders.get(i).lock.readLock().tryLock()) {
                    for (int j = 0; j < i; j++) subOrders.get(j).lock.readLock().unlock();
                    locked = false;
                    break;
                }
            }
            if (!locked) Thread.sleep(50L);
        }
    }

    public String getPlainGuid() {
        ApiGUID guid = getMainOrder().key.guid;
        if (guid == null) return null;
        return guid.asPlainId();
    }

    /**
     * Linear search by matches, which ignores the included flag, so one entry exists per
     * combination.
     */
    private ChangeKey findChangeKey(ChangeKey key) {
        for (ChangeKey someKey: changeKeys) {
            if (someKey.matches(key)) {
                return someKey;
            }
        }
        return null;
    }

    /**
     * Blocks while another thread holds the write lock; each call must be paired with unlockRead
     * on the same thread.
     */
    public void lockRead() {
        lock.readLock().lock();
    }

    public void unlockRead() {
        lock.readLock().unlock();
    }

    /**
     * One recorded inclusion flag; identity is the order, line, modifier and station guids, any of
     * which may be null.
     */
    private class ChangeKey {
        public ApiGUID modifierGuid;
        public ApiGUID orderGuid;
        public ApiGUID lineGuid;
        public boolean included;
        public ApiGUID stationGuid;

        public boolean matches(Object obj) {
            if (obj == null) return false;
            if (obj.getClass() != getClass()) return false;
            ChangeKey ak = (ChangeKey) obj;
            return CommonHelper.objEquals(this.orderGuid, ak.orderGuid) &&
                    CommonHelper.objEquals(this.lineGuid, ak.lineGuid) &&
                    CommonHelper.objEquals(this.modifierGuid, ak.modifierGuid) &&
                    CommonHelper.objEquals(this.stationGuid, ak.stationGuid);
        }
    }

    /**
     * Per-session state of delayed lines: minutes is the longest cook time, endTime the ready
     * time, and ended and onTime are derived from the clock by updateSessionStates and
     * refreshSessionStates.
     */
    private class SessionState {
        public int minutes;
        public boolean active;
        public ApiGUID sessionGuid;
        public boolean ended;
        public LocalDateTime endTime;
        public boolean onTime;
    }
}
