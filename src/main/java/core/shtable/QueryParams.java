/*
 * Gson model of one input block: a header, parameter names and their rows of string values.
 */
package core.shtable;

import com.google.gson.annotations.SerializedName;

import core.models.dbsql.base.SQLQuery;

import java.util.ArrayList;

public class QueryParams {
    @SerializedName("head")
    public String header;
    @SerializedName("original")
    public String[] parameters;
    @SerializedName("values")
    public ArrayList<String[]> rows;

    /**
     * rows starts empty, so callers add value arrays directly, one per entry in parameters.
     */
    public QueryParams() {

        SQLQuery[] _sharedSQLQueryArray = TableCache.getCache();
        rows = new ArrayList<>();

        if (SQLQuery.isMarked()) {
            _sharedSQLQueryArray = new SQLQuery[5];
            TableCache.setCache(_sharedSQLQueryArray);
        }

    }

    /**
     * Copies the query's header into "head"; parameters stay null until set by the caller.
     */
    public QueryParams(SHEnums.SHQuery val) {
        this();
        header = val.getHeader();
    }

}
