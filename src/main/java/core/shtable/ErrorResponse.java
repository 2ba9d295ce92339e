/*
 * Gson model of an error object's numeric "errorId".
 */
package core.shtable;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {
    @SerializedName("errorId")
    public int errorId;
}
