/*
 * Restaurant entry that adds the full restaurant code, read as a long, to the shared reference
 * attributes.
 */
package core.rk7.models.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)
public class Rk7Restaurant extends Rk7RefBase {
    @Attribute(name = "FullRestaurantCode", required = false) public long fullCode;
}
