/*
 * Holds a station's order display settings as public fields with defaults, and provides a copy
 * constructor and a value equality over every field. The copy replaces a null default, print, hide
 * or group print state with the same value the field initializers use. It sorts its copies of the
 * id and state lists and gives the part limit its own counter. As a result, two copies of settings
 * holding the same values, in any list order, compare equal.
 */
package core.models.settings;

import com.google.gson.annotations.SerializedName;

import core.enums.AppSettingsEnums;
import core.enums.CollectingState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

public class ShowOrderSettings
{
    @SerializedName("")
    public AppSettingsEnums.ShowMode showMode = AppSettingsEnums.ShowMode.showingOrderPart;

    @SerializedName("")
    public CollectingState defaultState = CollectingState.newOrder;

    /** The order kind (fastfood, savedOnly): isFastFood, line copies and line filters read it. */
    @SerializedName("")
    public AppSettingsEnums.SortMode sortMode = AppSettingsEnums.SortMode.fastfood;

    @SerializedName("")
    public ArrayList<Integer> orderIds = new ArrayList<>();

    @SerializedName("")
    public CollectingState printState = CollectingState.newOrder;

    @SerializedName("")
    public AppSettingsEnums.ShowMode showModePart = AppSettingsEnums.ShowMode.showingOrderPart;

    @SerializedName("")
    public CollectingState hideState = CollectingState.taken;

    /**
     * The states this station works in: selectState sets the state flags from them, and
     * OrderLine.checkZones checks the flags only when the list is not empty.
     */
    @SerializedName("")
    public ArrayList<CollectingState> groups = new ArrayList<>();

    @SerializedName("")
    public CollectingState groupPrintState = CollectingState.newOrder;

    @SerializedName("")
    public AppSettingsEnums.ShowMode printMode = AppSettingsEnums.ShowMode.showingOrderPart;

    @SerializedName("")
    public AppSettingsEnums.ApplyScope scope = AppSettingsEnums.ApplyScope.wholeOrder;

    @SerializedName("")
    public AppSettingsEnums.ApplyScope slotScope = AppSettingsEnums.ApplyScope.wholeOrder;

    @SerializedName("")
    public AppSettingsEnums.ApplyScope filterScope = AppSettingsEnums.ApplyScope.wholeOrder;

    @SerializedName("")
    public AppSettingsEnums.ApplyScope lineScope = AppSettingsEnums.ApplyScope.wholeOrder;

    @SerializedName("")
    public AppSettingsEnums.ApplyScope flagScope = AppSettingsEnums.ApplyScope.wholeOrder;

    /** Parts whose display state reaches this value are dropped; 0 means no limit. */
    @SerializedName("")
    public AtomicInteger maxParts = new AtomicInteger(0);

    /**
     * This field and the two check levels below have no initializer, so they stay null after the
     * no-argument constructor; equals compares them by identity, and two nulls match.
     */
    @SerializedName("")
    public AppSettingsEnums.OrderPaymentFilter paymentFilter;

    @SerializedName("")
    public AppSettingsEnums.CheckLevel zoneCheck;

    @SerializedName("")
    public AppSettingsEnums.CheckLevel printCheck;

    /**
     * Copies every field of source, which must not be null and must hold a non-null maxParts; the
     * lists and the counter are new objects, not shared with source.
     */
    public ShowOrderSettings(ShowOrderSettings source)
    {
        // Read once here; it only decides how a null list in source is handled below.
        String marker = AppSettings.getMarker();
        showMode = source.showMode;
        defaultState = source.defaultState;
        sortMode = source.sortMode;
        // A null source state falls back to the field's initial value, so the copy never holds
        // null here; printState, hideState and groupPrintState follow the same pattern.
        if (defaultState == null)
            defaultState = CollectingState.newOrder;
        // With a null source list and a marker set, the copy starts with an empty list.
        if (source.orderIds == null && marker != null)
            orderIds = new ArrayList<>();
        else
        {
            orderIds = new ArrayList<>(source.orderIds);
            // Sorting makes the order of ids irrelevant to equals between copies: [5, 2] and [2,
            // 5] both become [2, 5].
            Collections.sort(orderIds);
        }
        printState = source.printState;
        if (printState == null)
            printState = CollectingState.newOrder;
        showModePart = source.showModePart;
        hideState = source.hideState;
        if (hideState == null)
            hideState = CollectingState.taken;
        if (source.groups == null && marker != null)
            groups = new ArrayList<>();
        else
        {
            groups = new ArrayList<>(source.groups);
            // States sort by enum declaration order, for the same reason as the ids.
            Collections.sort(groups);
        }
        groupPrintState = source.groupPrintState;
        if (groupPrintState == null)
            groupPrintState = CollectingState.newOrder;
        printMode = source.printMode;
        scope = source.scope;
        slotScope = source.slotScope;
        filterScope = source.filterScope;
        lineScope = source.lineScope;
        flagScope = source.flagScope;
        // A new counter with the same value, so changing the copy's limit leaves the source's
        // limit unchanged.
        maxParts = new AtomicInteger(source.maxParts.get());
        paymentFilter = source.paymentFilter;
        zoneCheck = source.zoneCheck;
        printCheck = source.printCheck;
    }

    /**
     * Leaves every field at its initializer.
     */
    public ShowOrderSettings()
    {
    }

    @Override
    public boolean equals(final Object other)
    {
        if (other == null)
            return false;
        if (other.getClass() != getClass())
            return false;
        final ShowOrderSettings otherSettings = (ShowOrderSettings) other;
        // The four states and the two lists go through null-checked equals; the other enums
        // compare by identity. maxParts compares the held numbers, because AtomicInteger keeps
        // identity equality.
        return showMode == otherSettings.showMode &&
                sortMode == otherSettings.sortMode &&
                (defaultState == null ? otherSettings.defaultState == null : defaultState.equals(otherSettings.defaultState)) &&
                (printState == null ? otherSettings.printState == null : printState.equals(otherSettings.printState)) &&
                showModePart == otherSettings.showModePart &&
                (hideState == null ? otherSettings.hideState == null : hideState.equals(otherSettings.hideState)) &&
                (orderIds == null ? otherSettings.orderIds == null : orderIds.equals(otherSettings.orderIds)) &&
                (groups == null ? otherSettings.groups == null : groups.equals(otherSettings.groups)) &&
                groupPrintState == otherSettings.groupPrintState &&
                printMode == otherSettings.printMode &&
                scope == otherSettings.scope &&
                slotScope == otherSettings.slotScope &&
                filterScope == otherSettings.filterScope &&
                lineScope == otherSettings.lineScope &&
                flagScope == otherSettings.flagScope &&
                maxParts.get() == otherSettings.maxParts.get() &&
                paymentFilter == otherSettings.paymentFilter &&
                zoneCheck == otherSettings.zoneCheck &&
                printCheck == otherSettings.printCheck;

    }
}
