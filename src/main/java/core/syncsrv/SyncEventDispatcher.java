/*
 * Turns sync traffic into work for named observers and sync services. handleEvent takes an
 * incoming SyncMessage and either asks SyncManager for data or wraps the message data in a
 * SyncErrorEvent for UpdateInstaller or LicenseObserver. handleRequest takes a SyncErrorEvent,
 * refreshes and saves the sync status time, and hands the event to the observer matching its type,
 * with SettingsHelper as the fallback. Both switches rely on case fall-through, and the suspended
 * flag inherited from EventDispatcher decides whether each case stops or runs on into the next.
 */
package core.syncsrv;

import core.RabbitConnectionManager;
import core.SyncMessage;
import core.helpers.CommonHelper;
import core.helpers.ItemList;
import core.helpers.Log;
import core.helpers.timers.CashSyncService;
import core.interfaces.SyncDocConsumer;
import core.syncsrv.sync2.SyncManager;

public class SyncEventDispatcher extends EventDispatcher {
    private static final String[] strings;
    /**
     * Set once an Activation event has been passed to RabbitConnectionManager; nothing in this
     * class clears it again.
     */
    boolean settingsApplied = false;

    static {
        // decodes the class's string table
        String[] decoded = new String[13];
        String encoded = "";
        int limit = 194;
        char length = '\u001b';
        int index = 0;
        int position = -1;
        outer: while (true) {
            int key = 10;
            int start = position + 1;
            String chunk = encoded.substring(start, start + length);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int count = chars.length;
                for (int k = 0; count > k; k++) {
                    char ch = chars[k];
                    int slot = k % 7;
                    chars[k] = (char) ((slot != 0
                            ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 63 : 73 : 60 : 65 : 104 : 6 : 109) ^ key
                            ^ ch);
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
                    limit = 45;
                    index = nextIndex;
                    next = -1;
                    length = '\u0015';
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
                key = 98;
                start = next + 1;
                chunk = encoded.substring(start, start + length);
                pass = 0;
            }
        }
    }

    public void handleRequest(SyncErrorEvent event) {
        // Captured once at entry; every stop-or-continue decision in the switch tests this value.
        boolean originalState = isSuspended();

        try {
            if (event != null) {
                // Each non-activation event stamps the current time and persists the status before
                // any handling, even when the event then fails isValid.
                if (!event.type.equals(SyncEventType.Activation)) {
                    LicenseSyncState.getSysStatus().stampNow();
                    LicenseSyncState.getSysStatus().save();
                }

                boolean updateState = true;

                // Invalid events skip the switch, keep updateState true and so go to
                // SettingsHelper.
                if (event.isValid()) {
                    switch (event.type) {
                        case Logs:
                            Log.debug(strings[5]);
                            notifyObserver(LicenseObserver.class.getSimpleName(), this, event);

                            // While suspended, a Logs event stops after LicenseObserver; otherwise
                            // it also runs the UpdateRequest and Activation steps below.
                            if (originalState) {
                                updateState = false;
                                break;
                            }
                            // falls through
                        case UpdateRequest:
                            Log.debug(strings[8]);
                            notifyObserver(UpdateInstaller.class.getSimpleName(), this, event);

                            if (originalState) {
                                updateState = false;
                                break;
                            }
                            // falls through
                        case Activation:
                            Log.debug(strings[9]);
                            notifyObserver(RabbitConnectionManager.class.getSimpleName(), this, event);
                            settingsApplied = true;

                            try {
                                // On success the Activation step always stops here; SyncScheduler
                                // is reset only when app settings are loaded.
                                LicenseSyncClient.getInstance().sync((SyncDocConsumer) null);

                                if (CommonHelper.getAppSettings() != null) {
                                    SyncScheduler.reset();
                                }

                                updateState = false;
                                break;
                            } catch (Exception exception) {
                                if (originalState) {
                                    updateState = false;
                                    break;
                                }
                            }
                            // falls through
                        case MidInfo:
                            // The holder is parsed as an ItemList and every item is queued on
                            // CashSyncService; parse or queue failures go to the outer catch.
                            ItemList items = event.holder.parseWithMode(ItemList.class, false);
                            CashSyncService.getInstance().enqueueAll(items);

                            updateState = false;
                            break;
                        // Valid types without a case leave updateState true and so reach
                        // SettingsHelper.
                        default:
                            break;
                    }
                }

                // For example, any invalid event, or a valid one of an unlisted type, is logged
                // with its type name and passed to SettingsHelper.
                if (updateState) {
                    Log.debug(strings[3] + event.type.toString());
                    notifyObserver(SettingsHelper.class.getSimpleName(), this, event);
                }

                if (originalState) {
                    return;
                }
            }

            Log.warn(strings[7]);
        } catch (Exception ex) {
            Log.error(ex.toString() + strings[6] + ex.getMessage());
            ex.printStackTrace();
        }
    }

