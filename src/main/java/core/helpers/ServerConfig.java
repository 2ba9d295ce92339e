package core.helpers;

/**
 * One cash server of the sync server's mid list.
 */
public class ServerConfig {
    private String host;
    private int port;

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
