/*
 * Gson-mapped answer of the back-office table service: the table, an error code, error details and
 * an error message.
 */
package core.shtable;

import com.google.gson.annotations.SerializedName;

public class Response {
    @SerializedName("shTable")
    public SheetList table;

    @SerializedName("errorCode")
    public int errorCode;

    @SerializedName("errorInfo")
    public ErrorResponse errorInfo;

    @SerializedName("errMessage")
    public String errMessage;
}
