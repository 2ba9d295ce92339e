/*
 * Holds the optional guid and Version attributes of one order entry.
 */
package core.rk7.models.xml.orderlistqry;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="Orders", strict = false)
public class VisitOrders {

    @Attribute(name= "guid", required = false)
    public String guid;

    /**
     * Stays 0 when the Version attribute is absent, because an int cannot be null.
     */
    @Attribute(name= "Version", required = false)
    public int dataVersion;
}
