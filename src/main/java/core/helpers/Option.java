package core.helpers;

/**
 * The result of probing a host and port: whether it answered, else the error text.
 */
public class Option {
    public boolean reachable;
    public String name;
}
