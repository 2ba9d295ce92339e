package core.models.dbsql;

import core.models.dbsql.base.SQLQuery;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Statement holder of one table, like its siblings (ClassificationSQL, ...). Its SQL text is not
 * in the first commit: the fields stay empty, and getSql and the get...SQL methods return null.
 */
public class MenuSQL extends SQLQuery {
    String extraSql;
    String extraUpdateSql;
    String deleteByIdsSql;
    String treeSql;
    String filteredTreeSql;

    public String getExtraSQL() {
        return extraSql;
    }

    public String getExtraUpdateSQL() {
        return extraUpdateSql;
    }

    public String getDeleteByIdsSQL(int[] ids) {
        return withIds(deleteByIdsSql, ids);
    }

    public String getTreeSQL(int[] ids) {
        return withIds(treeSql, ids);
    }

    public String getFilteredTreeSQL(int[] ids) {
        return withIds(filteredTreeSql, ids);
    }

    /**
     * Writes the ids, comma separated, into the %s of the statement. Null while the statement is
     * not loaded.
     */
    private static String withIds(String sql, int[] ids) {
        if (sql == null) {
            return null;
        }
        return String.format(sql, Arrays.stream(ids).mapToObj(String::valueOf).collect(Collectors.joining(",")));
    }
}
