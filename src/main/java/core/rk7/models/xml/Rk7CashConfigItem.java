/*
 * Maps one cash configuration Item read by Simple XML: its FileName attribute plus the parameter
 * Items nested under Params/Items.
 */
package core.rk7.models.xml;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)
public class Rk7CashConfigItem {
    /**
     * These two ids have no annotations, so parsing leaves them at 0.
     */
    public long restaurant_id;
    public int cashgroup_id;

    @Attribute(name = "FileName", required = false)            public String fileName;
    @Path(value = "Params/Items")
    @ElementList(name = "Items", entry = "Item", required = false, inline = true)
                                                               public ArrayList<Rk7CashConfigParam> params;
}
