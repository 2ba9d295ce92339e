package core.models.settings;

import com.google.gson.annotations.SerializedName;

import core.enums.AppSettingsEnums;
import core.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Each id list pairs with one filter mode: oneIds with typeOne, twoIds with typeTwo, and so on.
 */
public class AppSettingsGroup {
    @SerializedName("EDVqOiHiFumP90oF3V2fJ8mjqdLNKS3ohxQZaltyNOk=")
    public ArrayList<Integer> oneIds;

    @SerializedName("fLfyva1+c+kuodbK4l88OOd44lDDjqR0zMnldTzoYvU=")
    public ArrayList<Integer> twoIds;

    @SerializedName("8ZENWYmU7fZXbLa6IHg1gloOM0emFU3mK59wRp8YwbM=")
    public ArrayList<Integer> threeIds;

    @SerializedName("QbmUNdv6efpJ4SYaL48u9y1dKb8BBavGsq12691dD8g=")
    public ArrayList<Integer> fourIds;

    @SerializedName("EDMCqn/2kZYX0FHy9RMPX3R/jsAKftWzryOCHLlo3ls=")
    public ArrayList<Integer> fiveIds;

    @SerializedName("LMz2UE88NCaKFqvYPH4lo74xYDJ7NaQTPyMkMpL+ZhE=")
    public AppSettingsEnums.FilterMode typeOne;

    @SerializedName("yQWEdM0Yz/xBRRxM3OMwF4FdlVhYTDdJBhONSWsQlrgcbO0o7CGmAtdUJOmdnFVW")
    public AppSettingsEnums.FilterMode typeTwo;

    @SerializedName("b/1Tk0Ef9ya3rYNLDpmbN+d4iIad3A+gIxrGdPbfrEqPgg6g8IZDNOUINmeLYRM6")
    public AppSettingsEnums.FilterMode typeThree;

    @SerializedName("TFwfjh7ShyHYgQhXCqfWfYQV9ugHoPECqEY0lkvkvZEGX8GP2WiyPjj+gEqFzVs2")
    public AppSettingsEnums.FilterMode typeFour;

    @SerializedName("aqL0/U2IUcZkkx0C6XL1wkHlauA329LyDPJHglymK2jnbAWvEbkVwEWRQKSKnino")
    public AppSettingsEnums.FilterMode typeFive;

    @SerializedName("1h1Z+ovf1H5SSPYjpwOVtLTe+PqGaZnp64bc9/a164ZWsufeLwNAubJmDeczPuIG")
    public boolean enabled;

    @SerializedName("4xFGnmJAig9ttNQEP4H67s5yeWfuQ+HGzhvlDg5alXA=")
    public String title;

    @SerializedName("NKlucSK2g2ZXmo31dUzhGFv/+F1AcbkFzszaNrUuDn4=")
    public String subtitle;

    @SerializedName("WedrJIwi4LG0AK/Ub8OsUsp1ti/XP0NFai1/lYlpOxo=")
    public String description;

    @SerializedName("Cb3RMg9xilhIBa5ZsDRvlBwS6Cqu7wkw9SI1DOQap1fKx09dTj981OF5nVX7p98E")
    public String label;

    @SerializedName("lXorQlTS3txToc/PlltTrj8A6vUaZi47egOd8ZWHlzI=")
    public String notes;

    /**
     * The modes are copied first because each list copy tests this object's own mode. A list is
     * copied only when its mode is not none.
     */
    public AppSettingsGroup(AppSettingsGroup other) {
        typeOne = other.typeOne;
        typeTwo = other.typeTwo;
        typeThree = other.typeThree;
        typeFour = other.typeFour;
        typeFive = other.typeFive;

        enabled = other.enabled;

        if (typeFive != AppSettingsEnums.FilterMode.none && other.fiveIds != null) {
            fiveIds = new ArrayList<>(other.fiveIds);
            // Sorting ascending makes two copies of the same ids compare equal under the
            // order-sensitive list equals below.
            Collections.sort(fiveIds);
        }

        // A none mode or a null source list leaves an empty list, so after this constructor no
        // list is null.
        if (fiveIds == null) {
            fiveIds = new ArrayList<>();

        }

        if (typeThree != AppSettingsEnums.FilterMode.none && other.threeIds != null) {
            threeIds = new ArrayList<>(other.threeIds);
            Collections.sort(threeIds);
        }

        if (threeIds == null) threeIds = new ArrayList<>();

        if (typeFour != AppSettingsEnums.FilterMode.none && other.fourIds != null) {
            fourIds = new ArrayList<>(other.fourIds);
            Collections.sort(fourIds);
        }

        if (fourIds == null) {
            fourIds = new ArrayList<>();

        }

        if (typeOne != AppSettingsEnums.FilterMode.none && other.oneIds != null) {
            oneIds = new ArrayList<>(other.oneIds);
            Collections.sort(oneIds);
        }

        if (oneIds == null) {
            oneIds = new ArrayList<>();

        }

        if (typeTwo != AppSettingsEnums.FilterMode.none && other.twoIds != null) {
            twoIds = new ArrayList<>(other.twoIds);
            Collections.sort(twoIds);
        }

        if (twoIds == null) twoIds = new ArrayList<>();

        // Strings are shared by reference; String is immutable.
        title = other.title;
        subtitle = other.subtitle;
        description = other.description;

        label = other.label;
        notes = other.notes;
    }


    /**
     * Defaults: every list empty, every mode none, disabled, and every string empty rather than
     * null.
     */
    public AppSettingsGroup() {
        oneIds = new ArrayList<>();
        twoIds = new ArrayList<>();
        threeIds = new ArrayList<>();
        fourIds = new ArrayList<>();
        fiveIds = new ArrayList<>();
        typeOne = AppSettingsEnums.FilterMode.none;
        typeTwo = AppSettingsEnums.FilterMode.none;
        typeThree = AppSettingsEnums.FilterMode.none;
        typeFour = AppSettingsEnums.FilterMode.none;
        typeFive = AppSettingsEnums.FilterMode.none;
        enabled = false;
        title = "";
        subtitle = "";
        description = "";
        label = "";
        notes = "";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        final AppSettingsGroup other = (AppSettingsGroup) obj;
        // Lists compare element by element in order, so the same ids in a different order make two
        // groups unequal.
        return this.typeOne == other.typeOne
                && this.typeTwo == other.typeTwo
                    && this.typeThree == other.typeThree
                        && this.typeFour == other.typeFour
                            && this.typeFive == other.typeFive
                                && this.enabled == other.enabled
                                && StringUtils.stringEquals(this.title, other.title)
                                    && StringUtils.stringEquals(this.subtitle, other.subtitle)
                                        && StringUtils.stringEquals(this.description, other.description)
                                            && StringUtils.stringEquals(this.label, other.label)
                                                && StringUtils.stringEquals(this.notes, other.notes)
                                                    && (this.threeIds == null ? other.threeIds == null : this.threeIds.equals(other.threeIds))
                                                        && (this.fourIds == null ? other.fourIds == null : this.fourIds.equals(other.fourIds))
                                                            && (this.fiveIds == null ? other.fiveIds == null : this.fiveIds.equals(other.fiveIds))
                                                                && (this.oneIds == null ? other.oneIds == null : this.oneIds.equals(other.oneIds))
                                                                    && (this.twoIds == null ? other.twoIds == null : this.twoIds.equals(other.twoIds));
    }





}
