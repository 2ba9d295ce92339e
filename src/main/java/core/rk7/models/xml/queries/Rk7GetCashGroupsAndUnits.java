/*
 * Reads a reference response into a list of Rk7CashGroup items, found as Item entries under Items.
 * Parsing is non-strict, so unknown elements are skipped.
 */
package core.rk7.models.xml.queries;

import core.rk7.models.xml.Rk7CashGroup;
import core.rk7.models.xml.Rk7Reference;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

// получаем группы касс
@Root(name="RK7Reference", strict = false)
public class Rk7GetCashGroupsAndUnits extends Rk7Reference {
    /**
     * Has no initializer, so it stays null, not empty, when the RK7Reference/Items path is missing
     * below the root.
     */
    @ElementList(entry = "Item", inline = true, name= "Items", required = false)
    @Path("RK7Reference/Items")
    public ArrayList<Rk7CashGroup> items;
}
