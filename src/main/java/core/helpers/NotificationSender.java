/*
 * Routes results from three channels. Each on*Result handler first passes the response to that
 * channel's public listener. Then, unless muted, it calls resultListener with the response in the
 * channel's slot: mail first, RK second, SMS third. The constructor creates the operation types,
 * command sender and SMS sender only for the sections present in the app settings, leaving the
 * others null. The mail handler also writes log lines, chosen by whether the response carries an
 * error.
 */
package core.helpers;

import core.syncsrv.sync2.SyncResponse;

public class NotificationSender {
    private static final String[] logMessages;
    public core.interfaces.SyncConsumer rkListener;
    public core.interfaces.SyncConsumer smsListener;
    public core.interfaces.SyncConsumer mailListener;
    /**
     * The argument position tells the receiver the channel, and the other two arguments are null.
     */
    private core.interfaces.TripleConsumer resultListener;
    /**
     * Silences only resultListener. The per-channel listeners are still called.
     */
    private boolean muted = false;
    private CommandSender commandSender;
    private OperationTypes operations;
    private SmsSender smsSender;

    // Decodes the log message prefixes.
    static {
        String[] strArr = new String[2];
        char length = 0x11;
        int end = -1;
        int index = 0;
        while (true) {
            int start = end + 1;
            end = length + start;
            char[] chars = "".substring(start, end).toCharArray();
            int count = chars.length;
            int pos = 0;
            while (count > pos) {
                char ch = chars[pos];
                char mask;
                switch (pos % 7) {
                    case 0: 
                        mask = 8;
                        break;
                    case 1: 
                        mask = 'I';
                        break;
                    case 2: 
                        mask = 31;
                        break;
                    case 3: 
                        mask = 11;
                        break;
                    case 4: 
                        mask = 25;
                        break;
                    case 5: 
                        mask = 127;
                        break;
                    default: 
                        mask = '[';
                }
                chars[pos] = ((char)(ch ^ (mask ^ 60)));
                ++pos;
            }
            int next = index + 1;
            strArr[index] = new String(chars).intern();
            if (end >= 35) {
                logMessages = strArr;
                break;
            }
            length = "".charAt(end);
            index = next;
        }
    }

    /**
     * When Kind.getNames() returns null, logging is skipped if a mail listener was called, and
     * otherwise stops after the error line. When it returns non-null, an error response is logged
     * as both error and info, and any other response only as info.
     */
    private void onMailResult(SyncResponse response) {
        String[] names = OperationTypes.Kind.getNames();
        report:
        {
            if (this.mailListener != null) {
                this.mailListener.accept(response);
                if (names == null) {
                    break report;
                }
            }
            if (response.hasError()) {
                Log.error(NotificationSender.logMessages[0] + response.error);
                if (names == null) {
                    break report;
                }
            }
            Log.info(NotificationSender.logMessages[1] + response.body);
        }
        // The labelled block always falls through to here, so muting never skips the mail listener
        // or the logging.
        if (this.muted)
            return;
        if (this.resultListener == null)
            return;
        this.resultListener.accept(response, null, null);
    }

    private void onSmsResult(SyncResponse response) {
        if (this.smsListener != null) {
            this.smsListener.accept(response);
        }
        if ((this.muted) || (this.resultListener == null)) {
            return;
        }
        else {
            this.resultListener.accept(null, null, response);
        }
    }

    /**
     * Each field stays null unless its settings section exists. operations needs
     * senders.operations, commandSender needs senders.commands and smsSender needs senders.sms.
     * The public listeners are left for callers to assign.
     */
    public NotificationSender() {
        super();
        if (CommonHelper.getAppSettings() != null) {
            if (CommonHelper.getAppSettings().senders != null) {
                if (!(CommonHelper.getAppSettings().senders.operations == null)) {
                    this.operations = new OperationTypes();
                }
            }
            if ((CommonHelper.getAppSettings().senders != null) && (CommonHelper.getAppSettings().senders.commands != null)) {
                this.commandSender = new CommandSender<>();
            }
            if ((CommonHelper.getAppSettings().senders != null) && (CommonHelper.getAppSettings().senders.sms != null)) {
                this.smsSender = new SmsSender<>();
            }
        }
        return;
    }

    private void onRkResult(SyncResponse response) {
        if (this.rkListener != null) {
            this.rkListener.accept(response);
        }
        if ((this.muted) || (this.resultListener == null)) {
            return;
        }
        this.resultListener.accept(null, response, null);
    }
}
