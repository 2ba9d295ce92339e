package core.models.settings;


import core.enums.AppSettingsEnums;
import core.enums.CollectingState;
import core.helpers.CommonHelper;
import core.models.ApiGUID;
import core.utils.StringUtils;

import java.util.ArrayList;

/**
 * A print zone of a station (MainSettings.itemGroups). A locked zone prints orders or dishes
 * (status) when they reach the state kind; a byCondition zone prints through the act_print
 * actions that name its title. Print marks are keyed by the zone guid.
 */
public class ZoneSettings {

    public ApiGUID guid;

    public String title;

    public boolean locked;

    public AppSettingsEnums.CategoryType category;

    public CollectingState kind;

    public AppSettingsEnums.StatusType status;

    /** The printer type number; 0 means none is set and nothing is printed. */
    public int sortOrder;

    /** The printing units of the zone. */
    public ArrayList<Integer> units;

    public ZoneSettings() {
        this.units = new ArrayList<>();
    }

    public ZoneSettings(ZoneSettings source) {
        this.guid = source.guid == null ? null : new ApiGUID(source.guid);
        this.title = source.title;
        this.locked = source.locked;
        this.category = source.category;
        this.kind = source.kind;
        this.status = source.status;
        this.sortOrder = source.sortOrder;
        this.units = source.units == null ? new ArrayList<>() : new ArrayList<>(source.units);
    }

    public int countUnits() {
        return units == null ? 0 : units.size();
    }

    public boolean matches(ZoneSettings other) {
        if (other == null) {
            return false;
        }
        return CommonHelper.objEquals(this.guid, other.guid)
                && StringUtils.stringEquals(this.title, other.title)
                && this.locked == other.locked
                && this.category == other.category
                && this.kind == other.kind
                && this.status == other.status
                && this.sortOrder == other.sortOrder
                && CommonHelper.objEquals(this.units, other.units);
    }
}
