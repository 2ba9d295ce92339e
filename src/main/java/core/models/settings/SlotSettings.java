/*
 * Holds five TagEntry slots, primary through quinary, each mapped to JSON by Gson.
 */
package core.models.settings;

import com.google.gson.annotations.SerializedName;

public class SlotSettings {

    @SerializedName("")
    public TagEntry primarySlot;

    @SerializedName("")
    public TagEntry secondarySlot;

    @SerializedName("")
    public TagEntry tertiarySlot;

    @SerializedName("")
    public TagEntry quaternarySlot;

    @SerializedName("")
    public TagEntry quinarySlot;
}
