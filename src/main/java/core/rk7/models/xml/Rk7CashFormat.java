/*
 * Reads an XML order document into annotated fields and lets callers interpret and adjust that
 * order in place. The root holds order attributes and sessions of dish lines, each with nested
 * components and modifiers. It also holds a change log whose entries are matched to those lines by
 * line guid. Query methods test change-log operation ids together with the situation, paid and
 * table flags. Mutating methods set the transient isSaved and saved_time markers, restore amounts
 * from change-log old values, prune zero lines, and fill in draft flags or a synthetic change-log
 * item. dishesSetSaveTimeIfSaved reads isSaved, so its fallback depends on which marking methods
 * ran before it.
 */
package core.rk7.models.xml;

import core.References;
import core.api.basemodels.BaseList;
import core.models.Order;
import core.models.OrderKey;
import core.models.OrderLine;
import core.models.OrderLineList;
import core.models.references.Table;
import core.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import org.joda.time.LocalDateTime;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * strict = false makes the reader skip elements and attributes that have no matching field, so
 * extra content in the document does not make parsing fail.
 */
@Root(name = "a", strict = false)
public class Rk7CashFormat {
    /**
     * External properties are Prop entries under Order/ExternalProps, and getEqNum searches them
     * by name; the field is initialized here instead of being left null.
     */
    @ElementList(entry = "Prop", inline = true, name = "ExternalProps", required = false)
    @Path("Order/ExternalProps")
    public BaseList<Rk7CFProperty> externalProps = new BaseList<>();

    @Attribute(name = "version", required = false)
    @Path("Order")
    public int rkVersion;

    /**
     * Entries with any of these element names under ChangeLog all become Rk7CFChangelogItem
     * objects in one list. Code matches them to dish lines by lineGuid and tests them by operID.
     */
    @ElementListUnion({
            @ElementList(entry = "Dish", inline = true, required = false),
            @ElementList(entry = "Combo", inline = true, required = false),
            @ElementList(entry = "Component", inline = true, required = false),
            @ElementList(entry = "Modi", inline = true, required = false),
            @ElementList(entry = "Session", inline = true, required = false),
            @ElementList(entry = "Item", inline = true, required = false),
    }
    )
    @Path("ChangeLog")
    public ArrayList<Rk7CFChangelogItem> changeLog;

    /**
     * Maps a Station element directly under the root, while station below maps Order/Station.
     * _rk_kludge_null_station copies this one into station when the order-level one is missing.
     */
    @Element(name = "Station", required = false)
    public Rk7CFBaseType station_base;

    @Element(name = "Station", required = false)
    @Path("Order")
    public Rk7CFBaseType station;

    @Element(name = "Table", required = false)
    @Path("Order")
    public Rk7CFBaseType table;

    @Element(name = "Waiter", required = false)
    @Path("Order")
    public Rk7CFBaseType waiter;

    @Element(name = "OrderType", required = false)
    @Path("Order")
    public Rk7CFBaseType type;

    @Element(name = "OrderCategory", required = false)
    @Path("Order")
    public Rk7CFBaseType category;

    /**
     * Session elements sit directly under Order, and each one carries its own dish lines.
     */
    @ElementList(entry = "Session", inline = true, name = "Order", required = false)
    @Path("Order")
    public ArrayList<Rk7CFSession> sessions;

    /**
     * The orderSum attribute is read as a long.
     */
    @Attribute(name = "orderSum", required = false)
    @Path("Order")
    public long price;

    @Attribute(name = "orderName", required = false)
    @Path("Order")
    public String orderName;

    @SuppressWarnings("unused")
    @Attribute(name = "finished", required = false)
    @Path("Order")
    public int orderFinished;

    @Attribute(name = "persistentComment", required = false)
    @Path("Order")
    public String comment;

    @Attribute(name = "nonPersistentComment", required = false)
    @Path("Order")
    public String unSavedComment;

    @Attribute(name = "seqNumber", required = false)
    @Path("Order")
    public int orderSeqNumber;

    @Attribute(name = "guid", required = false)
    @Path("Order")
    public String orderGuid;

    @Attribute(name = "purchase", required = false)
    @Path("Order")
    public int purchase;

