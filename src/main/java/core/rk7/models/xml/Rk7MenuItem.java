/*
 * Menu item entry that adds names, an instruction, an image path, cooking minutes and colors, and
 * keeps its sale object type private behind isCombo.
 */
package core.rk7.models.xml;

import core.rk7.models.enums.Rk7Status;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)
public class Rk7MenuItem extends Rk7RefBase {
    /**
     * Both ids are transient and unannotated, so parsing leaves them at 0.
     */
    public transient int restaurant_id = 0, stream_ident = 0;

    @Attribute(name = "Instruct", required = false)          public String Instruct;
    @Attribute(name = "AltShortName", required = false)      public String altShortName;
    @Attribute(name = "LargeImagePath", required = false)    public String LargeImagePath;
    @Attribute(name = "SaleObjectType", required = false)    private int itemType;
    @Attribute(name = "ShortName", required = false)         public String shortName;
    @Attribute(name = "VisualType_BColor", required = false) public int bkgColor;
    @Attribute(name = "CookMins", required = false)          public int cookMins;


    /**
     * True only when SaleObjectType is 2; a missing attribute leaves 0, which reads as false.
     */
    public boolean isCombo() { return itemType == 2; }
    /**
     * Uses the inherited status lookup, so a status outside the enum's range throws here as well.
     */
    public boolean isActive() { return (getStatus() == Rk7Status.Active); }

    @Attribute(name = "VisualType_TextColor", required = false) public int textColor;

}
