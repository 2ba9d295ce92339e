/*
 * Copies the static reference maps held by References into flat lists of ident, code and name
 * records, which Gson serializes under the names given on each field. All eight maps are handled
 * the same way: a null or empty map leaves its field null, and dropped entries are skipped. The
 * EventDispatcher suspended flag, read at the start, decides whether each map is walked in full or
 * only its first entry is visited. Printer purposes differ: they have no dropped check and carry a
 * fixed parent of 0.
 */
package core.syncsrv;

import com.google.gson.annotations.SerializedName;

import core.References;
import core.models.dbsql.base.SQLQuery;
import core.models.references.Classification;
import core.models.references.Employee;
import core.models.references.OrderCategory;
import core.models.references.OrderCourse;
import core.models.references.OrderType;
import core.models.references.PrinterPurpose;
import core.models.references.Table;
import core.models.references.Unit;

import java.util.ArrayList;
import java.util.Map;

public class ReferencesSnapshot {

    /**
     * Classifications keep their parent ident, so the tree can be rebuilt from this flat list.
     */
    @SerializedName("streams")
    private ArrayList<ParentedReferenceItem> streams;
    @SerializedName("users")
    private ArrayList<ReferenceItem> users;
    @SerializedName("orderCategories")
    private ArrayList<ReferenceItem> orderCategories;
    @SerializedName("orderTypes")
    private ArrayList<ReferenceItem> orderTypes;
    @SerializedName("courses")
    private ArrayList<ReferenceItem> courses;
    @SerializedName("units")
    private ArrayList<ReferenceItem> units;
    @SerializedName("tables")
    private ArrayList<ReferenceItem> tables;
    @SerializedName("printerPurposes")
    private ArrayList<ParentedReferenceItem> printerPurposes;

