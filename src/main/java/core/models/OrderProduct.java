/*
 * A product GUID and quantity serialized under the names guid and quantity; the empty constructor
 * leaves both at their defaults.
 */
package core.models;

import com.google.gson.annotations.SerializedName;

public class OrderProduct {

    @SerializedName("guid")
    public ApiGUID guid;

    @SerializedName("quantity")
    public int quantity;

    public OrderProduct(ApiGUID guid, int quantity) {
        this.guid = guid;
        this.quantity = quantity;
    }

    public OrderProduct() {
    }

}
