/*
 * Trimmed classification group keyed by Ident whose child menu items, read from TRK7MenuItem
 * elements under RIChildItems, keep only Ident and Status.
 */
package core.rk7.models.xml;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "TClassificatorGroup", strict = false)
public class Rk7MinClassification {
    @Attribute(name = "Ident", required = false)                             public int ident;

    @ElementList(name = "RIChildItems", entry = "TRK7MenuItem", required = false, inline = true)
    @Path(value = "RIChildItems")
    public ArrayList<Rk7MinRefBase> items;
}
