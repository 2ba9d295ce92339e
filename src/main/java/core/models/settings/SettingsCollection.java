/*
 * Models settings as a two-level tree identified by ApiGUIDs: a collection holds SettingGroups,
 * and each group holds SettingItems. SettingItem and SettingGroup are inner classes, so each
 * instance belongs to an enclosing collection, and addGroup creates a group and appends it. Both
 * levels compare their lists only after checking that sizes match. When AppSettings.flowKey()
 * returns non-null, every element of this list must equal some element of the other list, in any
 * position, so [a, b] equals [b, a].
 */
package core.models.settings;

import com.google.gson.annotations.SerializedName;

import core.enums.AppSettingsEnums;
import core.helpers.CommonHelper;
import core.models.ApiGUID;

import java.util.ArrayList;

public class SettingsCollection {
    @SerializedName("lvLFkHyRjwn8xB8PcgqHncDvqz3QmAldbpHeTrt5WAI=")
    public ApiGUID guid;
    public class SettingItem {

        @SerializedName("y59XRaJAxGFBYa58ZZs7sEj2v7wKMJuRO3eFHOS1NHg=")
        public ApiGUID guid;

        /**
         * Hashes by guid alone, which equals also requires to match.
         */
        @Override
        public int hashCode() {
            return new ApiGUID(guid).hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            // Exact class match, so a SettingGroup in one list never equals a plain SettingItem in
            // the other.
            if (obj.getClass() != this.getClass()) {
                return false;
            }
            final SettingItem other = (SettingItem) obj;
            return this.guid == null ? other.guid == null : this.guid.equals(other.guid);
        }

    }
    public class SettingGroup extends SettingItem{

        @SerializedName("r6+w1qyQZQg25J0tVMKha/CXkbw3/Inpb7+6SiBbPK8=")
        public ArrayList<SettingItem> items;

        public SettingGroup() {
            items = new ArrayList<>();
        }

        @Override
        public int hashCode() {
            return new ApiGUID(guid).hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            // The key is read once at the start, so the matching mode holds for the whole call.
            String flowKey = AppSettings.flowKey();
            if (obj == null) {
                return false;
            }
            if (obj.getClass() != this.getClass()) {
                return false;
            }
            final SettingGroup other = (SettingGroup) obj;
            if (this.guid == null ? other.guid != null : !this.guid.equals(other.guid)) {
                return false;
            }
            // A null list on one side only, or a size mismatch, makes the groups differ. Two null
            // lists count as equal once the guids match.
            if ((this.items == null) != (other.items == null) || (this.items != null && this.items.size() != other.items.size())) return false;
            if (this.items == null) return true;

            // without a flow key only the first item of each list is compared
            boolean foundItem = false;
            for (SettingItem i : this.items) {

                foundItem = false;
                for (int itemIndex = 0; itemIndex < other.items.size(); itemIndex++) {

                    if (i.equals(other.items.get(itemIndex))) {
                        foundItem = true;
                        // With a key the scan stops at the first match. Without one, the next
                        // check ends the scan after index 0 whether or not it matched.
                        if (flowKey != null) break;
                    }
                    if (flowKey == null) break;
                }
                if (!foundItem) return false;
                if (flowKey == null) return true;
            }
            return true;
        }
    }

    @SerializedName("f0xNxjgXTC46yu9TOPCUhWDg9K4Nrl6SGGSOHINZzsUZZSJswXwFrtHb9SIQ1ClU")
    public AppSettingsEnums.SettingType kind;
    @SerializedName("5y9CTVin+RjAPzWzt0xpCnQej3r9crLPBNww3sKArhw=")
    public AppSettingsEnums.SettingCategory category;
    @SerializedName("Cq9lznYP/I67qXWCM1xauPsY/x/VkEbH1uweaYmhVfQ=")
    public String name;

    @SerializedName("sPqO588LiBkldEUyj/QHq/8GGH63w9jfafBMAgtoYGY=")
    public ArrayList<SettingGroup> groups;

    public SettingsCollection() {
        groups = new ArrayList<>();
    }

    /**
     * Returns the new group so the caller can set its guid and items; it is already in groups when
     * returned.
     */
    public SettingGroup addGroup() {
        SettingGroup g = new SettingGroup();
        this.groups.add(g);
        return g;
    }

    @Override
    public boolean equals(Object obj) {
        String flowKey = AppSettings.flowKey();
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        final SettingsCollection other = (SettingsCollection) obj;
        // Guid, kind, category, name and group-list size must all match before any group is
        // compared one by one.
        if (!(this.guid == null ? other.guid == null : this.guid.equals(other.guid))
                || !CommonHelper.objEquals(this.kind, other.kind)
                    || !CommonHelper.objEquals(this.category, other.category)
                        || (!(this.name == null ? other.name == null : this.name.equals(other.name)))
                            || ((this.groups == null) != (other.groups == null) || (this.groups != null && this.groups.size() != other.groups.size()))) {
            return false;
        }
        if (this.groups == null) return true;

        // without a flow key only the first group of each list is compared
        boolean foundGroup = false;
        for (SettingGroup g : this.groups) {
            foundGroup = false;

            for (int groupIndex = 0; groupIndex < other.groups.size(); groupIndex++) {

                // Each comparison uses SettingGroup.equals, which reads flowKey again and matches
                // that group's items the same way.
                if (g.equals(other.groups.get(groupIndex))) {
                    foundGroup = true;
                    if (flowKey != null) break;
                }
                if (flowKey == null) break;
            }
            if (!foundGroup) return false;
            if (flowKey == null) return true;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes by guid alone; equals also requires matching guids.
        return new ApiGUID(guid).hashCode();
    }

}