    /**
     * Situation is read from the root element, not from Order. The status checks compare it with
     * 3, 5 and 9.
     */
    @Attribute(name = "Situation", required = false)
    public int situation;

    @Attribute(name = "paid", required = false)
    @Path("Order")
    public int orderPaid;

    /**
     * Kept as raw text; getDateTime and setDateTime do the conversion.
     */
    @Attribute(name = "DateTime", required = false)
    private String dateTime;

    @Element(name = "Server", required = false)
    public Rk7CFServer server;

    @Element(name = "Guests", required = false)
    @Path("Order")
    public Rk7CFGuestCount guests;

    @Element(name = "DeliveryBlock", required = false)
    @Path("Order")
    public Rk7CFDelivery deliveryBlock;

    @Attribute(name = "RestCode", required = false)
    public long restCode;

    @Attribute(name = "ShiftNum", required = false)
    public int shiftNum;

    @Attribute(name = "deferred", required = false)
    @Path("Order")
    public int deferred;

    @Attribute(name = "visit", required = false)
    @Path("Order")
    public int visit;

    /**
     * These four fields carry no XML annotation, so they are neither read from nor written to the
     * document.
     */
    public transient LocalDateTime sent;
    public transient LocalDateTime receiving;
    public transient int cashGroupIdent;
    public transient int cashGroupID;

    /**
     * Passes the raw DateTime attribute through StringUtils.checkFinDateTime before Joda parsing;
     * a missing or malformed value is handled however that helper and LocalDateTime.parse handle
     * it.
     */
    public LocalDateTime getDateTime() {
        return LocalDateTime.parse(StringUtils.checkFinDateTime(this.dateTime));
    }

    /**
     * Null clears the attribute. Otherwise the Joda ISO text form is stored, which getDateTime
     * parses back.
     */
    public void setDateTime(LocalDateTime date) {
        if (date == null) {
            this.dateTime = null;
        } else {
            this.dateTime = date.toString();
        }
    }

    /**
     * Scans the change log linearly for an entry with that operation id; returns false when the
     * log is null or empty.
     */
    public boolean isOperationExists(int id) {
        if (this.changeLog == null || this.changeLog.size() <= 0)
            return false;
        for (int i = 0; i < this.changeLog.size(); i++) {
            if (this.changeLog.get(i).operID == id)
                return true;
        }
        return false;
    }

    /**
     * Compares each session's lineGuid with StringUtils.stringEquals and clears the course of
     * every matching session, not just the first.
     */
    public void SetSessionCourseToNull(String guid) {
        if (this.sessions == null)
            return;
        for (int i = 0; i < this.sessions.size(); i++)
            if (StringUtils.stringEquals(this.sessions.get(i).lineGuid, guid))
                this.sessions.get(i).course = null;
    }

    /**
     * Situation 9 with operation 417 counts as cancelled, except that a paid order that also has
     * operation 459 returns false first. Example: paid 1, situation 9 and ops {417, 459} give
     * false, while paid 0 with the same ops gives true.
     */
    public boolean isCancelled() {
        if (this.orderPaid >= 1 && this.situation == 9 && this.isOperationExists(459))
            return false;
        return this.situation == 9 && this.isOperationExists(417);
    }

    /**
     * Marks as saved every dish, component, component modifier and dish modifier whose line guid
     * has a change-log entry with operation 229. The return value only says whether operation 255
     * exists; it is computed before marking and is unaffected by it. Nothing is unmarked here.
     */
    public boolean dishesSaveByTransfer() {
        boolean _transfer = isOperationExists(255);
        if (sessions == null)
            return _transfer;

        for (int i = 0; i < sessions.size(); i++) {
            if (sessions.get(i).dishes == null)
                continue;

            for (int j = 0; j < sessions.get(i).dishes.size(); j++)
            {
                Rk7CFDish dish = sessions.get(i).dishes.get(j);
                if (isDishTransferredInChangeLog(dish.lineGuid))
                    dish.isSaved = true;

                if(dish.dishes != null)
                    for(int di = 0; di < dish.dishes.size(); di++)
                    {
                        if (isDishTransferredInChangeLog(dish.dishes.get(di).lineGuid))
                            dish.dishes.get(di).isSaved = true;
                        if(dish.dishes.get(di).modifiers != null)
                            for (int dim = 0; dim < dish.dishes.get(di).modifiers.size(); dim++)
                            {
                                if (isDishTransferredInChangeLog(dish.dishes.get(di).modifiers.get(dim).lineGuid))
                                    dish.dishes.get(di).modifiers.get(dim).isSaved = true;
                            }
                    }
                if(dish.modifiers != null)
                    for(int mi = 0; mi < dish.modifiers.size(); mi++)
                    {
                        if (isDishTransferredInChangeLog(dish.modifiers.get(mi).lineGuid))
                            dish.modifiers.get(mi).isSaved = true;
                    }
            }
        }
        return _transfer;
    }

