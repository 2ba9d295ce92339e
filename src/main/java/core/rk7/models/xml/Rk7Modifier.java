/*
 * Modifier entry that adds short names, colors and the SaveInCheck setting to the shared reference
 * attributes.
 */
package core.rk7.models.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)
public class Rk7Modifier extends Rk7RefBase {
    public transient int restaurant_id = 0;

    @Attribute(name = "AltShortName", required = false)                        public String altShortName;
    @Attribute(name = "ShortName", required = false)                           public String shortName;

    @Attribute(name = "VisualType_BColor", required = false)                   public int bkgColor;
    /**
     * Kept as the raw integer from SaveInCheck; no getter turns it into a boolean.
     */
    @Attribute(name = "SaveInCheck", required = false)                         public int saveInCheck;
    @Attribute(name = "VisualType_TextColor", required = false)                public int textColor;
}
