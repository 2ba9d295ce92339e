/*
 * Holds one request's title, position, value, code and result type, copied from a
 * CashGroupConfig's key, priority, label and code. fromSettings builds one entry per config, each
 * tagged with the given result type. fromAppSettings applies it to the app settings' cash groups.
 * Both factory methods are instance methods that neither read nor change the receiving object.
 */
package core.helpers;

import core.models.settings.CashGroupConfig;
import java.util.ArrayList;

public class QueryParams {
    public String title;
    public int position;
    public String value;
    public String code;
    private RequestTask.ResultType resultType = null;

    public QueryParams[] fromSettings(ArrayList<CashGroupConfig> list, RequestTask.ResultType resultType) {
        // The array always matches the list size. When currentKey is non-null, only index 0 is
        // filled, so three configs give [q, null, null]. An empty list returns an empty array.
        QueryParams[] pairs = new QueryParams[list.size()];
        String o = AsyncRequestExecutor.getCurrentKey();
        for (int i = 0; i < list.size(); i++) {
            QueryParams query = new QueryParams();
            query.title = list.get(i).key;
            query.position = list.get(i).priority;
            query.value = list.get(i).label;
            query.code = list.get(i).code;
            query.setResultType(resultType);
            pairs[i] = query;

            if (o != null) {
                break;
            }
        }
        return pairs;
    }

    /**
     * Leaves resultType null, since only fromSettings sets it.
     */
    public QueryParams(CashGroupConfig config) {
        title = config.key;
        position = config.priority;
        value = config.label;
        code = config.code;
    }

    public void setResultType(RequestTask.ResultType resultType) {
        this.resultType = resultType;
    }

    public QueryParams() {
    }

    public QueryParams[] fromAppSettings(RequestTask.ResultType resultType) {
        return fromSettings(CommonHelper.getAppSettings().cashGroups, resultType);
    }

    public RequestTask.ResultType getResultType() {
        return resultType;
    }
}
