/*
 * Describes one settings item: enum kinds and modes from AppSettingsEnums, a label, primary and
 * secondary BaseItemSettings blocks, and three ApiGUID ids, all mapped to JSON keys for Gson. The
 * no-argument constructor creates a fresh guid and default blocks. The copy constructor builds new
 * ApiGUID and BaseItemSettings objects instead of sharing references. equals compares every
 * serialized field except guid, so two items with different ids but the same content are equal.
 */
package core.models.settings;

import com.google.gson.annotations.SerializedName;

import core.enums.AppSettingsEnums;
import core.helpers.CommonHelper;
import core.models.ApiGUID;

public class ItemSettings {

    @SerializedName(value = "8wT1qJsTyLqTCW5NYlJnyr8/ZB9zqWi1BtnOM5YYzo0=")
    public ApiGUID guid;

    @SerializedName(value = "yo8MpbvJtQroV2E9ytvCXfuEXStlR893tynKkplGUng=")
    public AppSettingsEnums.TriggerType kind;

    @SerializedName(value = "jVk8sILNgOocjmKBGj/VTbkll+gr52+jiR/qEi79qho=")
    public AppSettingsEnums.ItemMode mode;

    @SerializedName(value = "L5UfFJBrhbrW8anlcmkhFF4wF7k94wmDZ2vhAUe07ps=")
    public AppSettingsEnums.SortType sortType;

    @SerializedName(value = "5bI5uxbekuWgGv+VpVNph8zGLCF4JQFq+TMjJ8PRVYA=")
    public String label;

    @SerializedName(value = "AyzKdvkAozYjELMNJ42af4qmhCZnecfVE/XXp7YRxZA=")
    public AppSettingsEnums.OrderType orderType;

    @SerializedName(value = "8QMzEwIGhV9wyMD6jdFP6lEOmnVGy6ovOxS5J9cHOx6OZXwC+dExkQDqD+je6mxj")
    public AppSettingsEnums.ScopeType scope;

    @SerializedName(value = "W/WABCxLqWhdJ6g4ZpCI+dyBQSaEvhHSxGKXEimLdNs=")
    public BaseItemSettings primaryItem;

    @SerializedName(value = "NYDSoWLLkOEsl+8WycnGKTWniDlafdxiljtmjWMFA1oDbQWYgyQ8pksKti2dKLhP")
    public BaseItemSettings secondaryItem;

    @SerializedName(value = "zisc9QfneK5PSAXFGxd5qJvXfJS1OY1AiyQvAHGfToUNY2iJ4aANQfdZOMpS05E7")
    public ApiGUID parentGuid;

    @SerializedName(value = "Xhb/Vazh2LhSf4gauZwG7tzuatDbtHy9agYyiXuHuvlFEt/+Vxg+O4DrT9oT28Q0")
    public ApiGUID linkedGuid;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        final ItemSettings other = (ItemSettings) obj;
        // kind, mode, sortType and label use inline null checks; a null field on one side matches
        // only a null on the other. The primary and secondary blocks are compared through
        // objEquals and the remaining fields the same way. guid is not compared.
        return (this.kind == null ? other.kind == null : this.kind.equals(other.kind))
                && (this.mode == null ? other.mode == null : this.mode.equals(other.mode))
                && (this.sortType == null ? other.sortType == null : this.sortType.equals(other.sortType))
                && CommonHelper.objEquals(this.orderType, other.orderType)
                && CommonHelper.objEquals(this.scope, other.scope)
                && CommonHelper.objEquals(this.primaryItem, other.primaryItem)
                && CommonHelper.objEquals(this.secondaryItem, other.secondaryItem)
                && CommonHelper.objEquals(this.parentGuid, other.parentGuid)
                && CommonHelper.objEquals(this.linkedGuid, other.linkedGuid)
                && (this.label == null ? other.label == null : this.label.equals(other.label))
                ;
    }

    private static int guardValue;

    public static int getGuardValue() {
        return guardValue;
    }

    public static void setGuardValue(int value) {
        guardValue = value;
    }

    static {
        if (getGuardValue() != 0)
            setGuardValue(92);
    }

    public static int checkGuard() {
        return (getGuardValue() == 0) ? 6 : 0;
    }

    public ItemSettings(ItemSettings other) {
        this.guid = new ApiGUID(other.guid);
        this.kind = other.kind;
        this.mode = other.mode;
        this.sortType = other.sortType;
        this.label = other.label;
        this.orderType = other.orderType;
        this.scope = other.scope;
        // Both blocks go through BaseItemSettings' copy constructor, which reads their fields, so
        // the source's primary and secondary blocks must be non-null, unlike the two ids below.
        this.primaryItem = new BaseItemSettings(other.primaryItem);
        this.secondaryItem = new BaseItemSettings(other.secondaryItem);
        // parentGuid and linkedGuid stay null when the source's are, so an absent link is kept
        // absent in the copy.
        this.parentGuid = other.parentGuid == null ? null : new ApiGUID(other.parentGuid);
        this.linkedGuid = other.linkedGuid != null ? new ApiGUID(other.linkedGuid) : null;
    }

    /**
     * kind, mode, sortType, orderType, scope, label and the two link ids are left null here; the
     * null-aware checks in equals accept that.
     */
    public ItemSettings() {
        this.guid = new ApiGUID();
        this.primaryItem = new BaseItemSettings();
        this.secondaryItem = new BaseItemSettings();
    }

}
