package core.api.response;

import com.google.gson.annotations.SerializedName;

import core.models.ApiGUID;

import org.joda.time.LocalDateTime;

/**
 * A row of the reference info reply: the reference name and the time it was last updated.
 */
public class InfoResponseApi extends BaseResponseApi {

    @SerializedName("name")
    public String name;

    @SerializedName("dateTime")
    public LocalDateTime dateTime;

    public InfoResponseApi(String name, ApiGUID guid, LocalDateTime dateTime) {
        this.name = name;
        this.guid = guid;
        this.dateTime = dateTime;
    }
}