    /**
     * Sets isSaved on every line at all nesting levels, whatever the change log holds.
     */
    public void dishesSave()
    {
        if (sessions == null)
            return;

        for (int i = 0; i < sessions.size(); i++) {
            if (sessions.get(i).dishes == null)
                continue;

            for (int j = 0; j < sessions.get(i).dishes.size(); j++) {
                Rk7CFDish dish = sessions.get(i).dishes.get(j);
                dish.isSaved = true;

                if(dish.dishes != null)
                    for(int di = 0; di < dish.dishes.size(); di++)
                    {
                        dish.dishes.get(di).isSaved = true;
                        if(dish.dishes.get(di).modifiers != null)
                            for (int dim = 0; dim < dish.dishes.get(di).modifiers.size(); dim++)
                                dish.dishes.get(di).modifiers.get(dim).isSaved = true;
                    }
                if(dish.modifiers != null)
                    for(int i1 = 0; i1 < dish.modifiers.size(); i1++)
                        dish.modifiers.get(i1).isSaved = true;
            }
        }
    }

    /**
     * Marks lines that are not already saved and are not named by any change-log entry. A dish's
     * modifiers are checked only when that dish is marked in this call, and a component's
     * modifiers only when that component is marked. Components are checked even when their parent
     * dish was skipped.
     */
    public void dishesSaveByNoChangeLog() {
        if (sessions == null)
            return;
        for (int i = 0; i < sessions.size(); i++) {
            if (sessions.get(i).dishes == null)
                continue;

            for (int j = 0; j < sessions.get(i).dishes.size(); j++) {
                Rk7CFDish dish = sessions.get(i).dishes.get(j);
                if (!dish.isSaved && !isDishExistsInChangeLog(dish.lineGuid))
                {
                    dish.isSaved = true;
                    if (dish.modifiers != null)
                        for (int ei = 0; ei < dish.modifiers.size(); ei++) {
                            if (!isDishExistsInChangeLog(dish.modifiers.get(ei).lineGuid))
                                dish.modifiers.get(ei).isSaved = true;
                        }
                }

                if (dish.dishes != null)
                    for(int di = 0; di < dish.dishes.size(); di++)
                    {
                        if (!dish.dishes.get(di).isSaved && !isDishExistsInChangeLog(dish.dishes.get(di).lineGuid))
                        {
                            dish.dishes.get(di).isSaved = true;
                            if(dish.dishes.get(di).modifiers != null)
                                for (int dim = 0; dim < dish.dishes.get(di).modifiers.size(); dim++)
                                {
                                    if (!isDishExistsInChangeLog(dish.dishes.get(di).modifiers.get(dim).lineGuid))
                                        dish.dishes.get(di).modifiers.get(dim).isSaved = true;
                                }
                        }
                    }
            }
        }
    }

