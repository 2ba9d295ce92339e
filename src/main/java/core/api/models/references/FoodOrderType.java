/*
 * API form of an order type, carrying only the fields inherited from DBaseRefRow.
 */
package core.api.models.references;

import core.models.references.DBaseRefRow;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "Параметры типа заказа")
public class FoodOrderType extends DBaseRefRow {
}
