/*
 * Table entry that adds the raw TableUseKind value to the shared reference attributes.
 */
package core.rk7.models.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)
public class Rk7Table extends Rk7RefBase {
    @Attribute(name = "TableUseKind", required = false)                        public int isPostponedTable; //1 - отложенный стол, другой - обычный
}
