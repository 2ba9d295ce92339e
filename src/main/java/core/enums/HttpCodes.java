/*
 * Holds the HTTP status number 200 as a named constant.
 */
package core.enums;

public class HttpCodes {
    public static final int OK = 200;
}
