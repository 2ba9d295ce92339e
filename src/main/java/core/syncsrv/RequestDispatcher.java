/*
 * Routes a ServerResponse to one handler, chosen from the entry types found in its params. A log
 * request goes to LicenseObserver, an update request to UpdateInstaller, and anything else to
 * SettingsHelper. Handlers are looked up by class simple name in the map inherited from
 * EventDispatcher, so they must have been added with addObserver beforehand. The shared suspended
 * flag decides whether the method returns after handling or goes on to log a warning.
 */
package core.syncsrv;

import core.helpers.Log;

public class RequestDispatcher extends EventDispatcher {
    /**
     * Log messages indexed by dispatchRequest, filled once by the static block below.
     */
    private static final String[] strings;

    static {
        // decodes the class's string table
        String[] decoded = new String[5];
        String encoded = "";
        int limit = 58;
        char length = '\u0011';
        int position = -1;
        int index = 0;
        outer: while (true) {
            int start = position + 1;
            String chunk = encoded.substring(start, start + length);
            int key = 7;
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int count = chars.length;
                for (int k = 0; count > k; k++) {
                    char ch = chars[k];
                    int slot = k % 7;
                    chars[k] = (char) ((slot != 0
                            ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 50 : 98 : 100 : 79 : 120 : 115 : 15)
                            ^ key ^ ch);
                }
                String value = new String(chars).intern();
                int nextIndex = index + 1;
                int next;
                if (pass != 0) {
                    decoded[index] = value;
                    position = start + length;
                    if (position < limit) {
                        length = encoded.charAt(position);
                        index = nextIndex;
                        break;
                    }
                    limit = 16;
                    index = nextIndex;
                    next = -1;
                    length = '\r';
                    encoded = "";
                } else {
                    decoded[index] = value;
                    next = start + length;
                    if (next >= limit) {
                        strings = decoded;
                        break outer;
                    }
                    length = encoded.charAt(next);
                    index = nextIndex;
                }
                key = 76;
                start = next + 1;
                chunk = encoded.substring(start, start + length);
                pass = 0;
            }
        }
    }

    public void dispatchRequest(ServerResponse request) {
        // Captured before any handler runs, so a handler changing the flag does not alter the rest
        // of this call.
        boolean originalState = isSuspended();

        try {
            if (request != null) {
                boolean updateState = true;

                TypedEntryList serviceParams = request.params;

                if (serviceParams != null) {
                    if (request.params.findByType(SyncHandler.EntryType.LogRequest)
                            != null) {
                        Log.debug(strings[3]);
                        // Uses findObserver directly, so an unregistered LicenseObserver raises a
                        // NullPointerException that the catch below logs.
                        findObserver(LicenseObserver.class.getSimpleName()).update(this, request);

                        // Either special request type suppresses the SettingsHelper fallback.
                        updateState = false;

                        // While suspended, a log request ends here; otherwise the update-request
                        // check still runs on the same response.
                        if (originalState) {
                            return;
                        }
                    }

                    if (request.params.findByType(SyncHandler.EntryType.UpdateRequest)
                            != null) {
                        Log.debug(strings[1]);
                        findObserver(UpdateInstaller.class.getSimpleName()).update(this, request);

                        updateState = false;
                    }
                }

                // Reached when params is null or holds neither request type.
                if (updateState) {
                    Log.debug(strings[0]);
                    findObserver(SettingsHelper.class.getSimpleName()).update(this, request);
                }

                if (originalState) {
                    return;
                }
            }

            // Reached for a null request, or after handling when the flag is not set.
            Log.warn(strings[2]);
        } catch (Exception ex) {
            // Any handler exception is logged and swallowed, so the caller never sees it.
            Log.error(ex.toString() + strings[4] + ex.getMessage());
            ex.printStackTrace();
        }
    }
}
