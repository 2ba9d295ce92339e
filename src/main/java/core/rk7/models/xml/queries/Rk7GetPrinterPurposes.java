/*
 * Reads a reference response into a list of Rk7PrinterPurpose items, taken from the Item entries
 * under RK7Reference/Items. Unknown content is ignored because parsing is non-strict.
 */
package core.rk7.models.xml.queries;

import core.rk7.models.xml.Rk7PrinterPurpose;
import core.rk7.models.xml.Rk7Reference;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

// получаем назначения принтера
@Root(name="RK7Reference", strict = false)
public class Rk7GetPrinterPurposes extends Rk7Reference {

    /**
     * Left null, not empty, when the response carries no Items path below the root.
     */
    @ElementList(entry = "Item", inline = true, name= "Items", required = false)
    @Path("RK7Reference/Items")
    public ArrayList<Rk7PrinterPurpose> items;

}
