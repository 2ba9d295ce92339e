/*
 * Order model read by Gson and described for Swagger. It holds the order's GUIDs and state, and a
 * tree of dish lines that can nest and carry modifiers. Call fillRequired before relying on line
 * guid or parent_guid. It sets top-level line GUIDs from their dish GUIDs and links each nested
 * line to its parent. getAllStates gathers the distinct states across lines and modifiers.
 */
package core.api.models.core.orders;

import com.google.gson.annotations.SerializedName;

import core.api.basemodels.FoodBase;
import core.api.basemodels.Required;
import core.api.models.BaseEnums;
import core.models.ApiGUID;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;

@Schema(title = "Параметры заказа")
public class FoodOrder extends FoodBase {

    /**
     * In JSON this field appears under the key "guid", not extraGUID.
     */
    @SerializedName("guid")
    @Required
    @Schema(description = "Внешний GUID заказа", type = "string", required = true, name = "guid")
    public ApiGUID extraGUID;

    @Schema(description = "GUID кассовой группы", type = "string", required = true)
    public ApiGUID cashGroupGUID;

    @Schema(description = "GUID типа заказа", type = "string", required = true)
    public ApiGUID orderTypeGUID;

    @Schema(description = "GUID категории заказа", type = "string", required = true)
    public ApiGUID categoryGUID;

    @Schema(description = "GUID кассы", type = "string", required = true)
    public ApiGUID unitGUID;

    @Schema(description = "GUID официанта", type = "string", required = true)
    public ApiGUID waiterGUID;

    @Required
    @Schema(description = "Статус заказа", required = true)
    public BaseEnums.FoodOrderState state;

    @Schema(title = "Строки заказа", type = "array")
    public FoodOrderLines orderlines = new FoodOrderLines();

    /**
     * Recursive step: sets parent_guid on every line in the given list, then descends using each
     * line's own guid as the next parent. Nested lines keep the guid they arrived with. Example: a
     * top line T with child C and grandchild G gives C.parent_guid = T.guid and G.parent_guid =
     * C.guid.
     */
    private void fillRequired(FoodOrderLines orderLines, ApiGUID parentGUID) {
        if (orderLines == null) return;

        for (FoodOrderLine line : orderLines) {
            line.parent_guid = parentGUID;

            if (line.hasChild())
                fillRequired(line.orderlines, line.guid);
        }
    }


    public void fillRequired() {

        if (this.orderlines == null) return;

        for (FoodOrderLine line : this.orderlines) {
            // Only top-level lines get a guid built from the dish GUID. Their parent_guid is left
            // as it is.
            line.guid = new ApiGUID(line.dishGUID);

            if (line.hasChild()) fillRequired(line.orderlines, line.guid);
        }
    }

    @Schema(hidden = true)
    public ArrayList<BaseEnums.FoodOrderState> getAllStates() {
        ArrayList<BaseEnums.FoodOrderState> result = new ArrayList<>();

        // A state is added only the first time it is seen, so the result keeps first-seen order.
        // Example: lines add and add, with a modifier in state drop, give [add, drop].
        for (FoodOrderLine line : (FoodOrderLines) this.orderlines.getAllLines()) {
            if (!result.contains(line.state))
                result.add(line.state);

            // Modifiers are read from every line returned by getAllLines.
            for (FoodOrderModifier modifier : (FoodOrderModifiers) line.modifiers.getAllLines()) {
                if (!result.contains(modifier.state))
                    result.add(modifier.state);
            }
        }

        return result;
    }
}
