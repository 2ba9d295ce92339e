/*
 * JSON payload of an item ident, its quantity and a toRest flag; quantity is -1 when the field is
 * not set.
 */
package core.models;

import com.google.gson.annotations.SerializedName;

// для jsonizing'а
public class ItemQuantityInfo {
    @SerializedName("ident")
    public int ident;

    @SerializedName("quantity")
    public int quantity = -1;

    @SerializedName("toRest")
    public boolean toRest;
}
