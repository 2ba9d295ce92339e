package core.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * The reply of an API query: either the list of processed rows or the service status.
 */
public class ResponseApiClass {

    @SerializedName("data")
    public BaseResponseListApi data;

    @SerializedName("service")
    public ServiceData service;

    public ResponseApiClass() {
    }

    public ResponseApiClass(BaseResponseListApi data) {
        this.data = data;
    }

    public ResponseApiClass(ServiceData service) {
        this.service = service;
    }
}
