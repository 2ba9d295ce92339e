package core.api.response;

import com.google.gson.annotations.SerializedName;

import core.models.ApiGUID;

/**
 * One processed row of an API query: its id and guid, or the guid and the error that stopped it.
 * Rows nested in it (order lines, modifiers) go to inner.
 */
public class BaseResponseApi {

    @SerializedName("id")
    public int id;

    @SerializedName("guid")
    public ApiGUID guid;

    @SerializedName("error")
    public String error;

    @SerializedName("inner")
    public BaseResponseListApi inner;

    public BaseResponseApi() {
    }

    public BaseResponseApi(int id, ApiGUID guid) {
        this.id = id;
        this.guid = guid;
    }

    public BaseResponseApi(ApiGUID guid, String error) {
        this.guid = guid;
        this.error = error;
    }
}