    /**
     * Works on top-level dishes and components only; modifiers are left alone. A line takes
     * savedTime from the matching line of the order stored in References.orders under orderGuid.
     * Failing that, saved lines get the document DateTime and unsaved lines keep their current
     * saved_time.
     */
    public void dishesSetSaveTimeIfSaved() {
        if (sessions == null)
            return;

        // When no order is found, a new OrderLineList built with nulls is searched instead.
        Order oda = References.orders.get(new OrderKey(orderGuid));
        OrderLineList orderlines;
        if(oda == null)
            orderlines = new OrderLineList(null, null);
        else
            orderlines = oda.orderlines.getAllLines();
        for (int i = 0; i < sessions.size(); i++) {
            if (sessions.get(i).dishes == null)
                continue;

            for (int j = 0; j < sessions.get(i).dishes.size(); j++) {
                Rk7CFDish dish = sessions.get(i).dishes.get(j);
                OrderLine ol = orderlines.getByGUID(dish.lineGuid);

                if(ol != null && ol.savedTime != null)
                    dish.saved_time = ol.savedTime;
                else if (dish.isSaved)
                    dish.saved_time = this.getDateTime();

                if (dish.dishes != null)
                    for (int di = 0; di < dish.dishes.size(); di++) {
                        Rk7CFDish child = dish.dishes.get(di);
                        ol = orderlines.getByGUID(child.lineGuid);
                        if(ol != null && ol.savedTime != null)
                            child.saved_time = ol.savedTime;
                        else if (child.isSaved)
                            child.saved_time = this.getDateTime();
                    }
            }
        }
    }

    /**
     * Any change-log entry with the same line guid counts, whatever its operation.
     */
    private boolean isDishExistsInChangeLog(String guid) {
        if (changeLog != null)
            for (int i = 0; i < changeLog.size(); i++)
                if (StringUtils.stringEquals(changeLog.get(i).lineGuid,guid))
                    return true;

        return false;
    }

    /**
     * Only entries with operation 229 count here.
     */
    private boolean isDishTransferredInChangeLog(String guid) {
        if (changeLog != null)
            for (int i = 0; i < changeLog.size(); i++)
               if (StringUtils.stringEquals(changeLog.get(i).lineGuid,guid) && changeLog.get(i).operID == 229)
                    return true;
        return false;
    }

    /**
     * Searches in document order: each top-level dish, then its modifiers, then each component
     * followed by that component's modifiers. Returns the first line whose lineGuid is equal under
     * Objects.equals, which treats two nulls as equal; applyChangeLog never passes null.
     */
    private Rk7CFDish findDish(String guid) {
        if (this.sessions == null)
            return null;

        for (int i = 0; i < sessions.size(); i++) {
            if (sessions.get(i).dishes == null)
                continue;

            for (int j = 0; j < sessions.get(i).dishes.size(); j++) {
                Rk7CFDish dish = sessions.get(i).dishes.get(j);
                if (Objects.equals(dish.lineGuid, guid))
                    return dish;
                if(dish.modifiers != null)
                    for(int mi = 0; mi < dish.modifiers.size(); mi++)
                        if (Objects.equals(dish.modifiers.get(mi).lineGuid, guid))
                            return dish.modifiers.get(mi);

                if (dish.dishes != null)
                    for(int di = 0; di < dish.dishes.size(); di++)
                    {
                        if (Objects.equals(dish.dishes.get(di).lineGuid, guid))
                            return dish.dishes.get(di);
                        if(dish.dishes.get(di).modifiers != null)
                            for(int dim = 0; dim < dish.dishes.get(di).modifiers.size(); dim++)
                                if (Objects.equals(dish.dishes.get(di).modifiers.get(dim).lineGuid, guid))
                                    return dish.dishes.get(di).modifiers.get(dim);
                    }
            }
        }
        return null;
    }

