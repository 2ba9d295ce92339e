/*
 * API form of a dish; FoodMenuList converts each entry into a MenuItem.
 */
package core.api.models.references;

import core.models.references.BaseClass;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "Параметры блюда")
public class FoodMenu extends BaseClass {
}
