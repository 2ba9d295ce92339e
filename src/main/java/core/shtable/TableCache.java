/*
 * Base class for the row models, holding a static SQLQuery array that is set to five empty slots
 * at class load when unset.
 */
package core.shtable;

import core.models.dbsql.base.SQLQuery;

public class TableCache {
    private static SQLQuery[] cache;

    public static void setCache(SQLQuery[] cache) {
        TableCache.cache = cache;
    }

    public static SQLQuery[] getCache() {
        return cache;
    }

    static {
        if (getCache() == null)
            setCache(new SQLQuery[5]);
    }
}
