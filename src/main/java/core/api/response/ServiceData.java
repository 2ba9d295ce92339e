package core.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Status of an API query: the error flag and its message.
 */
public class ServiceData {

    @SerializedName("error")
    public boolean error;

    @SerializedName("message")
    public String message;

    public ServiceData(boolean error, String message) {
        this.error = error;
        this.message = message;
    }
}
