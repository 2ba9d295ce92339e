/*
 * Reads the integer id attribute of a Value element.
 */
package core.rk7.models.xml.queries;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Value", strict = false)
public class Rk7GetUsageValue {

    /**
     * The path points to a Value child beneath the root Value element. id stays 0 if that child or
     * its attribute is absent.
     */
    @Path("Value")
    @Attribute(name="id", required = false)
    public int id;
}
