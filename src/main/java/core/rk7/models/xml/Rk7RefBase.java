/*
 * Shared attributes of reference items, extended by most Item classes here; a missing attribute
 * leaves an int at 0 and a string at null.
 */
package core.rk7.models.xml;

import core.rk7.models.enums.Rk7Status;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)
public class Rk7RefBase {
    @Attribute(name = "Ident", required = false)                            public int ident;
    @Attribute(name = "Status", required = false)                           private int status;
    @Attribute(name = "Code", required = false)                             public int code;
    @Attribute(name = "Name", required = false)                             public String name;
    @Attribute(name = "AltName", required = false)                          public String altName;
    @Attribute(name = "GUIDString", required = false)                       public String guid;
    @Attribute(name = "MainParentIdent", required = false)                  public int mainParentIdent;

    /**
     * Status is used as an index into the declaration order of Rk7Status, so 0 or a missing
     * attribute selects the first constant, and a value out of range throws.
     */
    public Rk7Status getStatus() { return Rk7Status.values()[status]; }
}
