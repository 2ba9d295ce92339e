/*
 * Reads a reference response into a list of Rk7ModiGroup items, taken from the Item entries under
 * RK7Reference/Items. Other content is ignored because parsing is non-strict.
 */
package core.rk7.models.xml.queries;

import core.rk7.models.xml.Rk7ModiGroup;
import core.rk7.models.xml.Rk7Reference;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name="RK7Reference", strict = false)
public class Rk7GetModiGroups
        extends Rk7Reference {

    /**
     * Null when no Items element is present, since the field has no initializer.
     */
    @ElementList(entry = "Item", inline = true, name= "Items", required = false)
    @Path("RK7Reference/Items")
    public ArrayList<Rk7ModiGroup> items;
}
