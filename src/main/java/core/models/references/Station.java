package core.models.references;

import com.google.gson.annotations.SerializedName;

import core.models.ApiGUID;
import core.models.settings.AppSettingsClient;

public class Station extends AppSettingsClient {
    @SerializedName("O63Q5V3xubPdhylsX8PNFCvr7DvTN/oGoqrUjMfJxBw=")
    public long time;

    @SerializedName("IHqEgA2VewFXymHNod+1pB4WPIpTCcaP0IvV+Bb5icw=")
    public ApiGUID token;

    /**
     * Transient fields are not written by Gson or Java serialization, unlike time and token, which
     * use the annotated names.
     */
    public transient int id;
    public transient boolean isChecked = false;
    public transient boolean isDroped;
    public transient String name;
    // Client kind flags read by Session and SessionsList; nothing in this tree sets them yet.
    public transient boolean eqClient;
    public transient boolean simpleMode;
    public transient boolean sumOnly;
    public transient boolean limitExempt;
}
