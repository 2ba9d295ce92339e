/*
 * List of order lines. It looks a line up by guid at any depth by flattening the tree, and filters
 * the top level by state.
 */
package core.api.models.core.orders;

import core.api.basemodels.BaseList;
import core.api.models.BaseEnums;
import core.models.ApiGUID;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "Список блюд")
public class FoodOrderLines extends BaseList<FoodOrderLine> {

    /**
     * Depth-first: each line is followed by all of its descendants. Example: A with children B(C)
     * and D flattens to A, B, C, D.
     */
    private FoodOrderLines getAllLines(FoodOrderLines parentLines) {
        FoodOrderLines allLines = new FoodOrderLines();

        for (FoodOrderLine line : parentLines) {
            allLines.add(line);

            if (line.hasChild())
                allLines.addAll(getAllLines(line.orderlines));
        }

        return allLines;
    }

    public FoodOrderLine get(ApiGUID guid) {
        // Returns the first line at any depth whose guid matches, or null if none matches.
        for (FoodOrderLine line : this.getAllLines(this))
            if (ApiGUID.isEquals(line.guid, guid))
                return line;

        return null;
    }

    /**
     * Возвращает строки по состоянию
     *
     * @param state состояние строки
     * @return список строк по состоянию
     */
    public FoodOrderLines getLinesByState(BaseEnums.FoodOrderState state) {
        FoodOrderLines result = new FoodOrderLines();
        // Only this list's own lines are checked, not nested ones. A line with a null state never
        // matches.
        for (FoodOrderLine line : this)
            if (state.equals(line.state))
                result.add(line);

        return result;
    }
}
