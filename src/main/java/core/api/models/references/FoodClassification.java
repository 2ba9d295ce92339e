/*
 * API form of a classification; FoodClassificationList converts each entry to Classification when
 * syncing the reference.
 */
package core.api.models.references;

import core.models.references.BaseClass;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "Параметры классификации")
public class FoodClassification extends BaseClass {
}
