/*
 * List of orders, with lookup by external GUID and a bulk call to fillRequired on each order.
 */
package core.api.models.core.orders;

import core.models.ApiGUID;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;

@Schema(title = "Список заказов", type = "array")
public class FoodOrders extends ArrayList<FoodOrder> {
    public FoodOrder get(ApiGUID guid) {
        // Returns the first order whose extraGUID matches, or null.
        for (FoodOrder order : this)
            if (ApiGUID.isEquals(order.extraGUID, guid))
                return order;

        return null;
    }

    /**
     * Run this before using line guid or parent_guid values in any order.
     */
    public void fillRequired() {
        for (FoodOrder order : this) {
            order.fillRequired();
        }
    }
}
