/*
 * Reads the child groups of a classification from a reference response, taking TClassificatorGroup
 * entries nested under Items/Item/RIChildItems.
 */
package core.rk7.models.xml.queries;

import core.rk7.models.xml.Rk7MinClassification;
import core.rk7.models.xml.Rk7Reference;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name="RK7Reference", strict = false)
public class Rk7GetMenuByClassification extends Rk7Reference {

    /**
     * The path runs through Items/Item, so the groups are read from below that Item element. The
     * field stays null when the path is absent.
     */
    @ElementList(entry = "TClassificatorGroup", inline = true, name= "RIChildItems", required = false)
    @Path("RK7Reference/Items/Item/RIChildItems")
    public ArrayList<Rk7MinClassification> items;

}
