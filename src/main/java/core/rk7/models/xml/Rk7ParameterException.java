/*
 * Item with one RefValue integer, which stays 0 when the attribute is missing.
 */
package core.rk7.models.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)
public class Rk7ParameterException {
    @Attribute(name = "RefValue", required = false)                        public int refValue;
}
