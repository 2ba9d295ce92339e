/*
 * Extends the request executor with a username, a password, a session number, phone, code,
 * message, sender and sign fields, and a connection callback. The credentials come from a
 * class-level string table filled at class load. The session number starts at 0 and the text
 * fields start empty. On each connect, the callback sets the connection url from two table parts
 * around the current session number. It also clears scheme and path. onSmsListenerResult passes
 * responses unchanged to this class's listener, and accept does nothing.
 */
package core.helpers;

import core.models.dbsql.base.SQLQuery;
import core.rk7.helpers.ConnectionInfo;
import core.rk7.helpers.RkConnectHelper;
import core.syncsrv.sync2.SyncResponse;

public class SmsSender<X>
        extends AsyncRequestExecutor<X>
        implements core.interfaces.SyncConsumer {
    private static final String[] strings;
    private String username;
    private String password;
    /**
     * Inserted between the two url parts, and read when the callback runs, not when it is built.
     */
    private int sessionNumber;
    private core.interfaces.SyncConsumer listener;
    private String phone;
    private String code;
    private String message;
    private String sender;
    private String sign;
    private RkConnectCallback connectConfig;

    // Decodes the default credentials.
    static {
        String[] decoded = new String[2];
        char length = '3';
        int end = -1;
        int index = 0;
        while (true) {
            int start = end + 1;
            end = length + start;
            char[] chars = "".substring(start, end).toCharArray();

            // The nested comparisons choose one of seven masks by pos % 7, like a lookup table.
            for (int pos = 0; chars.length > pos; ++pos) {
                char ch = chars[pos];
                int slot = pos % 7;
                int mask = 36;
                if (slot != 0) {
                    if (slot != 1) {
                        if (slot != 2) {
                            if (slot != 3) {
                                if (slot != 4) {
                                    mask = slot == 5 ? 100 : 84;
                                }
                            } else {
                                mask = 61;
                            }
                        } else {
                            mask = 37;
                        }
                    } else {
                        mask = 39;
                    }
                }
                chars[pos] = (char)(ch ^ (32 ^ mask));
            }
            decoded[index] = new String(chars).intern();
            int next = index + 1;
            if (end >= 191) {
                strings = decoded;
                break;
            }
            length = "".charAt(end);
            index = next;
        }
    }

    private void onSmsListenerResult(SyncResponse response) {
        Response data = (Response)response.data;
        if (this.listener != null) {
            this.listener.accept(response);
        }
    }

    public SmsSender() {
        super();
        // The username is taken from index 1 and the password from index 0.
        this.username = SmsSender.strings[1];
        this.password = SmsSender.strings[0];
        this.sessionNumber = 0;
        this.phone = "";
        this.code = "";
        this.message = "";
        this.sender = "";
        this.sign = "";
        // The anonymous callback keeps a reference to this SmsSender, so onConnect reads
        // sessionNumber as it stands at connect time. A value of 3 gives parts[1] + "3" +
        // parts[0].
        this.connectConfig = new RkConnectCallback() {
            private static final String[] urlParts;

            // Decodes the parts the connection url is built from.
            static {
                String[] decoded = new String[2];
                char length = '\n';
                int end = -1;
                int index = 0;
                while (true) {
                    int start = end + 1;
                    end = length + start;
                    char[] chars = "".substring(start, end).toCharArray();
                    for (int pos = 0; chars.length > pos; ++pos) {
                        char ch = chars[pos];
                        int slot = pos % 7;
                        int mask = 4;
                        if (slot != 0) {
                            if (slot != 1) {
                                if (slot != 2) {
                                    if (slot != 3) {
                                        mask = slot != 4 ? slot != 5 ? 19 : 34 : 18;
                                    }
                                } else {
                                    mask = 35;
                                }
                            } else {
                                mask = 23;
                            }
                        } else {
                            mask = 120;
                        }
                        chars[pos] = (char)(ch ^ (0x15 ^ mask));
                    }
                    decoded[index] = new String(chars).intern();
                    int next = index + 1;
                    if (end >= 48) {
                        urlParts = decoded;
                        break;
                    }
                    length = "".charAt(end);
                    index = next;
                }
            }

            @Override
            public void onConnect(RkConnectHelper helper) {
                String[] names = OperationTypes.Kind.getNames();
                ConnectionInfo data = helper.getData();
                String[] parts = urlParts;
                data.url = parts[1] + SmsSender.this.sessionNumber + parts[0];
                // Scheme and path are reset to empty strings on every connect, after the url has
                // been set.
                helper.getData().scheme = "";
                helper.getData().path = "";
                // Toggles SQLQuery's flag on each connect when Kind.getNames() returns non-null.
                if (names != null) {
                    SQLQuery.setEnabled(!SQLQuery.isActive());
                }
            }
        };
    }

    @Override
    public void accept(SyncResponse response) {
    }
}
