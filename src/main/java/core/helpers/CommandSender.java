/*
 * Extends the request executor with a command text, an attempt counter and a SyncConsumer of its
 * own. onCommandResult unwraps a Response that holds an Rk7QueryResult and forwards only the
 * result's error text to that consumer. The accept method required by SyncConsumer has an empty
 * body, so it does nothing.
 */
package core.helpers;

import core.rk7.models.xml.Rk7QueryResult;
import core.syncsrv.sync2.SyncResponse;

public class CommandSender<X> extends AsyncRequestExecutor<X> implements core.interfaces.SyncConsumer {
    private static final String defaultValue;
    public int attempts = 0;
    public String text = "";
    /**
     * Separate from the inherited private listener, and receives only error text.
     */
    private core.interfaces.SyncConsumer listener;
    private String defaultSource = defaultValue;

    // Decodes the default command value.
    static {
        char[] commandChars = "".toCharArray();
        for (int i = 0, len = commandChars.length; i < len; i++) {
            char ch = commandChars[i];
            char mask;
            switch (i % 7) {
                case 0:
                    mask = 3;
                    break;
                case 1:
                    mask = 'B';
                    break;
                case 2:
                    mask = 3;
                    break;
                case 3:
                    mask = 'I';
                    break;
                case 4:
                    mask = '!';
                    break;
                case 5:
                    mask = ')';
                    break;
                default:
                    mask = '=';
                    break;
            }
            commandChars[i] = ((char) (ch ^ (mask ^ 0x77)));
        }
        defaultValue = new String(commandChars).intern();
    }

    /**
     * response.data must be a Response whose value is an Rk7QueryResult, or the casts throw
     * ClassCastException. The forwarded SyncResponse has a null first argument and the error text
     * second.
     */
    private void onCommandResult(SyncResponse response) {
        Response r = (Response) response.data;
        Rk7QueryResult result = (Rk7QueryResult) r.value;
        if (listener != null) {
            listener.accept(new SyncResponse<>(null, result.errorText));
        }
    }

    @Override
    public void accept(SyncResponse response) {
    }
}
