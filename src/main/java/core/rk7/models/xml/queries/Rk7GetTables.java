/*
 * Reads a reference response into a list of Rk7Table items, taken from Item entries under
 * RK7Reference/Items. Parsing is non-strict.
 */
package core.rk7.models.xml.queries;

import core.rk7.models.xml.Rk7Reference;
import core.rk7.models.xml.Rk7Table;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name="RK7Reference", strict = false)
public class Rk7GetTables extends Rk7Reference {

    /**
     * Null, not empty, when the response has no Items element.
     */
    @ElementList(entry = "Item", inline = true, name= "Items", required = false)
    @Path("RK7Reference/Items")
    public ArrayList<Rk7Table> items;
}
