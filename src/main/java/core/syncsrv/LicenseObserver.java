/*
 * Reacts to sync error events by logging any error, checking that backup upload is enabled, and
 * then sending the backup files for a date range. The date range comes from the event's JSON
 * holder, and the matching files are zipped, encoded to Base64 and handed to the sync client.
 * Every message text comes from a table that the static block builds once and that update reads by
 * index. Whether processing goes on after a logged error or a disabled setting depends on
 * EventDispatcher.isActive(), which is read once at the start of update.
 */
package core.syncsrv;

import core.api.messages.IncomeMessage;
import core.helpers.BackupArchiver;
import core.helpers.CommonHelper;
import core.helpers.Log;
import core.helpers.timers.CashSyncService;
import core.models.settings.AppSettings;

import java.util.Observable;
import java.util.Observer;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

public class LicenseObserver implements Observer
{
    /**
     * Thirteen entries filled by the static block below; update picks its texts from here by fixed
     * index.
     */
    private static final String[] messages;
    static
    {
        final String[] v = new String[13];
        // two packed blocks; in each, the length of a chunk is stored right after the previous chunk
        final String[] packed = { "", "" };
        final int[] packedLengths = { 221, 13 };
        final int[] firstChunkLengths = { 28, 8 };
        final int[] blockKeys = { 122, 104 };
        var idx = 0;
        // Each block is cut into chunks. The first chunk has the block's listed first length, and
        // the character right after each chunk gives the length of the next. With a first length
        // of 28, the first chunk spans positions 0 to 27, the char at 28 holds the next length,
        // and the next chunk starts at 29.
        for (int block = 0; block < packed.length; block++) {
            final String s = packed[block];
            int len = firstChunkLengths[block];
            int end = -1;
            while (true) {
                int start = end + 1;
                end = start + len;
                char[] c = s.substring(start, end).toCharArray();
                for (int j = 0, n = c.length; n > j; j++) {
                    final char ch = c[j];
                    // Each char is XORed with one of seven values chosen by its position modulo 7,
                    // and with the block's key. XOR applied twice with the same value gives back
                    // the input.
                    switch (j % 7) {
                        case 0: c[j] = (char) (ch ^ 41 ^ blockKeys[block]); break;
                        case 1: c[j] = (char) (ch ^ 67 ^ blockKeys[block]); break;
                        case 2: c[j] = (char) (ch ^ 81 ^ blockKeys[block]); break;
                        case 3: c[j] = (char) (ch ^ 69 ^ blockKeys[block]); break;
                        case 4: c[j] = (char) (ch ^ 124 ^ blockKeys[block]); break;
                        case 5: c[j] = (char) (ch ^ 120 ^ blockKeys[block]); break;
                        case 6: c[j] = (char) (ch ^ 34 ^ blockKeys[block]); break;
                    }
                }
                v[idx++] = new String(c).intern();
                // Stops once a chunk ends at or past the block's listed total length, so each
                // block yields as many entries as it has chunks.
                if (end >= packedLengths[block]) break;
                len = s.charAt(end);
            }
        }
        messages=v;
    }

    @Override
    public void update(Observable observable, Object o) {
        AppSettings settings;
        // Read once here, so a change during this call does not alter the early-return choices
        // below.
        final var sync=EventDispatcher.isActive();
        SyncErrorEvent eventArgs = (SyncErrorEvent)o;
        // Events rejected by SyncErrorEvent.shouldHandle are ignored with no logging at all.
        if (!SyncErrorEvent.shouldHandle(eventArgs))
            return;

        if (eventArgs.error != null) {
            Log.error(String.format(messages[10], eventArgs.error.getType().toString(), eventArgs.error.code));
            CashSyncService.getInstance().logWarning(String.format(messages[9], eventArgs.error.getType().toString(), eventArgs.error.code), IncomeMessage.WarningType.warning);
            // Without an active dispatcher, an error event ends here and no upload is attempted.
            if(!sync) return;
        }

        // A missing settings object is treated the same as backup upload being switched off.
        if ((settings = CommonHelper.getAppSettings()) == null || !settings.backupUploadEnabled) {
            Log.warn(messages[1]);
            CashSyncService.getInstance().logWarning(messages[5], IncomeMessage.WarningType.warning);
            if(!sync) return;
        }

        try {
            JsonHolder meta = eventArgs.holder;
            // With no holder there is no date range, so nothing is archived or sent.
            if (meta == null) return;
            String dateFrom = meta.getStringValue(messages[12]);
            String dateTo = meta.getStringValue(messages[6]);
            Log.debug(messages[7] + dateFrom + messages[2] + dateTo);
            // Both dates are parsed with patterns from the table. A date that does not match
            // throws, and the catch below reports it.
            final var archive=BackupArchiver
                    .zipToBase64(messages[3],BackupArchiver.
                    findBackupFiles(LocalDate
                    .parse(dateFrom, DateTimeFormat.forPattern(messages[8])),LocalDate
                    .parse(dateTo, DateTimeFormat.forPattern(messages[4]))));


            // The warning logged after this call neither waits for nor depends on the callback's
            // result.
            CommonHelper.syncClient.sendLogs(archive,(result) -> {
                // The dispatcher state is read again when the callback runs, since it may differ
                // from the state seen at the start.
                boolean sync2=EventDispatcher.isActive();
                if (result.hasError()) {
                    Log.warn(result.error);
                    if(!sync2) return;
                }

                Log.debug(messages[0]);
            } );

            CashSyncService.getInstance().logWarning(
                    messages[11], IncomeMessage.WarningType.error);



        } catch (Exception exc) {
            // Any failure in reading the dates, archiving or sending is logged and also reported
            // as an error-level warning.
            Log.error(exc.getMessage());
            CashSyncService.getInstance().logWarning(exc.getMessage(), IncomeMessage.WarningType.error);
        }
    }
}
