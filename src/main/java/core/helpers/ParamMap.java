/*
 * Hash map keyed by ParamKey whose with method adds an entry and returns the map, so puts can be
 * chained.
 */
package core.helpers;

import java.util.HashMap;

public class ParamMap extends HashMap<ParamKey, Object> {

    public ParamMap with(ParamKey key, Object value)
    {
        super.put(key, value);
        return this;
    }
}
