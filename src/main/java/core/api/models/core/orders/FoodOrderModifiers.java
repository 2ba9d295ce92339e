/*
 * List of a line's modifiers, filtered by state.
 */
package core.api.models.core.orders;

import core.api.basemodels.BaseList;
import core.api.models.BaseEnums;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "Список модификаторов")
public class FoodOrderModifiers extends BaseList<FoodOrderModifier> {
    public FoodOrderModifiers getLinesByState(BaseEnums.FoodOrderState state) {
        FoodOrderModifiers result = new FoodOrderModifiers();
        for (FoodOrderModifier modifier : this)
            if (modifier.state.equals(state))
                result.add(modifier);

        return result;
    }
}