    public void handleEvent(SyncMessage message) {
        // Unlike handleRequest this tests isActive; with the flag as the EventDispatcher static
        // block leaves it, each case returns right after its own action.
        boolean state = isActive();

        try {
            if (message != null) {
                SyncErrorEvent event;

                // default sits mid-switch, so the cases after it are reached only by their own
                // labels or by fall-through from Update.
                switch (message.requestType) {
                    case ActivationRequest:
                        Log.info(strings[4]);
                        SyncManager.getInstance().sendData(null, null);

                        if (!state) {
                            return;
                        }
                        // falls through
                    case GetMidInfo:
                        SyncManager.getInstance().requestMidInfo();

                        if (!state) {
                            return;
                        }
                        // falls through
                    default:
                        // Reached for unlisted request types, and when active by fall-through from
                        // ActivationRequest and GetMidInfo; with the flag cleared it breaks to the
                        // warning after the switch.
                        Log.warn(strings[10]);

                        if (!state) {
                            return;
                        }
                        break;
                    case GetServerStyles:
                        SyncManager.getInstance().requestStyles();
                        return;
                    case GetServerSettings:
                        SyncManager.getInstance().requestSettings();
                        return;
                    case Update:
                        // Wraps the raw message data in the same event shape handleRequest passes
                        // to UpdateInstaller.
                        event = new SyncErrorEvent();
                        event.type = SyncEventType.UpdateRequest;
                        event.holder = new JsonHolder();
                        event.holder.value = message.data;
                        notifyObserver(UpdateInstaller.class.getSimpleName(), this, event);

                        // When active, an Update continues through Restart, LogRequest,
                        // CheckOnline and GetServerRaw, ending with a styles request.
                        if (!state) {
                            return;
                        }
                        // falls through
                    case Restart:
                        Log.warn(strings[12]);

                        if (!state) {
                            return;
                        }
                        // falls through
                    case LogRequest:
                        // A fresh event is built so that setting the Logs type does not change the
                        // event already delivered for an Update.
                        event = new SyncErrorEvent();
                        event.type = SyncEventType.Logs;
                        event.holder = new JsonHolder();
                        event.holder.value = message.data;
                        notifyObserver(LicenseObserver.class.getSimpleName(), this, event);

                        if (!state) {
                            return;
                        }
                        // falls through
                    case CheckOnline:
                        Log.warn(strings[0]);

                        if (!state) {
                            return;
                        }
                        // falls through
                    case GetServerRaw:
                        Log.warn(strings[1]);

                        if (!state) {
                            return;
                        }

                        // Only reached while the flag is cleared, after each warning above has
                        // been logged.
                        SyncManager.getInstance().requestStyles();
                        return;
                }
            }

            // Reached for a null message or after the default case breaks.
            Log.warn(strings[11]);
        } catch (Exception ex) {
            Log.error(ex.toString() + strings[2] + ex.getMessage());
            ex.printStackTrace();
        }
    }
}
