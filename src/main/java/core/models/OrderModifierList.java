/*
 * A list of order modifiers; getByGUID returns the first one whose guid matches, or null.
 */
package core.models;

import java.util.ArrayList;

public class OrderModifierList extends ArrayList<OrderModifier> {
    public OrderModifier getByGUID(ApiGUID checkGuid) {
        for(OrderModifier o: this) {
            if(o.guid.equals(checkGuid)) return o;
        }
        return null;
    }
}
