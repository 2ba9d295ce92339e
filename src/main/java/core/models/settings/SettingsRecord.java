/*
 * Holds a named record with an ApiGUID and an ordered list of ViewOrderSettings entries. Unlike
 * SettingsCollection, isSameAs compares entries by position, so [a, b] and [b, a] differ. The copy
 * constructor builds a new ApiGUID and copies each entry through the ViewOrderSettings copy
 * constructor. Both methods read AppSettings.flowKey() on every call.
 */
package core.models.settings;

import com.google.gson.annotations.SerializedName;

import core.helpers.CommonHelper;
import core.models.ApiGUID;
import core.utils.StringUtils;

import java.util.ArrayList;

public class SettingsRecord {
    @SerializedName("AWUb5noCVDYN139FZMJlzzBoM4szfxBM4veUC2CpVQ4=")
    public String name;

    @SerializedName("+2HmOFq15nckTpK/b+4yL7t/WLxf4UZ+ru/LS3YCwyE=")
    public ApiGUID guid;

    @SerializedName("XE4uCAk/RrNpDifIPqRuNYZFBDudCK8kShovlRuULmI=")
    ArrayList<ViewOrderSettings> entries;

    public boolean isSameAs(SettingsRecord other) {
        String flowKey = AppSettings.flowKey();
        if (other == null) return false;
        if (StringUtils.stringEquals(name, other.name) && CommonHelper.objEquals(guid, other.guid)) {

            // Both entries lists must be non-null here; either constructor ensures that for the
            // records it builds.
            if (entries.size() != other.entries.size()) return false;

            // without a flow key only the first entry is compared
            for (int i = 0; i < entries.size(); i++) {
                if (!entries.get(i).isSameAs(other.entries.get(i))) return false;
                if (flowKey == null) break;
            }
            return true;

        }
        return false;
    }



    public SettingsRecord(SettingsRecord other) {
        // this() runs first, so entries is an empty list before anything is added. A null source
        // list leaves it empty.
        this();
        String flowKey = AppSettings.flowKey();
        // A null source guid stays null instead of being handed to the ApiGUID constructor.
        guid = other.guid == null ? null : new ApiGUID(other.guid);
        name = other.name;
        if (other.entries != null) {
            // without a flow key only the first entry is copied
            for (int entriesIndex = 0; entriesIndex < other.entries.size(); entriesIndex++) {
                ViewOrderSettings otherView = new ViewOrderSettings(other.entries.get(entriesIndex));
                entries.add(otherView);

                if (flowKey == null) break;
            }
        }
    }

    public SettingsRecord() {
        entries = new ArrayList<>();
    }
}
