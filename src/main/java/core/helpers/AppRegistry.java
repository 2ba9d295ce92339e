package core.helpers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cash servers known from the sync server (CashSyncService), keyed by host and port.
 */
public class AppRegistry {

    private static final Map<String, ServerConfig> servers = new ConcurrentHashMap<>();
    private static int[] flags;

    public static Map<String, ServerConfig> getServers() {
        return servers;
    }

    public static int[] getFlags() {
        return flags;
    }
}
