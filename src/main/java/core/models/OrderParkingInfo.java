/*
 * JSON payload linking an order GUID to a cash group ident and a parking number string.
 */
package core.models;

import com.google.gson.annotations.SerializedName;

// для jsonizing'а
public class OrderParkingInfo{
    @SerializedName("orderGuid")
    public ApiGUID orderGuid;

    @SerializedName("cashGroupIdent")
    public int cashGroupIdent;

    @SerializedName("parkingNum")
    public String parkingNum;
}
