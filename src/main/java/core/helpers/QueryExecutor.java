/*
 * Builds a command string from a template and the id, option and enabled arguments, logs it, and
 * runs it through the inherited executor. The executor works on query params built from the app
 * settings' cash groups, tagged RkQueryResult. The final result goes to the result listener as a
 * new SyncResponse made of the Response's data, message and Rk7QueryResult value. accept forwards
 * any response to the external listener first and the result listener second. The four template
 * entries are used by position: entry 3 is the initial format, and entries 0 to 2 fill or strip
 * pieces of it.
 */
package core.helpers;

import core.models.dbsql.base.SQLQuery;
import core.rk7.models.xml.Rk7QueryResult;
import core.syncsrv.sync2.SyncResponse;

public class QueryExecutor<X> extends AsyncRequestExecutor<X> implements core.interfaces.SyncConsumer {
    private static final String[] strings;

    // Decodes the query templates; the table is read in two passes with different salts.
    static {
        String[] decoded = new String[4];
        String source = "";
        int limit = 24;
        char length = '\u0012';
        int end = -1;
        int index = 0;
        outer:
        while (true) {
            int salt = 107;
            int start = end + 1;
            // Each segment's length is the char right after the previous segment, so segments are
            // laid out length-prefixed and slots fill in order.
            String part = source.substring(start, start + length);
            int pass = -1;
            while (true) {
                char[] chars = part.toCharArray();
                for (int pos = 0; chars.length > pos; pos++) {
                    char ch = chars[pos];
                    int mask;
                    switch (pos % 7) {
                        case 0:
                            mask = 101;
                            break;
                        case 1:
                            mask = 94;
                            break;
                        case 2:
                            mask = 116;
                            break;
                        case 3:
                            mask = 42;
                            break;
                        case 4:
                            mask = 63;
                            break;
                        case 5:
                            mask = 108;
                            break;
                        default:
                            mask = 21;
                    }
                    chars[pos] = (char) (mask ^ salt ^ ch);
                }
                String text = new String(chars).intern();
                int next = index + 1;
                int nextEnd;
                if (pass != 0) {
                    decoded[index] = text;
                    end = start + length;
                    if (end < limit) {
                        length = source.charAt(end);
                        index = next;
                        break;
                    }
                    limit = 132;
                    index = next;
                    nextEnd = -1;
                    length = '\r';
                    source = "";
                } else {
                    decoded[index] = text;
                    nextEnd = start + length;
                    if (nextEnd >= limit) {
                        strings = decoded;
                        break outer;
                    }
                    length = source.charAt(nextEnd);
                    index = next;
                }
                salt = 85;
                start = nextEnd + 1;
                part = source.substring(start, start + length);
                pass = 0;
            }
        }
    }

    private core.interfaces.SyncConsumer externalListener;
    /**
     * Held per instance and can be rewritten by query, so later calls on the same executor see the
     * changed template.
     */
    private String queryFormat = QueryExecutor.strings[3];
    private core.interfaces.SyncConsumer listener;

    /**
     * A negative option permanently strips entry 2 from the template and formats it with id and
     * "true" or "false". When flags is null, that string is the command. Otherwise SQLQuery is
     * toggled, and the command is rebuilt below from id, option and entry 1. A positive option,
     * such as 5, also removes entry 0 from the formatted text. Zero does neither.
     */
    public void query(int id, int option, boolean enabled) {
        int[] flags = AppRegistry.getFlags();
        String command;
        build:
        {
            if (option < 0) {
                command = String.format(this.queryFormat = this.queryFormat.replace(QueryExecutor.strings[2], ""), Integer.valueOf(id), String.valueOf(enabled));
                if (flags == null) {
                    break build;
                }
                SQLQuery.setEnabled(!SQLQuery.isActive());
            }
            command = String.format(this.queryFormat, id, option, QueryExecutor.strings[1]);
            if (option > 0) {
                command = command.replace(QueryExecutor.strings[0], "");
            }
        }
        Log.debug(command);
        // Rebuilt from settings on each call. While currentKey is non-null, only the first slot is
        // filled.
        QueryParams[] queries = new QueryParams().fromAppSettings(RequestTask.ResultType.RkQueryResult);
        // This consumer gets only the final result. Per-task notifications still go to the
        // inherited listener, whose default only logs.
        super.executeAndNotify(command, queries, response -> {
            Rk7QueryResult result = (Rk7QueryResult) ((Response) response.data).value;
            if (this.listener != null) {
                // Expects Response.data to be a String, Response.message as the second field, and
                // the Rk7QueryResult as the payload.
                this.listener.accept(new SyncResponse<>((String) ((Response) response.data).data, ((Response) response.data).message, result));
            }
        });
    }

    public void setExternalListener(core.interfaces.SyncConsumer consumer) {
        this.externalListener = consumer;
    }

    @Override
    public void accept(SyncResponse response) {
        // The external listener always runs before the result listener.
        if (this.externalListener != null) {
            this.externalListener.accept(response);
        }
        if (this.listener != null) {
            this.listener.accept(response);
        }
    }

    public void setResultListener(core.interfaces.SyncConsumer consumer) {
        this.listener = consumer;
    }
}
