/*
 * Builds a ConnectionInfo from separate parts or from a cash-group config and produces its url
 * with String.format. A static string table is filled once by the static initializer, and the
 * constructor uses its entry at index 1 as the url pattern when no url is given. A static
 * connecting flag is shared by every instance and is tied to SQLQuery's flag: the constructor
 * flips SQLQuery's flag when connecting was set, and formatUrl flips connecting when SQLQuery's
 * flag is clear. Equality and hashing depend only on the current url, so setUrl and formatUrl
 * change how an instance compares.
 */
package core.rk7.helpers;

import core.models.dbsql.base.SQLQuery;
import core.models.settings.CashGroupConfig;
import core.utils.StringUtils;

public class RkConnectHelper {

    /**
     * Shared by every instance; read by isConnecting and isIdle, and flipped by formatUrl.
     */
    private static boolean connecting;
    /**
     * Filled exactly once by the static initializer; the constructor reads index 1 as its default
     * url pattern.
     */
    private static final String[] STRINGS;
    private ConnectionInfo data;

    // Decodes the string table
    static {
        // Two slots; each pass of the loop decodes one chunk of the source text into the next
        // slot.
        String[] decoded = new String[2];
        setConnecting(false);
        // Length of the first chunk; each later chunk length is read from the char just past the
        // end of the previous chunk.
        char chunkLength = ',';
        int end = -1;
        int index = 0;
        while (true) {
            int start = end + 1;
            // The chunk spans start up to end; each pass begins one char after the previous end,
            // skipping the char that held the length.
            end = chunkLength + start;
            char[] chars = ""
                    .substring(start, end).toCharArray();
            int length = chars.length;
            for (int pos = 0; length > pos; pos++) {
                char ch = chars[pos];
                // Each char is XORed with 0x45 XOR a key chosen by its position within the chunk
                // modulo 7, so the key sequence repeats every seven chars.
                int mod = pos % 7;
                int key = 3;
                if (mod != 0) {
                    if (mod != 1) {
                        if (mod != 2) {
                            if (mod != 3) {
                                if (mod != 4) {
                                    key = mod != 5 ? 95 : 91;
                                }
                            } else {
                                key = 104;
                            }
                        } else {
                            key = 35;
                        }
                    } else {
                        key = 76;
                    }
                } else {
                    key = 100;
                }
                chars[pos] = (char) (ch ^ (0x45 ^ key));
            }
            String s = new String(chars).intern();
            int next = index + 1;
            decoded[index] = s;
            // The loop stops when a chunk ends at or beyond 89, and the final array is assigned at
            // that point.
            if (end >= 89) {
                STRINGS = decoded;
                break;
            }
            chunkLength = ""
                    .charAt(end);
            index = next;
        }
    }

    /**
     * Returns 0 when there is no data or no url, and otherwise the url's hash, which keeps it
     * consistent with equals.
     */
    @Override public int hashCode() {
      return currentUrl() == null ? 0 : currentUrl().hashCode();
    }

    /**
     * Uses the current url as a format pattern and passes only host and port, so they fill the
     * first two placeholders.
     */
    public void formatUrl() {
        boolean connect = isConnecting();

        data.url = String.format(data.url, data.host, data.port);

        // The connecting value read on entry is inverted, but only while SQLQuery's flag is false.
        if (!SQLQuery.getFlag()) setConnecting(!connect);
    }

    /**
     * Reads the idle state before building anything, so the flag check at the end uses the value
     * from entry.
     */
    public RkConnectHelper(String scheme, String path, String ip, int port, String url) {
        boolean idle = isIdle();

        data = new ConnectionInfo();
        data.scheme = scheme;
        data.path = path;
        data.host = ip;
        data.port = port;

        // Arguments go to the pattern in the order ip, port, scheme, path, and any pattern must
        // place its placeholders in that order; a null or empty url selects the table's default
        // pattern.
        data.url = String.format(StringUtils.isNullOrEmpty(url) ? STRINGS[1] : url, ip, port, scheme, path);

        // When ip is null, address stays null.
        if (ip != null) {
            data.address = ip + "" + port;
        }

        // SQLQuery's flag is inverted only when this helper was connecting at entry.
        if (!idle) SQLQuery.setFlag(!SQLQuery.getFlag());
    }

    public void setUrl(String url) { data.url = url; }
    public ConnectionInfo getData() { return data; }


    @Override
    public boolean equals(Object obj) {
        // The class check is exact, so a subclass instance never equals a plain helper.
        if (obj == null || obj.getClass() != getClass()) return false;
        RkConnectHelper o = (RkConnectHelper) obj;
        return StringUtils.stringEquals(currentUrl(), o.currentUrl());
    }

    private String currentUrl() {
        if (data == null) return null;
        return data.url;
    }

    public String getUrl() { return data.url; }

    public int getPort() { return data.port; }
    public String getAddr() { return data.address; }

    /**
     * Maps label to scheme, code to path, key to host and priority to port; a null url always
     * selects the default pattern.
     */
    public RkConnectHelper(CashGroupConfig cashGroup) {
        this(cashGroup.label, cashGroup.code, cashGroup.key, cashGroup.priority, null);
    }

    public static void setConnecting(boolean value) {
        RkConnectHelper.connecting = value;
    }

    public static boolean isConnecting() {
        return RkConnectHelper.connecting;
    }

    public static boolean isIdle() {
        return !RkConnectHelper.isConnecting();
    }
}
