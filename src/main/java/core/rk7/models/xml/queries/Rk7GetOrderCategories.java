/*
 * Reads a reference response into a list of Rk7OrderCategory items, taken from Item entries under
 * RK7Reference/Items. Extra content is skipped because parsing is non-strict.
 */
package core.rk7.models.xml.queries;

import core.rk7.models.xml.Rk7OrderCategory;
import core.rk7.models.xml.Rk7Reference;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name="RK7Reference", strict = false)
public class Rk7GetOrderCategories extends Rk7Reference {

    /**
     * Has no initializer, so it is null when the Items element is missing.
     */
    @ElementList(entry = "Item", inline = true, name= "Items", required = false)
    @Path("RK7Reference/Items")
    public ArrayList<Rk7OrderCategory> items;
}
