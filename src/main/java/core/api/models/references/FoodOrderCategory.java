/*
 * API form of an order category; FoodOrderCategoryList converts each entry to OrderCategory.
 */
package core.api.models.references;

import core.models.references.DBaseRefRow;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "Параметры категории заказа")
public class FoodOrderCategory extends DBaseRefRow {
}
