/*
 * Extends BaseItemSettings with a text and an ApiGUID, and adds both to the constructors and to
 * equals while the base fields go through super.
 */
package core.models.settings;

import com.google.gson.annotations.SerializedName;

import core.helpers.CommonHelper;
import core.models.ApiGUID;
import core.utils.StringUtils;

public class ExtendedItemSettings extends BaseItemSettings {

    @SerializedName(value = "gSnUJCUNIwP3PsKsniV3sJ9MxGQzIC5seNUFNaRS4m8=")
    public String extraText;

    @SerializedName(value = "ZENsI6qbzs4pngwx/gcn7d7QyYF28Uc2ntjEgTIjuZA=")
    public ApiGUID extraGuid;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        final ExtendedItemSettings other = (ExtendedItemSettings) obj;
        // The extra fields are checked first and the base fields last. The class check above means
        // super.equals receives an object of the same runtime class, so its own class check
        // passes.
        return  CommonHelper.objEquals(this.extraGuid, other.extraGuid)
                && StringUtils.stringEquals(this.extraText, other.extraText)
                && super.equals(other)
                ;
    }

    public ExtendedItemSettings() {
        super();
        // New instances start with a fresh ApiGUID and empty text rather than nulls.
        this.extraGuid = new ApiGUID();
        this.extraText = "";
    }

    public ExtendedItemSettings(ExtendedItemSettings other) {
        super(other);
        this.extraText = other.extraText;
        // extraGuid gets a new ApiGUID built from the source's instead of the same reference.
        this.extraGuid = new ApiGUID(other.extraGuid);
    }
}
