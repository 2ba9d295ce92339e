/*
 * Reads a reference response into a list of Rk7Classification entries, one for each Item under
 * RK7Reference/Items. Unknown content is ignored because parsing is non-strict.
 */
package core.rk7.models.xml.queries;

import core.rk7.models.xml.Rk7Classification;
import core.rk7.models.xml.Rk7Reference;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name="RK7Reference", strict = false)
public class Rk7GetClassifications extends Rk7Reference {

    /**
     * Null when the response holds no Items element, since the field is not pre-created.
     */
    @ElementList(entry = "Item", inline = true, name= "Items", required = false)
    @Path("RK7Reference/Items")
    public ArrayList<Rk7Classification> items;

}