    public ReferencesSnapshot() {
        // Read once; every loop below tests this captured value, not the live flag.
        boolean oldEventDispatcherState = EventDispatcher.isSuspended();
        // A null or empty map leaves the list null rather than empty, and Gson omits null fields
        // by default, so the key is then absent from the JSON.
        if ((References.classifications != null) && (References.classifications.size() > 0)) {
            streams = new ArrayList<>();
            for (Map.Entry<Integer, Classification> mItemEntry : References.classifications.entrySet()) {
                Classification mEntryLocal = mItemEntry.getValue();
                if (!mEntryLocal.isDropped) {
                    streams.add(new ParentedReferenceItem(mEntryLocal.ident, mEntryLocal.parent_ident, mEntryLocal.code, mEntryLocal.name));
                }
                // With the flag cleared, the loop stops after the first entry whether or not it
                // was added. For a map whose first visited entry is dropped and whose second is
                // live, the list ends up empty; with the flag set it holds just the live entry.
                if (!oldEventDispatcherState) {
                    break;
                }
            }
        }
        if ((References.employees != null) && (References.employees.size() > 0)) {
            users = new ArrayList<>();
            for (Map.Entry<Integer, Employee> mItemEntry2 : References.employees.entrySet()) {
                Employee mEntryLocal = mItemEntry2.getValue();
                if (!mEntryLocal.isDropped) {
                    users.add(new ReferenceItem(mEntryLocal.ident, mEntryLocal.code, mEntryLocal.name));
                }
                if (!oldEventDispatcherState) {
                    break;
                }
            }
        }
        if ((References.orderCategories != null) && (References.orderCategories.size() > 0)) {
            orderCategories = new ArrayList<>();
            for (Map.Entry<Integer, OrderCategory> mItemEntry3 : References.orderCategories.entrySet()) {
                OrderCategory mEntryLocal = mItemEntry3.getValue();
                if (!mEntryLocal.isDropped) {
                    orderCategories.add(new ReferenceItem(mEntryLocal.ident, mEntryLocal.code, mEntryLocal.name));
                }
                if (!oldEventDispatcherState) {
                    break;
                }
            }
        }
        if ((References.orderTypes != null) && (References.orderTypes.size() > 0)) {
            orderTypes = new ArrayList<>();
            for (Map.Entry<Integer, OrderType> mItemEntry4 : References.orderTypes.entrySet()) {
                OrderType mEntryLocal = mItemEntry4.getValue();
                if (!mEntryLocal.isDropped) {
                    orderTypes.add(new ReferenceItem(mEntryLocal.ident, mEntryLocal.code, mEntryLocal.name));
                }
                if (!oldEventDispatcherState) {
                    break;
                }
            }
        }
        if ((References.orderCourses != null) && (References.orderCourses.size() > 0)) {
            courses = new ArrayList<>();
            for (Map.Entry<Integer, OrderCourse> mItemEntry5 : References.orderCourses.entrySet()) {
                OrderCourse mEntryLocal = mItemEntry5.getValue();
                if (!mEntryLocal.isDropped) {
                    courses.add(new ReferenceItem(mEntryLocal.ident, mEntryLocal.code, mEntryLocal.name));
                }
                if (!oldEventDispatcherState) {
                    break;
                }
            }
        }
        if ((References.units != null) && (References.units.size() > 0)) {
            units = new ArrayList<>();
            for (Map.Entry<Integer, Unit> mItemEntry6 : References.units.entrySet()) {
                Unit mEntryLocal = mItemEntry6.getValue();
                if (!mEntryLocal.isDropped) {
                    units.add(new ReferenceItem(mEntryLocal.ident, mEntryLocal.code, mEntryLocal.name));
                }
                if (!oldEventDispatcherState) {
                    break;
                }
            }
        }
        if ((References.tables != null) && (References.tables.size() > 0)) {
            tables = new ArrayList<>();
            for (Map.Entry<Integer, Table> mItemEntry7 : References.tables.entrySet()) {
                Table mEntryLocal = mItemEntry7.getValue();
                if (!mEntryLocal.isDropped) {
                    tables.add(new ReferenceItem(mEntryLocal.ident, mEntryLocal.code, mEntryLocal.name));
                }
                if (!oldEventDispatcherState) {
                    break;
                }
            }
        }
        if ((References.printers != null) && (References.printers.size() > 0)) {
            printerPurposes = new ArrayList<>();
            // Printer purposes get no dropped check; every entry is added.
            for (Map.Entry<Integer, PrinterPurpose> mItemEntry8 : References.printers.entrySet()) {
                PrinterPurpose mEntryLocal = mItemEntry8.getValue();
                // itemIdent fills the code slot and the parent is always 0.
                printerPurposes.add(new ParentedReferenceItem(mEntryLocal.ident, 0, mEntryLocal.itemIdent, mEntryLocal.name));
                if (!oldEventDispatcherState) {
                    break;
                }
            }
        }
        // Writes back the value captured at the start, and only while SQLQuery reports enabled;
        // nothing in this constructor changes the flag in between.
        if (SQLQuery.isEnabled()) {
            EventDispatcher.setSuspended(oldEventDispatcherState);
        }
    }

    /**
     * Reference record plus a parent ident, serialized as parent_ident; used for streams and
     * printer purposes.
     */
    static class ParentedReferenceItem extends ReferenceItem {
        @SerializedName("parent_ident")
        final int parentIdent;

        ParentedReferenceItem(int ident, int parentIdent, int code, String name) {
            super(ident, code, name);
            this.parentIdent = parentIdent;
        }
    }

    /**
     * Immutable record whose JSON key names are what a consumer of the snapshot reads.
     */
    static class ReferenceItem {
        @SerializedName("ident")
        final int ident;
        @SerializedName("code")
        final int code;
        @SerializedName("name")
        final String name;

        ReferenceItem(int ident, int code, String name) {
            this.ident = ident;
            this.code = code;
            this.name = name;
        }
    }
}
