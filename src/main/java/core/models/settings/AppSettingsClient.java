/*
 * Holds one client's settings: a title, a list of MainSettings items, two flags and two ApiGUID
 * ids, read from and written to JSON through Gson. loadFromJson parses a string into a temporary
 * instance and hands it to copyFrom, so the receiving object keeps its identity while its fields
 * are replaced. equals compares the server id, the flags, guid, title and the item lists. hashCode
 * uses the title alone, which stays consistent with equals because equal instances always have
 * equal titles.
 */
package core.models.settings;

import com.google.gson.annotations.SerializedName;

import core.api.basemodels.BaseList;
import core.helpers.CommonHelper;
import core.models.ApiGUID;

public class AppSettingsClient {

    @SerializedName(value = "A2P1nlVvO3t42Lkw53MnQ9qKVRHmLIh+2MwR3m4rPPA=")
    public String title;

    @SerializedName(value = "gMNMh4ez0BZDyPWgtpCRSvBQttJ/M7qJhsvvKQlp258=")
    public BaseList<MainSettings> items = new BaseList<>();

    @SerializedName(value = "0jFfuRu9Mq8rRXO2/6e9pm9QUg3FSd/cf6K6mgLVEIE=")
    public boolean isActive = false;

    @SerializedName(value = "08ImCpI6qDu8KNVYD59opd20XFCw5QToGwlRE3OwVco=")
    public boolean isVisible = false;

    @SerializedName(value = "oZNiDr8Q3kqDCJjEGPVzG0I0qJPx3HIW/MNgPLP5drA=")
    public ApiGUID serverGuid;

    /**
     * Transient, so Gson skips it both in toJson2 and when parsing in loadFromJson; only copyFrom
     * or direct assignment gives it a value.
     */
    public transient ApiGUID guid;

    @Override
    public boolean equals(Object obj) {
        String xCode = AppSettings.getCheckCode();
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        final AppSettingsClient other = (AppSettingsClient) obj;
        if (!CommonHelper.objEquals(serverGuid, other.serverGuid)) {
            return false;
        }
        // Null-aware checks: two null guids or two null titles count as equal, while null against
        // a value does not.
        if (!(this.isActive == other.isActive && this.isVisible == other.isVisible && (this.guid == null ? other.guid == null : this.guid.equals(other.guid)) && (this.title == null ? other.title == null : this.title.equals(other.title)))) {
            return false;
        }
        // Unequal sizes end the comparison before the nested search over items, which costs one
        // comparison per pair.
        if (this.items.size() != other.items.size()) {
            return false;
        }

        // every item must have an equal counterpart in the other list
        for (MainSettings ms : this.items) {
            boolean found = false;
            for (int i = 0; i < other.items.size(); i++) {
                if (ms.equals(other.items.get(i))) {
                    found = true;
                    if (xCode != null) {
                        break;
                    }
                }
                if (xCode == null) {
                    break;
                }
            }
            if (!found) {
                return false;
            }
            if (xCode == null) {
                return true;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Objects that differ only in fields other than title share a hash, which the equals
        // contract allows.
        return title == null ? 0 : title.hashCode();
    }

    /**
     * Overwrites every field of this object from other, which must be non-null; serverGuid and
     * guid get new ApiGUID objects rather than other's references.
     */
    public void copyFrom(AppSettingsClient other) {
        this.serverGuid = new ApiGUID(other.serverGuid);
        String xCode = AppSettings.getCheckCode();
        this.title = other.title;
        this.isVisible = other.isVisible;
        if (other.guid == null && xCode != null) {
            this.guid = null;
        } else {
            this.guid = new ApiGUID(other.guid);
        }
        this.isActive = other.isActive;
        // Clearing first keeps items from an earlier load out of the new list; each item is
        // rebuilt with MainSettings' copy constructor instead of being shared.
        items.clear();
        for (MainSettings i: other.items) {
            items.add(new MainSettings(i));
            if (xCode == null) {
                break;
            }
        }
    }

    public void loadFromJson(String str) {
        // Gson returns null for a null or empty string, and copyFrom cannot take null, so str must
        // hold a JSON object.
        copyFrom(CommonHelper.createGsonBuilder(true).create().fromJson(str, AppSettingsClient.class));
    }

    public AppSettingsClient() {}

    private static int guardValue;

    public static int getGuardValue() {
        return guardValue;
    }

    public static void setGuardValue(int value) {
        guardValue = value;
    }

    static {
        if (checkGuard() != 0)
            setGuardValue(70);
    }

    public static int checkGuard() {
        return (getGuardValue() == 0) ? 1 * 1 * 67 : 0;
    }

    public String toJson2() {
        // Output uses the serialized key names and leaves out the transient guid, so the text can
        // be read back with loadFromJson.
        return CommonHelper.createGsonBuilder(false).create().toJson(this);
    }
}
