/*
 * One dish line of an order. It can hold nested lines and modifiers. FoodOrder.fillRequired sets
 * its guid when it is a top-level line, and its parent_guid when it is nested.
 */
package core.api.models.core.orders;

import core.api.basemodels.FoodBase;
import core.api.basemodels.Required;
import core.api.models.BaseEnums;
import core.models.ApiGUID;

import io.swagger.v3.oas.annotations.media.Schema;

public class FoodOrderLine extends FoodBase {

    public FoodOrderLine() {
    }

    @Required
    @Schema(description = "Внешний GUID строки", type = "string", required = true)
    public ApiGUID guid;

    /**
     * Left unset on top-level lines. On nested lines it holds the guid of the enclosing line.
     */
    @Schema(description = "Внешний GUID родителя", type = "string")
    public ApiGUID parent_guid;

    @Required
    @Schema(description = "Внешний GUID блюда", type = "string", required = true)
    public ApiGUID dishGUID;

    @Schema(description = "Количество")
    public int quantity;

    @Schema(description = "ID курса подачи")
    public int course_ident;

    @Schema(description = "Статус строки")
    public BaseEnums.FoodOrderState state;

    @Schema(description = "Внешний GUID кассы", type = "string")
    public ApiGUID unitGUID;

    @Required
    @Schema(description = "Внешний GUID сессии", type = "string", required = true)
    public ApiGUID sessionGUID;

    /**
     * Defaults to an empty list, so hasChild is false unless JSON supplies nested lines.
     */
    @Schema(title = "Строки блюда")
    public FoodOrderLines orderlines = new FoodOrderLines();

    @Schema(title = "Модификаторы блюда")
    public FoodOrderModifiers modifiers = new FoodOrderModifiers();

    /**
     * Returns false for a null or empty list. This stops the recursion in fillRequired and in
     * FoodOrderLines at the leaves.
     */
    public boolean hasChild() {
        return orderlines != null && orderlines.size() > 0;
    }
}
