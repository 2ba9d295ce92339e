/*
 * Role entry whose employees are read from TEmployee entries inside an RIChildItems element.
 */
package core.rk7.models.xml;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)
public class Rk7Role extends Rk7RefBase {
    @ElementList(name = "RIChildItems", entry = "TEmployee", required = false, inline = false)
    public ArrayList<Rk7Employee> items;
}
