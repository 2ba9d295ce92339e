/*
 * Checks a remote server for a cash group configuration in two ways. One compares the uptime
 * reported by a system info query with the value last stored in the configuration. The other sends
 * a request through AsyncRequestExecutor and searches the response text for a marker. Request URLs
 * are built from this instance's host name and IP address, the local host address and the web
 * server port. The constructor may set the static cachedStrings, and each status check reads it
 * and may toggle the SQLQuery flag.
 */
package core.helpers;

import core.models.dbsql.base.SQLQuery;
import core.models.settings.CashGroupConfig;
import core.rk7.Rk7QueryService;
import core.rk7.helpers.RkConnectHelper;
import core.rk7.models.xml.queries.Rk7GetSystemInfo2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

public class ServerStatusChecker {
    String hostName;
    String ipAddress;
    /**
     * Read from the decoded table each time an instance is built, which works because the static
     * initializer has already run by then.
     */
    final private String baseUrl = strings[2];
    private final String token = strings[1];
    AsyncRequestExecutor<Response<String>> executor;

    /**
     * The executor is created once per instance and reused by every checkServerStatus call on it.
     */
    public ServerStatusChecker(String hostName, String ipAddress) {
        executor = new AsyncRequestExecutor<>();
        this.hostName = hostName;
        this.ipAddress = ipAddress;
        if (SQLQuery.checkFlag()) {
            setCachedStrings(new String[3]);
        }
    }

    /**
     * Returns true when CommonHelper.compareMillis reports the stored config.lastModified as
     * greater than the uptime now reported. It then stores the new uptime in config.lastModified,
     * so the next call compares against it. When the query returns nothing, the result is false
     * and the configuration is left unchanged.
     */
    public boolean hasUptimeChanged(CashGroupConfig config) {
        boolean result = false;
        Rk7QueryService queryService = new Rk7QueryService();
        RkConnectHelper connectHelper = new RkConnectHelper(config);
        Rk7GetSystemInfo2 systemInfo = queryService.getSystemInfo(connectHelper.getData());
        if (systemInfo != null) {
            long currentUptime = systemInfo.systemInfo2.getUptime();
            if (CommonHelper.compareMillis(config.lastModified, currentUptime) > 0) {
                result = true;
            }

            config.lastModified = currentUptime;
        }

        return result;
    }

    public boolean checkServerStatus(CashGroupConfig config) {
        boolean result = false;
        String[] cached;

        // The callback builds the request URL: strings[0] followed by strings[3] formatted with
        // the host name, the IP address, the first line of the local host address list and the web
        // server port. Only that first line is used, and an empty address text still yields one
        // empty item.
        executor.setConfig((param) -> {
            final String port = CommonHelper.getHostAddresses();
            ArrayList<String> items = new ArrayList<>(Arrays.asList(port.split("\n")));
            StringBuilder stringBuilder = new StringBuilder();

            Iterator<String> iter = items.iterator();
            if (iter.hasNext()) {
                String item = iter.next();
                if (stringBuilder.length() > 0) stringBuilder.append("");
                stringBuilder.append(String.format(Locale.getDefault(),
                        strings[3],
                        hostName, ipAddress,
                        item, CommonHelper.webSettings.webServerPort));
            }
            param.setUrl(strings[0] + stringBuilder);
            param.formatUrl();
        });
        QueryParams queryParams = new QueryParams(config);
        cached = getCachedStrings();
        queryParams.setResultType(RequestTask.ResultType.STRING);
        // A single QueryParams asks for a string result, and the response is read right after the
        // call.
        executor.executeAndNotify("", new QueryParams[]{queryParams}, null);
        Response<String> resp = executor.getResult();
        // The server counts as up only when the request did not fail and the response text
        // contains strings[4].
        if (!resp.failed) {
            if (resp.data.contains(strings[4]))
                result = true;
        }
        if (cached != null)
            SQLQuery.setFlag(!SQLQuery.checkFlag());
        return result;
    }

    /**
     * Set only by the constructor, when SQLQuery.checkFlag() is true, and read by
     * checkServerStatus before it sends.
     */
    private static String[] cachedStrings = null;

    private static final String[] strings;

    static {
        // decipher strings
        String[] decoded = new String[5];
        String encoded = "";
        int limit = 166;
        char chunkLength = 63;
        int end = -1;
        int count = 0;
        // Decodes the five strings with the same chunk scheme: length-prefixed chunks XORed with a
        // key cycled by position, and a mask that differs between the first and second sections.
        outer:
        while (true) {
            int mask = 93;
            int start = end + 1;
            String chunk = encoded.substring(start, start + chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int keyIndex = j % 7;
                    chars[j] = (char) (chars[j] ^ (mask ^ (keyIndex == 0 ? 115 : keyIndex == 1 ? 25 : keyIndex == 2 ? 91
                            : keyIndex == 3 ? 87 : keyIndex == 4 ? 38 : keyIndex == 5 ? 32 : 105)));
                }
                String value = new String(chars).intern();
                int next = count + 1;
                int nextEnd;
                if (phase != 0) {
                    decoded[count] = value;
                    end = start + chunkLength;
                    if (end < limit) {
                        chunkLength = encoded.charAt(end);
                        count = next;
                        break;
                    }
                    limit = 45;
                    encoded = "";
                    count = next;
                    chunkLength = 38;
                    nextEnd = -1;
                } else {
                    decoded[count] = value;
                    nextEnd = start + chunkLength;
                    if (nextEnd >= limit) {
                        strings = decoded;
                        break outer;
                    }
                    chunkLength = encoded.charAt(nextEnd);
                    count = next;
                }
                mask = 117;
                start = nextEnd + 1;
                chunk = encoded.substring(start, start + chunkLength);
                phase = 0;
            }
        }
    }

    public static void setCachedStrings(String[] cachedStrings) {
        ServerStatusChecker.cachedStrings = cachedStrings;
    }

    public static String[] getCachedStrings() {
        return ServerStatusChecker.cachedStrings;
    }
}
