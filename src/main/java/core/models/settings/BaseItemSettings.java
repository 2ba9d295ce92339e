/*
 * Holds thirteen values for one item: enum settings from SortEnums and CollectingState, plus a
 * timestamp and three int counters, each mapped to a JSON key for Gson. The no-argument
 * constructor gives every field a neutral default (none, newOrder or zero), and Gson uses it, so
 * keys absent from the JSON keep those defaults. The copy constructor and equals each cover all
 * thirteen fields, so a copy of a BaseItemSettings equals its source.
 */
package core.models.settings;

import com.google.gson.annotations.SerializedName;

import core.enums.CollectingState;
import core.enums.SortEnums;

public class BaseItemSettings {

    @SerializedName(value = "3Ors3jULWA2zST0AoWuZroMgk8cFXJZMKjD5+d3Nw3k=")
    public long timestamp;

    @SerializedName(value = "vt6ZSY5QAxoRMwKiCh5GkD0iuen99HI6m8FMgKbyGMA=")
    public SortEnums.TariffKind tariffKind;

    @SerializedName(value = "hDpP5h69ZwQpQjwO5GXeqbtGTVDIfEkWht2DTREOJog=")
    public SortEnums.TimeSource serviceMode;

    @SerializedName(value = "klEk1i302x/03+ouRTnv/k05jo+ns/+lS0r0sNtNNhM=")
    public CollectingState defaultType;

    @SerializedName(value = "68Ebu6IJ8p7Fvrvvzdst3f3jj1cbaAiV5ff7O4es3oLIP4BLxn//ao0WHK6bqz3N")
    public int priority;

    @SerializedName(value = "dW0n2TYoA2dHQL8oh4ognRM19xuys0UPfG1DR9hdG2A=")
    public SortEnums.SecondarySort rounding;

    @SerializedName(value = "kD+qjuDPs40C35KUpZApjb5eSlpPEVbnS3eQady65aw=")
    public SortEnums.TimeSource lockMode;

    @SerializedName(value = "OiXfl6EOzQm2pFguzaowCW6818xX8mJo2BGmJWvO0eQ=")
    public CollectingState fallbackType;

    @SerializedName(value = "SnwCEsT2Lx6/CcvCh9kWpmomzbY+vAsDOqlIionOJiY=")
    public int counter;

    @SerializedName(value = "NM9sHUeiGM1eQQ4BC0W4AROyol80mCMt0WM6KlI7RuU=")
    public SortEnums.SecondarySort roundingMode;

    @SerializedName(value = "8sItUU71tvEcYJn+LBTHF/DoFbYdTTAIttAnFfKycQM=")
    public CollectingState groupType;

    @SerializedName(value = "8ZD6BDwR9w40+d8HxlTqMO2BLvYhEjH/cuwJH4W7Ow4=")
    public SortEnums.TimeSource visibility;

    @SerializedName(value = "tg4WX1NErUok43nAMx74SUL/RN6Xt+A4lZU49IyINVw=")
    public int sequence;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // getClass rather than instanceof, so a BaseItemSettings never equals an
        // ExtendedItemSettings with the same base values; this keeps equals symmetric with the
        // subclass override.
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        final BaseItemSettings other = (BaseItemSettings) obj;
        // Enum fields are compared with ==, which is exact for enum constants and also treats two
        // nulls as equal.
        return this.tariffKind == other.tariffKind &&
                this.serviceMode == other.serviceMode &&
                this.defaultType == other.defaultType &&
                this.priority == other.priority &&
                this.timestamp == other.timestamp &&
                this.rounding == other.rounding &&
                this.lockMode == other.lockMode &&
                this.fallbackType == other.fallbackType &&
                this.counter == other.counter &&
                this.roundingMode == other.roundingMode &&
                this.groupType == other.groupType &&
                this.visibility == other.visibility &&
                this.sequence == other. sequence;
    }

    /**
     * A field-by-field copy is enough because every field is a primitive or an enum constant, so
     * the copy shares nothing mutable; other must be non-null, and given an ExtendedItemSettings
     * only the base fields are taken.
     */
    public BaseItemSettings(BaseItemSettings other) {
        this.tariffKind = other.tariffKind;
        this.serviceMode = other.serviceMode ;
        this.defaultType = other.defaultType;
        this.priority = other.priority;
        this.timestamp = other.timestamp;
        this.rounding = other.rounding;
        this.lockMode = other.lockMode;
        this.fallbackType = other.fallbackType;
        this.counter = other.counter;
        this.roundingMode= other.roundingMode;
        this.visibility = other.visibility;
        this.groupType = other.groupType;
        this.sequence = other.sequence;
    }

    /**
     * Enum fields start at none or newOrder instead of null, so == comparisons and later code see
     * a defined value even for a freshly built or partly parsed item.
     */
    public BaseItemSettings() {
        this.tariffKind = SortEnums.TariffKind.none;
        this.serviceMode = SortEnums.TimeSource.none;
        this.defaultType = CollectingState.newOrder;
        this.priority = 0;
        this.timestamp = 0;
        this.rounding = SortEnums.SecondarySort.none;
        this.lockMode = SortEnums.TimeSource.none;
        this.fallbackType = CollectingState.newOrder;
        this.counter = 0;
        this.roundingMode = SortEnums.SecondarySort.none;
        this.visibility = SortEnums.TimeSource.none;
        this.groupType = CollectingState.newOrder;
        this.sequence = 0;
    }
}
