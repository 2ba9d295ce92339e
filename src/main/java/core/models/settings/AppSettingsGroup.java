/*
 * Holds one group's list filters and an enabled flag, read and written by Gson through the
 * serialized names. Each filter is an ascending list of integer ids with a FilterMode and a
 * free-text value, and two more id lists sit alongside them. The copy constructor normalizes as it
 * copies: a filter list keeps its ids, sorted ascending, only when its mode is not none, and
 * otherwise comes out empty. Because equals compares lists in order, two copies holding the same
 * ids in a different order still match on those lists. The no-argument constructor gives the blank
 * state: every list empty, every mode none, every text empty and the group disabled.
 */
package core.models.settings;

import com.google.gson.annotations.SerializedName;

import core.enums.AppSettingsEnums;
import core.helpers.CommonHelper;
import core.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Each id list pairs with one filter mode: idFilterList with idFilterMode, classificationFilterIds
 * with classificationFilterMode, and so on.
 */
public class AppSettingsGroup {
    /**
     * Like the other four filter lists, never null after either constructor. In a copy it holds
     * ids only when the paired mode is not none.
     */
    @SerializedName("EDVqOiHiFumP90oF3V2fJ8mjqdLNKS3ohxQZaltyNOk=")
    public ArrayList<Integer> idFilterList;

    @SerializedName("fLfyva1+c+kuodbK4l88OOd44lDDjqR0zMnldTzoYvU=")
    public ArrayList<Integer> classificationFilterIds;

    @SerializedName("8ZENWYmU7fZXbLa6IHg1gloOM0emFU3mK59wRp8YwbM=")
    public ArrayList<Integer> orderTypeFilterCodes;

    @SerializedName("QbmUNdv6efpJ4SYaL48u9y1dKb8BBavGsq12691dD8g=")
    public ArrayList<Integer> orderCategoryFilterCodes;

    @SerializedName("EDMCqn/2kZYX0FHy9RMPX3R/jsAKftWzryOCHLlo3ls=")
    public ArrayList<Integer> employeeFilterCodes;

    /**
     * The copy constructor checks only for none. A null mode therefore counts as active, and the
     * paired list is still copied and sorted.
     */
    @SerializedName("LMz2UE88NCaKFqvYPH4lo74xYDJ7NaQTPyMkMpL+ZhE=")
    public AppSettingsEnums.FilterMode idFilterMode;

    @SerializedName("yQWEdM0Yz/xBRRxM3OMwF4FdlVhYTDdJBhONSWsQlrgcbO0o7CGmAtdUJOmdnFVW")
    public AppSettingsEnums.FilterMode classificationFilterMode;

    @SerializedName("b/1Tk0Ef9ya3rYNLDpmbN+d4iIad3A+gIxrGdPbfrEqPgg6g8IZDNOUINmeLYRM6")
    public AppSettingsEnums.FilterMode orderTypeFilterMode;

    @SerializedName("TFwfjh7ShyHYgQhXCqfWfYQV9ugHoPECqEY0lkvkvZEGX8GP2WiyPjj+gEqFzVs2")
    public AppSettingsEnums.FilterMode orderCategoryFilterMode;

    @SerializedName("aqL0/U2IUcZkkx0C6XL1wkHlauA329LyDPJHglymK2jnbAWvEbkVwEWRQKSKnino")
    public AppSettingsEnums.FilterMode employeeFilterMode;

    @SerializedName("1h1Z+ovf1H5SSPYjpwOVtLTe+PqGaZnp64bc9/a164ZWsufeLwNAubJmDeczPuIG")
    public boolean enabled;

    /**
     * The five texts are copied whatever the modes say, and equals compares them with
     * StringUtils.stringEquals.
     */
    @SerializedName("4xFGnmJAig9ttNQEP4H67s5yeWfuQ+HGzhvlDg5alXA=")
    public String idFilterText;

    @SerializedName("NKlucSK2g2ZXmo31dUzhGFv/+F1AcbkFzszaNrUuDn4=")
    public String classificationFilterText;

    @SerializedName("WedrJIwi4LG0AK/Ub8OsUsp1ti/XP0NFai1/lYlpOxo=")
    public String orderTypeFilterText;

    @SerializedName("Cb3RMg9xilhIBa5ZsDRvlBwS6Cqu7wkw9SI1DOQap1fKx09dTj981OF5nVX7p98E")
    public String orderCategoryFilterText;

    @SerializedName("lXorQlTS3txToc/PlltTrj8A6vUaZi47egOd8ZWHlzI=")
    public String employeeFilterText;

    /** The menu categories a station is limited to (serviceSettings.limitToLayout). */
    @SerializedName("")
    public ArrayList<Integer> selectedIds;

    /** The menu categories whose tree a station loads. */
    @SerializedName("")
    public ArrayList<Integer> orderIds;

