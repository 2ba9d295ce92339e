/*
 * Holds order-handling options: a map from CollectingState to an on/off flag, a list of service
 * ids, many boolean switches and several AppSettingsEnums modes, each read and written by Gson.
 * The no-argument constructor sets the defaults that Gson keeps for absent keys. The copy
 * constructor puts the states into a new ConcurrentSkipListMap, sorts serviceIds and replaces null
 * done states with newOrder. equals checks the state map's size and entries and then compares
 * every other field, with serviceIds compared as an ordered list. hasAnyEnabled tells whether any
 * state in the map is switched on.
 */
package core.models.settings;

import com.google.gson.annotations.SerializedName;

import core.enums.AppSettingsEnums;
import core.enums.CollectingState;
import core.helpers.CommonHelper;
import core.models.dbsql.base.SQLQuery;
import core.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class OrderSettings {

    @SerializedName(value = "wVJ5PrYlV8UUx7mTcOTyJ0qRCs/vnvhy7SdqYwtghzlL3QMB6fYh4zb41dZLx0vl")
    public ArrayList<Integer> serviceIds;

    @SerializedName(value = "HctgdoflEDbpzdcFk1Olu2dRrX2aRaKcQUM+cWEQWwI=")
    public AppSettingsEnums.PaymentFilter stateMode;
    /** The states whose flags are on: the editable states of selectState, and the collecting switch. */
    @SerializedName(value = "J+s1XxEe536Ly0Q/WS7/HSRsxnrMSAzrn6HoHYfK70w=")
    public  Map<CollectingState, Boolean> collectingStates;
    @SerializedName(value = "hsJq8CdedmSWodO87IzvDhULKnv9tSfoqIgrMLYtEdWsSTO9hxdfyIphECFLZ1ux")
    public boolean allowEmpty;
    @SerializedName(value = "+iS1MyNvanuUr/JQXWfMgRZEgex2hmQDNzp5Rcfycq6H+n5W8KB05wr/Mo+s4Alf")
    public AppSettingsEnums.NumberingMode numberingMode;
    @SerializedName(value = "k2hbRV2G9RTxvFudUvIOuwKKonCVoYFHQm1w2WV+wXk=")
    public AppSettingsEnums.AvailabilityMode deliveryMode;
    @SerializedName(value = "4401oI7PYUUpADfRs33FtSBoPphU51AJiYbehkdvtxg=")
    public AppSettingsEnums.AvailabilityMode takeawayMode;
    @SerializedName(value = "rM4SlwSu0ovG6Zb619KPUS+Det7WkNMR4F7F8AIiPlzjhS3+LzjCURRqGOihAICH")
    public CollectingState doneState;
    @SerializedName(value = "Ec0zZLCUjKH8qUWie9h+r0FS2MiRRoSUzoSc1Bp+Xir2agQ9Rx4vv6vKVYsvnOK7")
    public CollectingState streamDoneState;
    @SerializedName(value = "hXofr8vonX1raKOBLn8TGVVTYUVAWMqPnaqJhFW9VR9qOGVHuoFcYCeFKIE5T8D2")
    public boolean cashMode;
    @SerializedName(value = "3Vw3v8c6toHN9wi8w/GAr6Z6mX3vSzQsSqGsBW+3jCo=")
    public boolean showAllStates;
    @SerializedName(value = "Av8lFlakiicwfMTt6z9Jwq9qquUG53q/rOCoM6Rsp/s=")
    public AppSettingsEnums.ShowMode checkMode;
    @SerializedName(value = "jx/ISR1cnh7S0MK9bmVegCR+pBpZTzWiFvT4HT4yHJY=")
    public boolean flagI2;
    @SerializedName(value = "fa4O61DN37YmzWFQna7Cljp4vrzCGtpucJOHc8bgAg6fmGzhAO/jGWK4E5DsD/Nr")
    public boolean flagR;
    @SerializedName(value = "GI5BeRF7Qw25dBJ+CTJ8d6P+DhAHoMUdmjcQoKbMQAOnccjsksKzKB4v2jgAuFoT")
    public boolean allowProducts;
    @SerializedName(value = "vBZHBsmxqgI17WHiECajwwr9D8FJgcp5+WOrb7hSu6s=")
    public AppSettingsEnums.SourceMode sourceMode;
    @SerializedName(value = "LetDasQ1+klFMinDNYeCzfeG+O+zbGvdHLdInM81PNA=")
    public boolean flagK;
    @SerializedName(value = "9aik6Nxxc3ovn8e9F9/0Lr5soD77emeL0+M/oBFb5HzxFGAzH0AiZjYJ3fYThaP8")
    public boolean ignoreReceipt;
    @SerializedName(value = "F/Z0lbl/AZs9Uy8xOkzvMuqyN0s6yNnz9YNu58dnjAk=")
    public boolean optionEnabled;
    @SerializedName(value = "wY9DYA5fD6loCD1+CRVzglCXSEP1jV7zfjvc31iQ51U=")
    public boolean limitToLayout;
    /** How lines are grouped into packets (the group mode). */
    @SerializedName(value = "z5tseIV4GT+3xKwu6xlEsCIeXKyspAU0bbKaxnQM7GHAxZ4jJM0JYoeNZYnaLQBe")
    public AppSettingsEnums.GroupMode byMode;
    @SerializedName(value = "t6VE6zvSlLTyMKCjY63EwzOefsRAQn5JdyhlqJDnRIs4qAL5HZJe8M9hBUrZij22")
    public boolean flagA2;
    @SerializedName(value = "EXXNxDrXqvEKO/LanK3zKiHTGyFhrxUCxvCemj5kJ+yNNK7RNfJ0iY/K+5Us0P8d")
    public boolean flagF;
    @SerializedName(value = "mRbFyFp3Bm3IK+8Gcmyfw9uA6wbmIzk1cui6IEf6Shg5y6UKSQAcg6A6oTZ7mPiJ")
    public boolean allowDrafts;
    @SerializedName(value = "iYsQGRK5UiKEJhx032A4wNah7lNEUtx4UDNEDiNxDYI=")
    public boolean flagJ;
    @SerializedName(value = "UgnHYbyAvr7UVzG1KmAog/OHPDTYhK5Y/sBV7l+uRfh+WjkZ+t83sWpzJMYg56eV")
    public boolean flagC;
    @SerializedName(value = "k1c9fqhpRwdddkY2iMzZafU1Z4cAtb4r2WyuiLoih93KTC4L9BF7nUTQ/vdO7Cb/")
    public boolean flagO2;
    @SerializedName(value = "YzJ6rW1dxfjmUjzpd+b5B4urb8FW8vGlqKre/6BuBDQ=")
    public AppSettingsEnums.ReceiptType receiptType;
    /** From when a line counts (the collect mode); kept equal to takeOutSettings.syncMode in take-out mode. */
    @SerializedName(value = "gRsCbACBJY8/PEWCVQ9FVxQiyVJB2v8BScQJzaOXMNPEse8sgzfKpvl7vy/1XERv")
    public AppSettingsEnums.TimingMode timingMode;
    @SerializedName(value = "ehoFEdnRLMktrNbetNZ/lfcwfwsOTlTmycDNeM8TEU4=")
    public boolean flagH;
    @SerializedName(value = "0UcY40DGyoDMyy9VanCVFuIUbBeR8dgUQ9aYtzA9bFEAupiZEMjrxq7qbFbILdQG")
    public boolean flagAA;
    @SerializedName(value = "H5TT7pQlhqHm63I6KFqW7KdjqR929jXhVyfROzj+v3pTSNnLUt08uvXmhx8o4eUj")
    public boolean flagHH;
    @SerializedName(value = "cmWN0gCLyFu8mlErLNQjwmS3L2qBUZs91B4Dr5G+LFfDE6MGAIs/0OgqM9U8i/mW")
    public boolean flagBB;
    @SerializedName(value = "G0GiJ/T3RTWQakcYL5L8ve/m8KZAH3LlsK9hQleIDchNkVNQIy2rs18ld3K8nHSE")
    public String receiptTemplate;
    @SerializedName(value = "b0+4whb7GzwoPj5DocqnObGmqvpxrPJ15wLEtE/hcGS09C6kEnb63f+SC1T+gj8x")
    public boolean enabled;

    /** The part of an order the ready time is taken from. */
    @SerializedName("")
    public AppSettingsEnums.GroupMode timeMode;
    @SerializedName("")
    public AppSettingsEnums.CodeType codeType;
    @SerializedName("")
    public AppSettingsEnums.CodeTarget codeTarget;
    /**
     * The no-argument constructor does not set this field, so it starts at 0; codeType and
     * codeTarget likewise start null.
     */
    @SerializedName("")
    public int printerTimeout;

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(Object obj) {
        String xCode = AppSettings.getCheckCode();
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        final OrderSettings other = (OrderSettings) obj;

        if (this.collectingStates.size() != other.collectingStates.size()) {
            return false;
        }
        for (Map.Entry<CollectingState, Boolean> entry: other.collectingStates.entrySet()) {
            // Each of other's keys is looked up in this map. A key missing here gives null, and
            // that fails the match unless other maps the key to null as well.
            Boolean b = this.collectingStates.get(entry.getKey());
            // Example: this holds {newOrder=true} and other holds {newOrder=false}. b is true,
            // true.equals(false) is false, so equals returns false.
            if (b == null ? entry.getValue() != null : !b.equals(entry.getValue())) {
                return false;
            }
            if (xCode == null) {
                break;
            }
        }

        // Enums and booleans are compared with ==. serviceIds is compared as a list, so order
        // counts, and the copy constructor sorts it.
        return this.flagI2 == other.flagI2 &&
                this.stateMode == other.stateMode &&
                this.allowDrafts == other.allowDrafts &&
                this.cashMode == other.cashMode &&
                this.flagR == other.flagR &&
                this.allowProducts == other.allowProducts &&
                this.numberingMode == other.numberingMode &&
                this.flagJ == other.flagJ &&
                this.sourceMode == other.sourceMode &&
                this.checkMode == other.checkMode &&
                this.allowEmpty == other.allowEmpty &&
                CommonHelper.objEquals(this.doneState, other.doneState) &&
                CommonHelper.objEquals(this.serviceIds, other.serviceIds) &&
                CommonHelper.objEquals(this.streamDoneState, other.streamDoneState) &&
                this.flagBB == other.flagBB &&
                this.flagAA == other.flagAA &&
                this.flagHH == other.flagHH &&
                this.showAllStates == other.showAllStates &&
                this.flagK == other.flagK &&
                this.ignoreReceipt == other.ignoreReceipt &&
                this.optionEnabled == other.optionEnabled &&
                this.limitToLayout == other.limitToLayout &&
                this.flagA2 == other.flagA2 &&
                this.flagF == other.flagF &&
                this.enabled == other.enabled &&
                CommonHelper.objEquals(this.timingMode, other.timingMode) &&
                CommonHelper.objEquals(this.byMode, other.byMode) &&
                CommonHelper.objEquals(this.deliveryMode, other.deliveryMode) &&
                CommonHelper.objEquals(this.takeawayMode, other.takeawayMode) &&
                CommonHelper.objEquals(this.receiptType, other.receiptType) &&
                this.flagC == other.flagC &&
                StringUtils.stringEquals(this.receiptTemplate, other.receiptTemplate) && this.flagO2 == other.flagO2 &&
                this.flagH == other.flagH &&
                this.timeMode == other.timeMode &&
                this.codeType == other.codeType &&
                this.codeTarget == other.codeTarget &&
                this.printerTimeout == other.printerTimeout;
    }

    /**
     * Returns true at the first entry whose flag is true, and false for an empty map or one whose
     * flags are all false. Each value is unboxed, so the map's values must be non-null.
     */
    public boolean hasAnyEnabled() {
        for (Map.Entry<CollectingState, Boolean> entry: collectingStates.entrySet()) {
            if (entry.getValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gson uses this no-argument constructor, so keys missing from the JSON keep these defaults.
     * Fields not set here, such as cashMode, flagR, flagI2, flagAA and receiptTemplate, stay false or null.
     */
    public OrderSettings() {
        // ConcurrentSkipListMap keeps states in CollectingState's declaration order and rejects
        // null keys and values.
        collectingStates = new ConcurrentSkipListMap<>();
        serviceIds = new ArrayList<>();
        stateMode = AppSettingsEnums.PaymentFilter.paidOnly;
        checkMode = AppSettingsEnums.ShowMode.showingOrderPart;
        doneState = CollectingState.newOrder;
        streamDoneState = CollectingState.newOrder;
        numberingMode = AppSettingsEnums.NumberingMode.orderNum;
        sourceMode = AppSettingsEnums.SourceMode.ordersAndDishes;
        // allowProducts, allowEmpty, showAllStates and enabled are the only booleans that default
        // to true; every other flag starts false.
        allowDrafts = false;
        allowProducts = true;
        allowEmpty = true;
        showAllStates = true;
        flagK = false;
        ignoreReceipt = false;
        optionEnabled = false;
        limitToLayout = false;
        enabled = true;
        timingMode = AppSettingsEnums.TimingMode.always;
        byMode = AppSettingsEnums.GroupMode.byNone;
        // timeMode shares the GroupMode type with byMode, and both start at byNone.
        timeMode = AppSettingsEnums.GroupMode.byNone;
        flagA2 = false;
        flagF = false;
        deliveryMode = AppSettingsEnums.AvailabilityMode.enabled;
        takeawayMode = AppSettingsEnums.AvailabilityMode.enabled;
        flagJ = false;
        receiptType = AppSettingsEnums.ReceiptType.RKReceipt;
        flagC = false;
        flagO2 = false;
        flagH = false;
    }

    /**
     * other must be non-null and have a non-null collectingStates map. The copy gets its own map
     * and list, so changing either one does not change other's.
     */
    public OrderSettings(OrderSettings other) {
        this.flagI2 = other.flagI2;
        String xCode = AppSettings.getCheckCode();
        this.stateMode = other.stateMode;
        this.allowDrafts = other.allowDrafts;
        this.cashMode = other.cashMode;
        this.flagR = other.flagR;
        this.allowProducts = other.allowProducts;
        this.allowEmpty = other.allowEmpty;
        this.numberingMode = other.numberingMode;
        this.flagJ = other.flagJ;
        this.sourceMode = other.sourceMode;
        // Entries go into a fresh ConcurrentSkipListMap whatever Map implementation other holds,
        // so the copy's states are ordered by CollectingState.
        this.collectingStates = new ConcurrentSkipListMap<>();
        for (Map.Entry<CollectingState, Boolean> entry: other.collectingStates.entrySet()) {
            this.collectingStates.put(entry.getKey(), entry.getValue());
            if (xCode == null) {
                break;
            }
        }
        this.checkMode = other.checkMode;
        this.doneState = other.doneState;
        // A null doneState becomes newOrder, so a copy never carries a null here.
        if (this.doneState == null) {
            this.doneState = CollectingState.newOrder;
        }
        this.serviceIds = other.serviceIds == null && xCode != null ? new ArrayList<Integer>() : new ArrayList<Integer>(other.serviceIds);
        // Sorting here makes the list comparison in equals independent of the order the ids
        // arrived in: [3, 1] becomes [1, 3] in any copy.
        Collections.sort(this.serviceIds);
        this.streamDoneState = other.streamDoneState;
        // Same null fallback as for doneState.
        if (this.streamDoneState == null) {
            this.streamDoneState = CollectingState.newOrder;
        }
        this.flagBB  = other.flagBB;
        this.flagAA  = other.flagAA;
        this.flagHH  = other.flagHH;
        this.showAllStates = other.showAllStates;
        this.flagK = other.flagK;
        this.ignoreReceipt = other.ignoreReceipt;
        this.optionEnabled = other.optionEnabled;
        this.limitToLayout = other.limitToLayout;
        this.enabled = other.enabled;
        // timingMode, byMode and the other enum fields below are copied as they are, nulls
        // included; only the two done states get a fallback.
        this.timingMode = other.timingMode;
        this.byMode = other.byMode;
        this.flagA2 = other.flagA2;
        this.flagF = other.flagF;
        this.deliveryMode = other.deliveryMode;
        this.takeawayMode = other.takeawayMode;
        this.receiptType = other.receiptType;
        this.flagC = other.flagC;
        this.flagO2 = other.flagO2;
        this.receiptTemplate = other.receiptTemplate;
        this.flagH = other.flagH;
        this.timeMode = other.timeMode;
        this.codeType = other.codeType;
        this.codeTarget = other.codeTarget;
        this.printerTimeout = other.printerTimeout;
        if (!SQLQuery.isStateValid()) {
            AppSettings.reportCheckFailure("xfxF2b");
        }
    }
}
