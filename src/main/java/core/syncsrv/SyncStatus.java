package core.syncsrv;

import com.google.gson.annotations.SerializedName;

import core.helpers.CommonHelper;
import core.models.dbsql.base.SQLQuery;

public class SyncStatus {

    @SerializedName("version")
    public String version = CommonHelper.getServerVersion();
    @SerializedName("allowUpdate")
    public boolean allowUpdate = CommonHelper.isUpdateAllowed();
    @SerializedName("webPort")
    public int webPort;
    @SerializedName("lastOperationState")
    public OperationState lastOperationState;

    public SyncStatus() {
        boolean oldSyncServiceState = SyncHandler.isSuspended();
        webPort = CommonHelper.webSettings.webServerPort;
        lastOperationState = new OperationState();

        if (oldSyncServiceState) {
            SQLQuery.setEnabled(!SQLQuery.isEnabled());
        }
    }

    class OperationState {
        private static final String[] strings;
        public String version;
        public String platform;

        static {
            // decodes the class's string table
            String[] decoded = new String[2];
            char length = '\u0006';
            int end = -1;
            int index = 0;
            while (true) {
                int start = end + 1;
                end = length + start;
                char[] chars = "".substring(start, end).toCharArray();
                int count = chars.length;
                for (int k = 0; count > k; k++) {
                    char ch = chars[k];
                    int slot = k % 7;
                    int mask = 126;
                    if (slot != 0) {
                        if (slot != 1) {
                            if (slot != 2) {
                                if (slot != 3) {
                                    if (slot != 4) {
                                        mask = slot != 5 ? 26 : 86;
                                    }
                                } else {
                                    mask = 117;
                                }
                            } else {
                                mask = 36;
                            }
                        }
                    } else {
                        mask = 25;
                    }
                    chars[k] = (char) (ch ^ (0x17 ^ mask));
                }
                String value = new String(chars).intern();
                int nextIndex = index + 1;
                decoded[index] = value;
                if (end >= 9) {
                    strings = decoded;
                    break;
                }
                length = "".charAt(end);
                index = nextIndex;
            }
        }

        OperationState() {
            boolean oldSyncServiceState = SyncHandler.isSuspended();
            version = strings[0];
            platform = strings[1];

            if (SQLQuery.isEnabled()) {
                SyncHandler.setSuspended(!oldSyncServiceState);
            }
        }
    }
}
