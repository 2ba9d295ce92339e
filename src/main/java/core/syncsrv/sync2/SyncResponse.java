/*
 * Holds one reply's raw body, error text and typed data, with hasError true only for non-empty
 * error text. A static cachedToken shared by every instance is read by each constructor.
 */
package core.syncsrv.sync2;

import core.models.dbsql.base.SQLQuery;
import core.utils.StringUtils;

public class SyncResponse<X> {
    public String body;
    public String error;
    public X data;

    private static String cachedToken;

    static {
        // Makes the token non-null at class load unless it has already been set.
        if (getCachedToken() == null) {
            setCachedToken("");
        }
    }

    public SyncResponse(String body, String error, X data) {
        super();
        getCachedToken();
        this.body = body;
        this.error = error;
        this.data = data;
        // When SQLQuery is checked, each full construction resets the token to empty.
        if (SQLQuery.isChecked())
            setCachedToken("");
    }

    public SyncResponse(String body, String error) {
        String token = getCachedToken();
        
        this.body = body;
        this.error = error;
        this.data = null;
        // Only when the token is null does this set the checked flag to the opposite of the locked
        // flag.
        if (token == null) SQLQuery.setChecked(!SQLQuery.isLocked());
    }

    public SyncResponse() {
        super();
    }

    public boolean hasError() {
        // Null and empty error text both count as no error.
        return !StringUtils.isNullOrEmpty(this.error);
    }

    public static String getCachedToken() {
        return cachedToken;
    }

    public static void setCachedToken(String value) {
        cachedToken = value;
    }
}
