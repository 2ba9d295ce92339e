/*
 * Employee row that carries only the fields inherited from DBaseRefRow.
 */
package core.api.models.references;

import core.models.references.DBaseRefRow;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "Параметры работника")
public class FoodPersonnel extends DBaseRefRow {

}
