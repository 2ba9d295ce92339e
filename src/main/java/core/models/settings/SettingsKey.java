/*
 * Holds one keyed entry, mapped to JSON by Gson: an integration type, a code, two counts, text and
 * two flags. equals compares all eight fields, while hashCode uses only type, code and maxCount.
 */
package core.models.settings;

import com.google.gson.annotations.SerializedName;

import core.enums.AppSettingsEnums;

import java.util.Objects;

public class SettingsKey
{
    @SerializedName("")
    public int sortOrder;

    @SerializedName("")
    public int maxCount;

    @SerializedName("")
    public String code;

    @SerializedName("")
    public AppSettingsEnums.IntegrationType type;

    @SerializedName("")
    public String description;

    @SerializedName("")
    public boolean active;

    @SerializedName("")
    public String title;

    @SerializedName("")
    public boolean visible;


    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SettingsKey key = (SettingsKey) o;

        return Objects.equals(type, key.type) &&
                visible == key.visible &&
                maxCount == key.maxCount &&
                Objects.equals(code, key.code) &&
                sortOrder == key.sortOrder &&
                Objects.equals(description, key.description) &&
                Objects.equals(title, key.title) &&
                active == key.active;
    }

    /**
     * All three hashed fields are also compared in equals, so equal keys hash alike. Example: null
     * type, null code and maxCount 5 give 31, then 31*31 + 0 = 961, then 961*31 + 5 = 29796.
     */
    @Override
    public int hashCode() {
        int result = 31 + (type == null ? 0 : type.ordinal());
        result = 31 * result + Objects.hashCode(code);
        result = 31 * result + (maxCount);

        return result;
    }
}
