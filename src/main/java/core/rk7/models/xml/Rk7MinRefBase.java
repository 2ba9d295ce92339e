/*
 * Minimal reference entry with only Ident and Status.
 */
package core.rk7.models.xml;

import core.rk7.models.enums.Rk7Status;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)
public class Rk7MinRefBase {
    @Attribute(name = "Ident", required = false)                        public int ident;
    @Attribute(name = "Status", required = false)                       private int status;

    /**
     * Status is used as an index into the declaration order of Rk7Status; a missing attribute
     * gives 0, which selects the first constant, and a value out of range throws
     * ArrayIndexOutOfBoundsException.
     */
    public Rk7Status getStatus() { return Rk7Status.values()[status]; }
}
