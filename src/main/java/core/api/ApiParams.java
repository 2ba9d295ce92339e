/*
 * Fills this map from a URL's query string, one entry per name=value pair, after clearing any
 * earlier entries.
 */
package core.api;

import core.utils.StringUtils;

import java.util.HashMap;

public class ApiParams extends HashMap<String, String> {

    public void parseURL(String s){
        clear();
        // With no '?', indexOf gives -1, so the whole string is parsed as the query.
        s = s.substring(s.indexOf("?") + 1);
        if (!StringUtils.isNullOrEmpty(s)) {
            String[] params = s.split("&");
            for (String param : params) {
                // Limit 2 keeps later '=' signs in the value: "a=b=c&d" gives a to "b=c" and d to
                // "". A repeated name keeps its last value.
                String[] kv = param.split("=", 2);
                put(kv[0], kv.length > 1 ? kv[1]: "");
            }
        }
    }
}