    /**
     * Removes every line whose count and quantity are both zero, working bottom-up: component
     * modifiers, then components, then dish modifiers, then the dish itself. A dish removed last
     * takes any surviving children with it.
     */
    private void dropZeros() {
        if (this.sessions == null)
            return;

        for (Rk7CFSession session : this.sessions) {
            if (session.dishes == null)
                continue;

            // Iterator.remove is used because removing from an ArrayList inside a for-each loop
            // throws ConcurrentModificationException.
            Iterator<Rk7CFDish> dishIterator = session.dishes.iterator();
            while (dishIterator.hasNext()) {
                Rk7CFDish dish = dishIterator.next();
                if (dish.dishes != null && dish.dishes.size() > 0) {
                    Iterator<Rk7CFDish> dish2Iterator = dish.dishes.iterator();
                    while (dish2Iterator.hasNext()) {
                        Rk7CFDish dish2 = dish2Iterator.next();
                        if (dish2.modifiers != null && dish2.modifiers.size() > 0) {
                            Iterator<Rk7CFDish> mod1iterator = dish2.modifiers.iterator();
                            while (mod1iterator.hasNext()) {
                                Rk7CFDish mod2 = mod1iterator.next();
                                if (mod2.count == 0 && mod2.quantity == 0) {
                                    mod1iterator.remove();
                                }
                            }
                        }
                        if (dish2.count == 0 && dish2.quantity == 0) {
                            dish2Iterator.remove();
                        }
                    }
                }

                if (dish.modifiers != null && dish.modifiers.size() > 0) {
                    Iterator<Rk7CFDish> mod2iterator = dish.modifiers.iterator();
                    while (mod2iterator.hasNext()) {
                        Rk7CFDish mod3 = mod2iterator.next();
                        if (mod3.count == 0 && mod3.quantity == 0) {
                            mod2iterator.remove();
                        }
                    }
                }

                if (dish.count == 0 && dish.quantity == 0) {
                    dishIterator.remove();
                }
            }
        }
    }

    /**
     * Rolls lines back by writing each change's oldValue into the quantity or count of the line it
     * names, then prunes lines left at zero.
     */
    public void applyChangeLog() {
        if (this.changeLog == null)
            return;

        // Walking from the last entry to the first means that, for a line with several entries,
        // the first entry's oldValue is written last and stays. Example: entries with oldValue 2
        // then 5 for one dish leave the dish holding 2.
        for (int i = this.changeLog.size() - 1; i >= 0; i--) {
            Rk7CFChangelogItem change = this.changeLog.get(i);
            if (change.lineGuid == null) continue;

            Rk7CFDish dish = findDish(change.lineGuid);
            if (dish != null) {

                boolean q = false, c = false;

                // The target field comes from the line first: quantity if positive, else count if
                // positive. Only when both are zero do the change's own quantity and count decide,
                // and after that an oldValue above 999 alone selects quantity. The choice reads
                // the line's current values, so an earlier write of zero can change which field a
                // later step writes.
                if (dish.quantity > 0) q = true;
                else if (dish.count > 0) c = true;

                if (!q && !c) {
                    if (change.quantity > 0) q = true;
                    else if (change.count > 0) c = true;
                }
                if (!q && !c
                        && change.oldValue > 999)
                    q = true;

                // An entry for which neither field can be chosen leaves the line unchanged.
                if (!q && !c) continue;

                if (q)
                    dish.quantity = change.oldValue;
                else if (c) dish.count = change.oldValue;
            }
        }

        // Pruning runs after all entries are applied. Example: a dish with quantity 0 and count 3
        // plus an entry with oldValue 0 gets count 0, and dropZeros then removes it.
        this.dropZeros();
    }

    /**
     * Returns true as soon as any session has a non-empty dish list.
     */
    public boolean hasSessionDishes() {
        if (this.sessions == null)
            return false;

        for (Rk7CFSession session : this.sessions)
            if (session.dishes != null && session.dishes.size() > 0)
                return true;

        return false;
    }

    public boolean isTransferred() {
        return isOperationExists(255) || isOperationExists(229);
    }

    /**
     * Counts only top-level dishes, with state 6 meaning closed. No sessions, or sessions without
     * dishes, give 0 == 0 and so return true.
     */
    public boolean isFullyClosed() {
        int total = 0;
        int closed = 0;
        if (this.sessions == null)
            return true;
        for(Rk7CFSession session : this.sessions)
            if(session.dishes != null)
                for(Rk7CFDish dish : session.dishes)
                {
                    total++;
                    if(dish.state == 6)
                        closed++;
                }
        return total == closed;
    }

    /**
     * Uses each session's readyTime, or its startService when readyTime is absent, and compares it
     * with the given moment, which shadows the sent field. Every session with a time overwrites
     * the flag, so the result reflects the last such session in list order. Example: a first
     * session before the moment and a second one after it give false.
     */
    public boolean isOldOrder(LocalDateTime sent) {
        if (this.sessions == null)
            return false;

        boolean oldSession = false;
        for (Rk7CFSession session : this.sessions) {
            LocalDateTime start = session.getReadyTime();

            if (start == null)
                start = session.getStartService();
            if (start != null)
                oldSession = (start.isBefore(sent));
        }

        return oldSession;
    }

