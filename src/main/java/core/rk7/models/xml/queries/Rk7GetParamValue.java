/*
 * Reads a query result whose root carries a single integer Value attribute.
 */
package core.rk7.models.xml.queries;

import core.rk7.models.xml.Rk7QueryResult;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "RK7QueryResult", strict = false)
public class Rk7GetParamValue
        extends Rk7QueryResult{

    /**
     * Stays 0 when Value is absent, so a missing attribute and a real zero look the same.
     */
    @Attribute(name = "Value", required = false)
    public int value;

}
