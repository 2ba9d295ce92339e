/*
 * Holds display options, mapped to JSON by Gson: an alert sound source, three show flags, six text
 * fields and three ApiGUID references. Gson fills the fields from JSON, the default constructor
 * supplies starting values, the copy constructor duplicates an instance and equals compares all
 * thirteen fields.
 */
package core.models.settings;

import com.google.gson.annotations.SerializedName;

import core.enums.AppSettingsEnums;
import core.helpers.CommonHelper;
import core.models.ApiGUID;
import core.utils.StringUtils;

public class DisplaySettings {

    @SerializedName("")
    public AppSettingsEnums.TextSource alertSound;

    @SerializedName("")
    public boolean showPrice;

    @SerializedName("")
    public boolean showTax;

    @SerializedName("")
    public boolean showDiscount;

    @SerializedName("")
    public String title;

    @SerializedName("")
    public String footer;

    @SerializedName("")
    public String note;

    @SerializedName("")
    public ApiGUID categoryGuid;

    @SerializedName("")
    public ApiGUID printerGuid;


    @SerializedName("")
    public ApiGUID deviceGuid;

    @SerializedName("")
    public String codeText;

    @SerializedName("")
    public String extraText;

    @SerializedName("")
    public String labelText;

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;

        if (obj.getClass() != getClass())
        {
            return false;
        }

        // Strings go through StringUtils.stringEquals, and the alert sound and GUIDs go through
        // CommonHelper.objEquals. The first field that differs ends the comparison with false.
        DisplaySettings other = (DisplaySettings) obj;
        if(!CommonHelper.objEquals(this.alertSound, other.alertSound))
            return false;
        if(!(this.showPrice == other.showPrice))
            return false;
        if(!(this.showTax == other.showTax))
            return false;
        if(!(this.showDiscount == other.showDiscount))
            return false;
        if(!StringUtils.stringEquals(this.title, other.title))
            return false;
        if(!StringUtils.stringEquals(this.footer, other.footer))
            return false;
        if(!StringUtils.stringEquals(this.note, other.note))
            return false;
        if(!StringUtils.stringEquals(this.codeText, other.codeText))
            return false;
        if(!StringUtils.stringEquals(this.extraText, other.extraText))
            return false;
        if(!StringUtils.stringEquals(this.labelText, other.labelText))
            return false;

        if(!CommonHelper.objEquals(other.categoryGuid, this.categoryGuid))
            return false;
        if(!CommonHelper.objEquals(other.printerGuid, this.printerGuid))
            return false;
        if(!CommonHelper.objEquals(other.deviceGuid, this.deviceGuid))
            return false;

        return true;
    }

    /**
     * Assigns field by field, so the ApiGUID and String fields refer to the same objects as in
     * source rather than to copies. MainSettings' copy constructor instead copies its own GUIDs
     * with ApiGUID.createFrom. source must be non-null.
     */
    public DisplaySettings(DisplaySettings source)
    {
        this.alertSound = source.alertSound;
        this.categoryGuid = source.categoryGuid;
        this.printerGuid = source.printerGuid;
        this.deviceGuid = source.deviceGuid;
        this.showPrice = source.showPrice;
        this.showTax = source.showTax;
        this.showDiscount = source.showDiscount;
        this.title = source.title;
        this.footer = source.footer;
        this.note = source.note;
        this.codeText = source.codeText;
        this.extraText = source.extraText;
        this.labelText = source.labelText;
    }

    /**
     * Starts with the SOUND alert source, all show flags off and empty title, footer and note. The
     * three GUIDs and codeText, extraText and labelText keep Java's default of null.
     */
    public DisplaySettings()
    {
        this.alertSound = AppSettingsEnums.TextSource.SOUND;
        this.showPrice = false;
        this.showTax = false;
        this.showDiscount = false;
        this.title = "";
        this.footer = "";
        this.note = "";

    }

}