    /**
     * Looks up the table by its id in References.tables and returns that table's isPostponed flag.
     * Returns false when there is no Table element or no such table.
     */
    public boolean isPostponedTable() {
        if (this.table != null) {
            Table table = References.tables.get(this.table.id);
            return table != null && table.isPostponed;
        }
        return false;
    }

    /**
     * True on any of these: paid, operation 416, situation 5, situation 9 with 459 or 474, or
     * operation 142 together with situation 3 or a postponed table.
     */
    public boolean isSavedOrder() {
        return orderPaid >= 1 || isOperationExists(416) ||
                situation == 5 || (situation == 9 && isOperationExists(459))
                || (situation == 9 && isOperationExists(474))
                || (situation == 3 && isOperationExists(142))
                || (isPostponedTable() && isOperationExists(142));
    }

    //при ситуации 9 с операцией 474 снимает признак завершения заказа
    public void _rk_kludge_on_exit_pay_not_finish_him() {
        if (situation == 9 && isOperationExists(474))
            orderFinished = 0;
    }

    //для отложенного стола выставляет isDraft у сессий и при необходимости добавляет операцию 416
    public void _rk_kludge_postponed_table() {
        if (isPostponedTable()) {
            if (sessions != null) {

                for (int scc = 0; scc < sessions.size(); scc++) {
                    Rk7CFSession s = sessions.get(scc);

                    // The paid test here requires orderPaid to equal exactly 1, unlike the >= 1
                    // test in isSavedOrder. Other sessions get 0 only if printed is 1; the rest
                    // get 2.
                    if (s.printed == 1 || orderPaid == 1)
                        s.isDraft = 0;
                    else
                        s.isDraft = 2;
                }
            }

            // The added item carries operation 416, so isSavedOrder and getOperations see it
            // afterwards. The check looks only for 417, not for an existing 416, so each call
            // under the same conditions appends another item.
            if (situation == 9 && !isOperationExists(417)) {
                if (changeLog == null)
                    changeLog = new ArrayList<>();
                // The new entry has no lineGuid, so applyChangeLog skips it.
                Rk7CFChangelogItem newItem = new Rk7CFChangelogItem();
                newItem.operID = 416;
                newItem.openName = "Закрыть заказ с сохранением";
                newItem.guid = "{4535D45E-5510-41A6-938B-CA6AF5C6657F}";
                changeLog.add(newItem);
            }
        }
    }

    //для отложенного заказа доставки выставляет isDraft = 3 у всех сессий
    public void _rk_kludge_delifery_draft() {
        // Applies only when a DeliveryBlock element was present, sessions exist and deferred is
        // exactly 1. Every session gets 3, overwriting any value set by
        // _rk_kludge_postponed_table.
        if (hasDeliveryBlock() && sessions != null && deferred == 1) {
            for (int scc = 0; scc < sessions.size(); scc++) {
                Rk7CFSession s =  sessions.get(scc);
                s.isDraft = 3;
            }
        }
    }

    /**
     * Falls back to the root-level Station when Order/Station is absent; if both are absent,
     * station stays null.
     */
    public void _rk_kludge_null_station() {
        if (station == null) {
            station = station_base;
        }
    }

    private boolean hasDeliveryBlock() {
        return deliveryBlock != null;
    }

    /**
     * Collects the distinct operation ids in order of first appearance. The contains check makes
     * this quadratic in the length of the log.
     */
    public ArrayList<Integer> getOperations() {
        ArrayList<Integer> ops = new ArrayList<>();
        if (this.changeLog == null || this.changeLog.size() <= 0)
            return ops;
        for (int i = 0; i < this.changeLog.size(); i++)
            if (!ops.contains(this.changeLog.get(i).operID))
                ops.add(this.changeLog.get(i).operID);
        return ops;
    }

