/*
 * Employee read from TEmployee elements, adding PassData; kitchenEmployee does not come from the
 * XML and starts as true.
 */
package core.rk7.models.xml;

import com.google.gson.annotations.Expose;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "TEmployee", strict = false)
public class Rk7Employee extends Rk7RefBase {
    @Attribute(name = "PassData", required = false)                public String passData;
    @Expose public boolean kitchenEmployee = true;
}
