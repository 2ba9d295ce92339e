/*
 * API form of a modifier; FoodModifierList sets restaurant_id from References.restaurant.id before
 * converting each entry to Modifier.
 */
package core.api.models.references;

import core.models.references.BaseClass;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "Параметры модификатора")
public class FoodModifier extends BaseClass {
    @Schema(description = "Возвращенный ID объекта")
    public int restaurant_id;
}