    /**
     * Returns the value of the external property with this fixed name, or null when it is missing.
     * Any exception from the lookup is swallowed and also yields null.
     */
    public String getEqNum() {
        String eqnum = null;
        try {
            if(externalProps != null) {
                Rk7CFProperty p = externalProps.get(ep -> "{7DC7AF79-1D00-4573-BE8A-A02C6FA3B430}".equals(ep.name));
                if(p != null)
                    eqnum = p.value;
            }
        } catch (Exception e) {
        }
        return eqnum;
    }

    /**
     * Holds the id, name and code attributes shared by the station, table, waiter, course and
     * dish-line elements.
     */
    @Root(strict = false)
    public static class Rk7CFBaseType {
        @SuppressWarnings("unused")
        @Attribute(name = "id", required = false)
        public int id;

        @SuppressWarnings("unused")
        @Attribute(name = "name", required = false)
        public String name;

        @SuppressWarnings("unused")
        @Attribute(name = "code", required = false)
        public int code;

    }

    @Root(strict = false)
    public static class Rk7CFServer extends Rk7CFBaseType {
        @Attribute(name = "NetName", required = false)
        public String netName;
    }

    /**
     * Represents one Session element: its course and station, its Dish and Combo lines, and time
     * attributes kept as text behind parsing getters.
     */
    @Root(strict = false)
    public static class Rk7CFSession {
        @Element(name = "Course", required = false)
        public Rk7CFBaseType course;

        @Element(name = "Station", required = false)
        public Rk7CFBaseType station;

        /**
         * Dish and Combo entries both become Rk7CFDish objects.
         */
        @ElementListUnion({
                @ElementList(entry = "Dish", inline = true, required = false),
                @ElementList(entry = "Combo", inline = true, required = false),
        }
        )
        public ArrayList<Rk7CFDish> dishes;

        @SuppressWarnings("unused")
        @Attribute(name = "uni", required = false)
        public int uni;

        @Attribute(name = "line_guid", required = false)
        public String lineGuid;

        @SuppressWarnings("unused")
        @Attribute(name = "isDraft", required = false)
        public int isDraft;

        @SuppressWarnings("unused")
        @Attribute(name = "printed", required = false)
        public int printed;

        @Attribute(name = "readyTime", required = false)
        private String readyTime;

        @Attribute(name = "startService", required = false)
        private String startService;

        @Attribute(name = "remindTime", required = false)
        private String remindTime;

        @Attribute(name = "cookMins", required = false)
        public int cookMins;

        /**
         * Applies the same seconds restoration as getReadyTime, but to remindTime.
         */
        public LocalDateTime getRemindTime() {
            if(this.remindTime == null)
                return null;
            LocalDateTime ret = LocalDateTime.parse(this.remindTime);
            if(this.startService != null) {
                LocalDateTime st = this.getStartService();
                int seconds = st.getSecondOfMinute();
                if(ret.equals(st.minusSeconds(seconds))) {
                    ret = ret.plusSeconds(seconds);
                } else if(ret.equals(st.minusSeconds(seconds).plusMinutes(this.cookMins))) {
                    ret = ret.plusSeconds(seconds);
                }
            }
            return ret;
        }

        public LocalDateTime getStartService() {
            return this.startService == null ? null : LocalDateTime.parse(this.startService);
        }

        /**
         * When readyTime equals startService truncated to the minute, or that time plus cookMins
         * minutes, the seconds of startService are added back. Example: with startService 12:30:45
         * and cookMins 15, a readyTime of 12:45:00 matches 12:30:00 plus 15 minutes, so 12:45:45
         * is returned; 12:50:00 would be returned unchanged.
         */
        public LocalDateTime getReadyTime() {
            if(this.readyTime == null)
                return null;
            LocalDateTime ret = LocalDateTime.parse(this.readyTime);
            if(this.startService != null) {
                LocalDateTime st = this.getStartService();
                int seconds = st.getSecondOfMinute();
                if(ret.equals(st.minusSeconds(seconds))) {
                    ret = ret.plusSeconds(seconds);
                } else if(ret.equals(st.minusSeconds(seconds).plusMinutes(this.cookMins))) {
                    ret = ret.plusSeconds(seconds);
                }
            }
            return ret;
        }
    }

