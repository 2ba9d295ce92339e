package core.helpers;

import core.rk7.models.xml.Rk7QueryResult;

public class QueryBroadcaster {
    private static final String[] strings;

    // Decodes the expected status values.
    static {
        String[] decoded = new String[2];
        int end = -1;
        char length = '\u0002';
        int index = 0;
        while (true) {
            int start = end + 1;
            end = length + start;
            char[] chars = "".substring(start, end).toCharArray();
            int count = chars.length;
            int pos = 0;
            while (count > pos) {
                char ch = chars[pos];
                char mask;
                switch (pos % 7) {
                    case 0: {
                        mask = 'm';
                        break;
                    }
                    case 1: {
                        mask = '*';
                        break;
                    }
                    case 2: {
                        mask = '?';
                        break;
                    }
                    case 3: {
                        mask = '<';
                        break;
                    }
                    case 4: {
                        mask = 'I';
                        break;
                    }
                    case 5: {
                        mask = 18;
                        break;
                    }
                    default: {
                        mask = '\u0017';
                    }
                }
                chars[pos] = ((char)(ch ^ (mask ^ 40)));
                ++pos;
            }
            int next = index + 1;
            decoded[index] = new String(chars).intern();
            if (end >= 5) {
                strings = decoded;
                break;
            }
            length = "".charAt(end);
            index = next;
        }
    }

    public void sendToAll(int id, int option, boolean enabled) {
        AppRegistry.getServers().values().forEach(server -> {
            QueryExecutor executor = new QueryExecutor<>();
            executor.setConfig(helper -> {
                helper.getData().host = server.getHost();
                helper.getData().port = server.getPort();
            });
            executor.setResultListener(response -> {
                int[] flags = AppRegistry.getFlags();
                if (response.hasError()) {
                    Log.error(response.error);
                    if (flags == null) {
                        return;
                    }
                }
                Rk7QueryResult result = (Rk7QueryResult) response.data;

                if(result.status.equalsIgnoreCase(strings[1]) == false) {
                    Log.error(result.errorText);
                    if (flags == null) {
                        return;
                    }
                }
                Log.debug(result.status);
            });
            executor.setExternalListener(response -> {
                int[] flags = AppRegistry.getFlags();
                Rk7QueryResult result = (Rk7QueryResult) ((Response) response.data).value;

                if (result.status.equalsIgnoreCase(strings[0])) {
                    Log.error(result.errorText);
                    if (flags == null) {
                        return;
                    }
                }
                Log.debug(result.status);
            });
            executor.query(id, option, enabled);
        });
    }
}
