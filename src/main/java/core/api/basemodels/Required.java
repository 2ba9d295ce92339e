/*
 * Marker annotation for fields, kept at runtime so reflection can read it; FoodOrder and
 * FoodOrderLine mark fields with it.
 */
package core.api.basemodels;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Required {
}
