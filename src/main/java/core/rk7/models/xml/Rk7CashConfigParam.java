/*
 * One parameter Item with an integer and a string value; a missing ValInt stays 0 and a missing
 * ValStr stays null.
 */
package core.rk7.models.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)
public class Rk7CashConfigParam {
    @Attribute(name = "ValInt", required = false)            public int valInt;
    @Attribute(name = "ValStr", required = false)            public String valStr;
}