    /**
     * Represents one order line at any level: a dish or combo, a component in dishes, or a
     * modifier in modifiers. The two nested lists form the tree that the session-walking methods
     * traverse.
     */
    @Root(strict = false)
    public static class Rk7CFDish extends Rk7CFBaseType {

        @SuppressWarnings("unused")
        @Attribute(name = "state", required = false)
        public int state;

        @SuppressWarnings("unused")
        @Attribute(name = "openName", required = false)
        public String openName;

        /**
         * quantity and count are the two amounts that applyChangeLog restores and dropZeros tests;
         * a line is removed only when both are zero.
         */
        @Attribute(name = "quantity", required = false)
        public int quantity;

        @Attribute(name = "count", required = false)
        public int count;

        @ElementList(entry = "Modi", inline = true, required = false)
        public ArrayList<Rk7CFDish> modifiers;

        @ElementList(entry = "Component", inline = true, required = false)
        public ArrayList<Rk7CFDish> dishes;


        @SuppressWarnings("unused")
        @Attribute(name = "guid", required = false)
        public String guid;

        @Attribute(name = "line_guid", required = false)
        public String lineGuid;

        @SuppressWarnings("unused")
        @Attribute(name = "kdsstate", required = false)
        public String kdsstate;

        @SuppressWarnings("unused")
        @Attribute(name = "isDefault", required = false)
        public int isDefault;

        /**
         * These runtime markers are not mapped to XML. The dishesSave methods set isSaved, and
         * dishesSetSaveTimeIfSaved reads it to fill saved_time.
         */
        public transient LocalDateTime saved_time = null;
        public transient boolean isSaved = false;

    }
    /**
     * Represents a change-log entry. Inheriting from Rk7CFDish gives it the lineGuid, quantity and
     * count used to find the target line and pick the field to write.
     */
    @Root(strict = false)
    public static class Rk7CFChangelogItem extends Rk7CFDish {
        /**
         * The operation id is the id attribute of a nested Oper element, separate from the
         * inherited id attribute of the entry itself.
         */
        @Path("Oper")
        @Attribute(name = "id", required = false)
        public int operID;
        /**
         * applyChangeLog writes this value into the matched line's quantity or count.
         */
        @Attribute(name = "oldvalue", required = false)
        public int oldValue;
    }

    @Root(strict = false)
    public static class Rk7CFProperty {
        @Attribute(name = "name", required = false)
        public String name;

        @Attribute(name = "value", required = false)
        public String value;
    }

    /**
     * Has no fields; only its presence matters, through hasDeliveryBlock.
     */
    @Root(strict = false)
    public static class Rk7CFDelivery {

    }

    @Root(strict = false)
    public static class Rk7CFGuestCount
    {
        @Attribute(name = "count", required = false)
        public int count;
        @ElementList(entry = "Guest", inline = true, name = "Guests", required = false)
        public ArrayList<Rk7CFGuestLabels> guestLabels;



        /**
         * Joins with newlines the labels that are neither empty nor a number from 1 to count, so
         * plain guest numbers drop out. Returns an empty string when count is 0 or there are no
         * labels. Example: count 3 with labels "1", "A" and "5" gives "A\n5": "1" is in range, "A"
         * fails to parse and stays 0, and "5" exceeds 3.
         */
        public String getGuestLabels()
        {
            String names = "";
            if(count > 0 && guestLabels != null && guestLabels.size() > 0 )
            {

                for (int j = 0; j < guestLabels.size(); j++) {
                    String label = guestLabels.get(j).guestLabel;
                    if(label == null || label.isEmpty())
                        continue;
                    int i = 0;
                    // A label that is not an integer leaves i at 0, which falls outside 1..count,
                    // so the label is kept.
                    try{
                        i = Integer.valueOf(label);
                    }
                    catch (Exception e)
                    {

                    }
                    if(i > 0 && i <= count)
                        continue;
                    if(names.isEmpty())
                        names  =  label;
                    else
                        names += "\n" + label;
                }
            }
            return names;
        }
    }
    @Root(strict = false)
    public static class Rk7CFGuestLabels
    {
        @Attribute(name = "guestLabel", required = false)
        public String guestLabel;
    }
}
