/*
 * Reads a query result that carries two sibling sections, Dishes and Modifiers, each a set of Item
 * entries mapped into its own Rk7RefBaseList.
 */
package core.rk7.models.xml.queries;

import core.interfaces.Rk7RefBaseList;
import core.rk7.models.xml.Rk7Dish;
import core.rk7.models.xml.Rk7Modifier;
import core.rk7.models.xml.Rk7QueryResult;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "RK7QueryResult", strict = false)
public class Rk7GetOrderMenu
        extends  Rk7QueryResult{

    /**
     * Pre-created, so dishes is empty rather than null when the Dishes section is missing.
     */
    @ElementList(entry = "Item", inline = true, name = "Dishes", required = false)
    @Path("Dishes")
    public Rk7RefBaseList<Rk7Dish> dishes = new Rk7RefBaseList<>();

    /**
     * Uses the same Item entry name as dishes; only the Modifiers path keeps the two lists apart.
     * It is likewise empty, not null, when the section is missing.
     */
    @ElementList(entry = "Item", inline = true, name = "Modifiers", required = false)
    @Path("Modifiers")
    public Rk7RefBaseList<Rk7Modifier> modifiers = new Rk7RefBaseList<>();
}