    /**
     * Modes are assigned before any list because each list copy below tests the mode already set
     * on this object. Example: with employeeFilterMode none and other.employeeFilterCodes [3, 1],
     * the first test fails, the field is still null, and the next test sets it to an empty list.
     * With any other mode the copy becomes [1, 3].
     */
    public AppSettingsGroup(AppSettingsGroup other) {
        idFilterMode = other.idFilterMode;
        classificationFilterMode = other.classificationFilterMode;
        orderTypeFilterMode = other.orderTypeFilterMode;
        orderCategoryFilterMode = other.orderCategoryFilterMode;
        employeeFilterMode = other.employeeFilterMode;

        enabled = other.enabled;

        // A new ArrayList is made before sorting, so the source keeps its own order and the two
        // objects do not share a list.
        if (employeeFilterMode != AppSettingsEnums.FilterMode.none && other.employeeFilterCodes != null) {
            employeeFilterCodes = new ArrayList<>(other.employeeFilterCodes);
            Collections.sort(employeeFilterCodes);
        }

        // Reached with null when the mode is none or the source list was null. This keeps the
        // field from ever staying null; the same step follows each of the other four lists.
        if (employeeFilterCodes == null) {
            employeeFilterCodes = new ArrayList<>();

        }

        if (orderTypeFilterMode != AppSettingsEnums.FilterMode.none && other.orderTypeFilterCodes != null) {
            orderTypeFilterCodes = new ArrayList<>(other.orderTypeFilterCodes);
            Collections.sort(orderTypeFilterCodes);
        }

        if (orderTypeFilterCodes == null) orderTypeFilterCodes = new ArrayList<>();

        if (orderCategoryFilterMode != AppSettingsEnums.FilterMode.none && other.orderCategoryFilterCodes != null) {
            orderCategoryFilterCodes = new ArrayList<>(other.orderCategoryFilterCodes);
            Collections.sort(orderCategoryFilterCodes);
        }

        if (orderCategoryFilterCodes == null) {
            orderCategoryFilterCodes = new ArrayList<>();

        }

        if (idFilterMode != AppSettingsEnums.FilterMode.none && other.idFilterList != null) {
            idFilterList = new ArrayList<>(other.idFilterList);
            Collections.sort(idFilterList);
        }

        if (idFilterList == null) {
            idFilterList = new ArrayList<>();

        }

        if (classificationFilterMode != AppSettingsEnums.FilterMode.none && other.classificationFilterIds != null) {
            classificationFilterIds = new ArrayList<>(other.classificationFilterIds);
            Collections.sort(classificationFilterIds);
        }

        if (classificationFilterIds == null) classificationFilterIds = new ArrayList<>();

        // These two lists are copied in their original order and regardless of any mode. A null
        // source becomes an empty list.
        selectedIds = other.selectedIds == null ? new ArrayList<>() : new ArrayList<>(other.selectedIds);
        orderIds = other.orderIds == null ? new ArrayList<>() : new ArrayList<>(other.orderIds);

        idFilterText = other.idFilterText;
        classificationFilterText = other.classificationFilterText;
        orderTypeFilterText = other.orderTypeFilterText;

        orderCategoryFilterText = other.orderCategoryFilterText;
        employeeFilterText = other.employeeFilterText;
    }


    /**
     * Starting lists and texts as empty instead of null means objects built here never take the
     * null branches in equals.
     */
    public AppSettingsGroup() {
        idFilterList = new ArrayList<>();
        classificationFilterIds = new ArrayList<>();
        orderTypeFilterCodes = new ArrayList<>();
        orderCategoryFilterCodes = new ArrayList<>();
        employeeFilterCodes = new ArrayList<>();
        selectedIds = new ArrayList<>();
        orderIds = new ArrayList<>();
        idFilterMode = AppSettingsEnums.FilterMode.none;
        classificationFilterMode = AppSettingsEnums.FilterMode.none;
        orderTypeFilterMode = AppSettingsEnums.FilterMode.none;
        orderCategoryFilterMode = AppSettingsEnums.FilterMode.none;
        employeeFilterMode = AppSettingsEnums.FilterMode.none;
        enabled = false;
        idFilterText = "";
        classificationFilterText = "";
        orderTypeFilterText = "";
        orderCategoryFilterText = "";
        employeeFilterText = "";
    }

    /**
     * Compares every field. Modes and the flag use ==, texts use StringUtils.stringEquals, and the
     * five filter lists use List.equals, which is order-sensitive: [1, 2] and [2, 1] differ unless
     * both sides went through the sorting copy constructor. The last two lists go through
     * CommonHelper.objEquals.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class match rather than instanceof, so an instance of a subclass never equals an
        // AppSettingsGroup.
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        final AppSettingsGroup other = (AppSettingsGroup) obj;
        return this.idFilterMode == other.idFilterMode
                && this.classificationFilterMode == other.classificationFilterMode
                    && this.orderTypeFilterMode == other.orderTypeFilterMode
                        && this.orderCategoryFilterMode == other.orderCategoryFilterMode
                            && this.employeeFilterMode == other.employeeFilterMode
                                && this.enabled == other.enabled
                                && StringUtils.stringEquals(this.idFilterText, other.idFilterText)
                                    && StringUtils.stringEquals(this.classificationFilterText, other.classificationFilterText)
                                        && StringUtils.stringEquals(this.orderTypeFilterText, other.orderTypeFilterText)
                                            && StringUtils.stringEquals(this.orderCategoryFilterText, other.orderCategoryFilterText)
                                                && StringUtils.stringEquals(this.employeeFilterText, other.employeeFilterText)
                                                    && (this.orderTypeFilterCodes == null ? other.orderTypeFilterCodes == null : this.orderTypeFilterCodes.equals(other.orderTypeFilterCodes))
                                                        && (this.orderCategoryFilterCodes == null ? other.orderCategoryFilterCodes == null : this.orderCategoryFilterCodes.equals(other.orderCategoryFilterCodes))
                                                            && (this.employeeFilterCodes == null ? other.employeeFilterCodes == null : this.employeeFilterCodes.equals(other.employeeFilterCodes))
                                                                && (this.idFilterList == null ? other.idFilterList == null : this.idFilterList.equals(other.idFilterList))
                                                                    && (this.classificationFilterIds == null ? other.classificationFilterIds == null : this.classificationFilterIds.equals(other.classificationFilterIds))
                                                                    && CommonHelper.objEquals(this.selectedIds, other.selectedIds)
                                                                    && CommonHelper.objEquals(this.orderIds, other.orderIds);
    }





}
