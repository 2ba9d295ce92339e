/*
 * Printer purpose entry that adds the linked ItemIdent to the shared reference attributes.
 */
package core.rk7.models.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)
public class Rk7PrinterPurpose extends Rk7RefBase {
    @Attribute(name = "ItemIdent", required = false)                        public int itemIdent;
}
