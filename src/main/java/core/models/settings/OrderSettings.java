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

/**
 * Order-handling options. The JSON keys are the SerializedName values, not the field names.
 */
public class OrderSettings {

    @SerializedName(value = "wVJ5PrYlV8UUx7mTcOTyJ0qRCs/vnvhy7SdqYwtghzlL3QMB6fYh4zb41dZLx0vl")
    public ArrayList<Integer> selectedIds;

    @SerializedName(value = "HctgdoflEDbpzdcFk1Olu2dRrX2aRaKcQUM+cWEQWwI=")
    public AppSettingsEnums.PaymentFilter paymentFilter;
    @SerializedName(value = "J+s1XxEe536Ly0Q/WS7/HSRsxnrMSAzrn6HoHYfK70w=")
    public  Map<CollectingState, Boolean> notifyFlags;
    @SerializedName(value = "hsJq8CdedmSWodO87IzvDhULKnv9tSfoqIgrMLYtEdWsSTO9hxdfyIphECFLZ1ux")
    public boolean flagV;
    @SerializedName(value = "+iS1MyNvanuUr/JQXWfMgRZEgex2hmQDNzp5Rcfycq6H+n5W8KB05wr/Mo+s4Alf")
    public AppSettingsEnums.NumberingMode numberingMode;
    @SerializedName(value = "k2hbRV2G9RTxvFudUvIOuwKKonCVoYFHQm1w2WV+wXk=")
    public AppSettingsEnums.AvailabilityMode deliveryMode;
    @SerializedName(value = "4401oI7PYUUpADfRs33FtSBoPphU51AJiYbehkdvtxg=")
    public AppSettingsEnums.AvailabilityMode takeawayMode;
    @SerializedName(value = "rM4SlwSu0ovG6Zb619KPUS+Det7WkNMR4F7F8AIiPlzjhS3+LzjCURRqGOihAICH")
    public CollectingState defaultOrderType;
    @SerializedName(value = "Ec0zZLCUjKH8qUWie9h+r0FS2MiRRoSUzoSc1Bp+Xir2agQ9Rx4vv6vKVYsvnOK7")
    public CollectingState fallbackOrderType;
    @SerializedName(value = "hXofr8vonX1raKOBLn8TGVVTYUVAWMqPnaqJhFW9VR9qOGVHuoFcYCeFKIE5T8D2")
    public boolean flagG;
    @SerializedName(value = "3Vw3v8c6toHN9wi8w/GAr6Z6mX3vSzQsSqGsBW+3jCo=")
    public boolean flagT;
    @SerializedName(value = "Av8lFlakiicwfMTt6z9Jwq9qquUG53q/rOCoM6Rsp/s=")
    public AppSettingsEnums.OrderPartMode printMode;
    @SerializedName(value = "jx/ISR1cnh7S0MK9bmVegCR+pBpZTzWiFvT4HT4yHJY=")
    public boolean flagI2;
    @SerializedName(value = "fa4O61DN37YmzWFQna7Cljp4vrzCGtpucJOHc8bgAg6fmGzhAO/jGWK4E5DsD/Nr")
    public boolean flagR;
    @SerializedName(value = "GI5BeRF7Qw25dBJ+CTJ8d6P+DhAHoMUdmjcQoKbMQAOnccjsksKzKB4v2jgAuFoT")
    public boolean flagL;
    @SerializedName(value = "vBZHBsmxqgI17WHiECajwwr9D8FJgcp5+WOrb7hSu6s=")
    public AppSettingsEnums.SourceMode sourceMode;
    @SerializedName(value = "LetDasQ1+klFMinDNYeCzfeG+O+zbGvdHLdInM81PNA=")
    public boolean flagK;
    @SerializedName(value = "9aik6Nxxc3ovn8e9F9/0Lr5soD77emeL0+M/oBFb5HzxFGAzH0AiZjYJ3fYThaP8")
    public boolean flagI;
    @SerializedName(value = "F/Z0lbl/AZs9Uy8xOkzvMuqyN0s6yNnz9YNu58dnjAk=")
    public boolean flagS;
    @SerializedName(value = "wY9DYA5fD6loCD1+CRVzglCXSEP1jV7zfjvc31iQ51U=")
    public boolean flagP;
    @SerializedName(value = "z5tseIV4GT+3xKwu6xlEsCIeXKyspAU0bbKaxnQM7GHAxZ4jJM0JYoeNZYnaLQBe")
    public AppSettingsEnums.GroupingMode byMode;
    @SerializedName(value = "t6VE6zvSlLTyMKCjY63EwzOefsRAQn5JdyhlqJDnRIs4qAL5HZJe8M9hBUrZij22")
    public boolean flagA2;
    @SerializedName(value = "EXXNxDrXqvEKO/LanK3zKiHTGyFhrxUCxvCemj5kJ+yNNK7RNfJ0iY/K+5Us0P8d")
    public boolean flagF;
    @SerializedName(value = "mRbFyFp3Bm3IK+8Gcmyfw9uA6wbmIzk1cui6IEf6Shg5y6UKSQAcg6A6oTZ7mPiJ")
    public boolean flagB;
    @SerializedName(value = "iYsQGRK5UiKEJhx032A4wNah7lNEUtx4UDNEDiNxDYI=")
    public boolean flagJ;
    @SerializedName(value = "UgnHYbyAvr7UVzG1KmAog/OHPDTYhK5Y/sBV7l+uRfh+WjkZ+t83sWpzJMYg56eV")
    public boolean flagC;
    @SerializedName(value = "k1c9fqhpRwdddkY2iMzZafU1Z4cAtb4r2WyuiLoih93KTC4L9BF7nUTQ/vdO7Cb/")
    public boolean flagO2;
    @SerializedName(value = "YzJ6rW1dxfjmUjzpd+b5B4urb8FW8vGlqKre/6BuBDQ=")
    public AppSettingsEnums.ReceiptType receiptType;
    @SerializedName(value = "gRsCbACBJY8/PEWCVQ9FVxQiyVJB2v8BScQJzaOXMNPEse8sgzfKpvl7vy/1XERv")
    public AppSettingsEnums.CashMode cashMode;
    @SerializedName(value = "ehoFEdnRLMktrNbetNZ/lfcwfwsOTlTmycDNeM8TEU4=")
    public boolean flagH;
    @SerializedName(value = "0UcY40DGyoDMyy9VanCVFuIUbBeR8dgUQ9aYtzA9bFEAupiZEMjrxq7qbFbILdQG")
    public boolean flagAA;
    @SerializedName(value = "H5TT7pQlhqHm63I6KFqW7KdjqR929jXhVyfROzj+v3pTSNnLUt08uvXmhx8o4eUj")
    public boolean flagHH;
    @SerializedName(value = "cmWN0gCLyFu8mlErLNQjwmS3L2qBUZs91B4Dr5G+LFfDE6MGAIs/0OgqM9U8i/mW")
    public boolean flagBB;
    @SerializedName(value = "G0GiJ/T3RTWQakcYL5L8ve/m8KZAH3LlsK9hQleIDchNkVNQIy2rs18ld3K8nHSE")
    public String label;
    @SerializedName(value = "b0+4whb7GzwoPj5DocqnObGmqvpxrPJ15wLEtE/hcGS09C6kEnb63f+SC1T+gj8x")
    public boolean flagN;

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

