/*
 * Plain holder for the parts of one connection; its text form is just the url.
 */
package core.rk7.helpers;

public class ConnectionInfo {
    public String scheme;
    public String path;
    public String host;
    public int port;
    public String url;
    public String address;

    @Override
    public String toString() { return url; }
}
