/*
 * Empty base type that FoodOrder and FoodOrderLine extend.
 */
package core.api.basemodels;

public class FoodBase {
}
