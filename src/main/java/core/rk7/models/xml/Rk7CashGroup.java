/*
 * Cash group entry that adds to the shared reference attributes its HTTP bind address and port,
 * its config items under ConfigList/Items, and its cash stations read as TCashStation entries
 * inside RIChildItems.
 */
package core.rk7.models.xml;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)
public class Rk7CashGroup extends Rk7RefBase {
    /**
     * Transient and unannotated, so neither XML parsing nor serialization sets it; it starts at 0.
     */
    public transient int restaurant_id = 0;

    @Attribute(name = "HTTPBindAddr", required = false)  public String httpAddr;
    @Attribute(name = "HTTPServPort", required = false)  public int httpPort;
    @Path(value = "ConfigList/Items")
    @ElementList(name = "Items", entry = "Item", required = false, inline = true)
                                                         public ArrayList<Rk7CashConfigItem> cashConfigList;
    @ElementList(name = "RIChildItems", entry = "TCashStation", required = false, inline = false)
                                                         public ArrayList<Rk7Unit> items;

}
