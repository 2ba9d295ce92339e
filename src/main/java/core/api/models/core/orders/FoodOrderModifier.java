/*
 * Order modifier with its own order state, which FoodOrder.getAllStates collects.
 */
package core.api.models.core.orders;

import core.api.models.BaseEnums;
import core.models.OrderModifier;

public class FoodOrderModifier extends OrderModifier {
    public BaseEnums.FoodOrderState state;
}
