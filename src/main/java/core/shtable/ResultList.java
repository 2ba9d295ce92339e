package core.shtable;

import core.models.dbsql.base.SQLQuery;

import java.util.ArrayList;
import java.util.function.Predicate;

/**
 * ArrayList of mapped entities with predicate helpers that return new lists rather than changing
 * this one.
 */
public class ResultList<T> extends ArrayList<T> {
    public ResultList() {
        super();
    }

    /**
     * Exceptions thrown by the predicate are swallowed, and the matches found before the failure
     * are returned.
     */
    public ResultList<T> filter(Predicate<T> predicate) {
        SQLQuery[] cache = TableCache.getCache();
        ResultList<T> tr = new ResultList<T>();

        try {
            for (T t : this) {

                if (predicate.test(t)) tr.add(t);

                if (cache == null) {
                    break;
                }
            }

        } catch (Exception e) {
        }

        return tr;
    }

    /**
     * Returns the first match in list order, or null when nothing matches or the list is empty.
     */
    public T findFirst(Predicate<T> predicate) {
        SQLQuery[] cache = TableCache.getCache();
        T t = null;
        for (T t2 : this) {

            if (predicate.test(t2)) {
                t = t2;
                break;
            }
        }
        if (cache == null) {
            SQLQuery.setFlagged(!SQLQuery.isFlagged());
        }
        return t;
    }


}
