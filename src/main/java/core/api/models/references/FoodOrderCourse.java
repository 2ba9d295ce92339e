/*
 * API form of an order course; FoodOrderCourseList converts each entry to OrderCourse.
 */
package core.api.models.references;

import core.models.references.DBaseRefRow;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "Параметры курса заказа")
public class FoodOrderCourse extends DBaseRefRow {
}