        // The size check comes first so that a map with extra keys cannot pass the per-key lookup
        // below.
        if (this.notifyFlags.size() != other.notifyFlags.size()) {
            return false;
        }
        for (Map.Entry<CollectingState, Boolean> entry: other.notifyFlags.entrySet()) {
            Boolean b = this.notifyFlags.get(entry.getKey());
            // get returns null for a missing key, so a missing key matches only a null value on
            // the other side.
            if (b == null ? entry.getValue() != null : !b.equals(entry.getValue())) {
                return false;
            }
            if (xCode == null) {
                break;
            }
        }

        // Enums and booleans are compared with ==. selectedIds is compared as a list, so order
        // counts, and the copy constructor sorts it.
        return this.flagI2 == other.flagI2 &&
                this.paymentFilter == other.paymentFilter &&
                this.flagB == other.flagB &&
                this.flagG == other.flagG &&
                this.flagR == other.flagR &&
                this.flagL == other.flagL &&
                this.numberingMode == other.numberingMode &&
                this.flagJ == other.flagJ &&
                this.sourceMode == other.sourceMode &&
                this.printMode == other.printMode &&
                this.flagV == other.flagV &&
                CommonHelper.objEquals(this.defaultOrderType, other.defaultOrderType) &&
                CommonHelper.objEquals(this.selectedIds, other.selectedIds) &&
                CommonHelper.objEquals(this.fallbackOrderType, other.fallbackOrderType) &&
                this.flagBB == other.flagBB &&
                this.flagAA == other.flagAA &&
                this.flagHH == other.flagHH &&
                this.flagT == other.flagT &&
                this.flagK == other.flagK &&
                this.flagI == other.flagI &&
                this.flagS == other.flagS &&
                this.flagP == other.flagP &&
                this.flagA2 == other.flagA2 &&
                this.flagF == other.flagF &&
                this.flagN == other.flagN &&
                CommonHelper.objEquals(this.cashMode, other.cashMode) &&
                CommonHelper.objEquals(this.byMode, other.byMode) &&
                CommonHelper.objEquals(this.deliveryMode, other.deliveryMode) &&
                CommonHelper.objEquals(this.takeawayMode, other.takeawayMode) &&
                CommonHelper.objEquals(this.receiptType, other.receiptType) &&
                this.flagC == other.flagC &&
                StringUtils.stringEquals(this.label, other.label) && this.flagO2 == other.flagO2 &&
                this.flagH == other.flagH;
    }

    /**
     * Returns at the first flag that is true, and returns false for an empty map. A null value
     * would throw NullPointerException when unboxed.
     */
    public boolean hasAnyEnabled() {
        for (Map.Entry<CollectingState, Boolean> entry: notifyFlags.entrySet()) {
            if (entry.getValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gson uses this no-argument constructor, so keys missing from the JSON keep these defaults.
     * Fields not set here, such as flagG, flagR, flagI2, flagAA and label, stay false or null.
     */
    public OrderSettings() {
        // ConcurrentSkipListMap keeps its keys in enum declaration order and rejects null keys and
        // values.
        notifyFlags = new ConcurrentSkipListMap<>();
        selectedIds = new ArrayList<>();
        paymentFilter = AppSettingsEnums.PaymentFilter.paidOnly;
        printMode = AppSettingsEnums.OrderPartMode.showingOrderPart;
        defaultOrderType = CollectingState.newOrder;
        fallbackOrderType = CollectingState.newOrder;
        numberingMode = AppSettingsEnums.NumberingMode.orderNum;
        sourceMode = AppSettingsEnums.SourceMode.ordersAndDishes;
        flagB = false;
        flagL = true;
        flagV = true;
        flagT = true;
        flagK = false;
        flagI = false;
        flagS = false;
        flagP = false;
        flagN = true;
        cashMode = AppSettingsEnums.CashMode.always;
        byMode = AppSettingsEnums.GroupingMode.byNone;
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
     * The copy constructor rebuilds the map and the list, so changing the copy's collections
     * leaves the source untouched. Enums and Strings are shared.
     */
    public OrderSettings(OrderSettings other) {
        this.flagI2 = other.flagI2;
        String xCode = AppSettings.getCheckCode();
        this.paymentFilter = other.paymentFilter;
        this.flagB = other.flagB;
        this.flagG = other.flagG;
        this.flagR = other.flagR;
        this.flagL = other.flagL;
        this.flagV = other.flagV;
        this.numberingMode = other.numberingMode;
        this.flagJ = other.flagJ;
        this.sourceMode = other.sourceMode;
        this.notifyFlags = new ConcurrentSkipListMap<>();
        for (Map.Entry<CollectingState, Boolean> entry: other.notifyFlags.entrySet()) {
            this.notifyFlags.put(entry.getKey(), entry.getValue());
            if (xCode == null) {
                break;
            }
        }
        this.printMode = other.printMode;
        this.defaultOrderType = other.defaultOrderType;
        // A null order type in the source becomes newOrder, so a copy always has both order types
        // set.
        if (this.defaultOrderType == null) {
            this.defaultOrderType = CollectingState.newOrder;
        }
        this.selectedIds = other.selectedIds == null && xCode != null ? new ArrayList<Integer>() : new ArrayList<Integer>(other.selectedIds);
        // Sorts in ascending order, for example [5, 2, 9] becomes [2, 5, 9]. A null element would
        // throw during the sort.
        Collections.sort(this.selectedIds);
        this.fallbackOrderType = other.fallbackOrderType;
        if (this.fallbackOrderType == null) {
            this.fallbackOrderType = CollectingState.newOrder;
        }
        this.flagBB  = other.flagBB;
        this.flagAA  = other.flagAA;
        this.flagHH  = other.flagHH;
        this.flagT = other.flagT;
        this.flagK = other.flagK;
        this.flagI = other.flagI;
        this.flagS = other.flagS;
        this.flagP = other.flagP;
        this.flagN = other.flagN;
        this.cashMode = other.cashMode;
        this.byMode = other.byMode;
        this.flagA2 = other.flagA2;
        this.flagF = other.flagF;
        this.deliveryMode = other.deliveryMode;
        this.takeawayMode = other.takeawayMode;
        this.receiptType = other.receiptType;
        this.flagC = other.flagC;
        this.flagO2 = other.flagO2;
        this.label = other.label;
        this.flagH = other.flagH;
        if (!SQLQuery.isStateValid()) {
            AppSettings.reportCheckFailure("xfxF2b");
        }
    }
}
