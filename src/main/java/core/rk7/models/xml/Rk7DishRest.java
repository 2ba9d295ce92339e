/*
 * Stock entry for one dish, read from a DishRest element; its fields are private and read through
 * getters.
 */
package core.rk7.models.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "DishRest", strict = false)
public class Rk7DishRest {
    @Attribute(name = "id", required = false)          private int ident;
    @Attribute(name = "quantity", required = false)    private int quantity;
    @Attribute(name = "prohibited", required = false)  private int prohibited;

    public int getIdent() { return ident; }
    public int getQuantity() { return quantity; }
    /**
     * Only the value 1 counts as prohibited, so 0, a missing attribute or any other number reads
     * as false.
     */
    public boolean getProhibited() { return prohibited == 1; }
}
