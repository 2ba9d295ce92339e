/*
 * Names the table a class maps from; the mapper compares it with the reply's head.
 */
package core.shtable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface TableInfo {
    // If empty, alternateName is compared instead.
    String tableName() default "";

    String alternateName() default "";

    Class<?> targetType() default Object.class;
}
