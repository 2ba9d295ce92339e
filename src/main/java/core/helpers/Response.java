package core.helpers;

/**
 * The outcome of one RequestTask: the answer body (data), the error text (message) and, for cash
 * server queries, the parsed answer (value).
 */
public class Response<X> {
    public boolean failed;
    public X data;
    public String message;
    public Object value;
}
