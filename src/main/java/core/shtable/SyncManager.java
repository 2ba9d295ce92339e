/*
 * Runs a periodic sync from a remote data service into the local database through one shared
 * instance and its timer. getInstance creates the instance and starts the timer, and each tick
 * calls runSync. runSync does nothing until configure has stored settings with a non-empty code.
 * It then gathers component rows per department, removes repeats, matches them to goods-tree rows,
 * and updates components. Afterwards it attaches per-item summaries and details to the goods rows
 * and saves them. configure applies the settings' interval and starts, restarts or stops the
 * timer.
 */
package core.shtable;

import core.DbManager;
import core.helpers.Log;
import core.helpers.timers.TimerHelper;
import core.models.settings.SettingsKey;
import core.utils.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.function.Predicate;

public final class SyncManager {
    /**
     * Created on the first getInstance call; nothing here guards concurrent first calls.
     */
    private static SyncManager instance = null;

    private TimerHelper timer;
    /**
     * Initial interval given to the timer in the constructor; configure later replaces it with
     * settings.sortOrder.
     */
    final int periodSeconds = 2;
    /**
     * Field initializers run before the constructor body, so this handler already exists when the
     * constructor passes it to TimerHelper.
     */
    TimerHelper.OnTimer tickHandler = new TimerHelper.OnTimer() {
        private static final String label;

        static {
            int[] mask = {86, 63, 69, 120, 2, 24, 107};
            char[] chars = "".toCharArray();
            for (int i = 0; i < chars.length; i++)
                chars[i] = (char) (chars[i] ^ (0x2d ^ mask[i % 7]));
            label = new String(chars).intern();
        }

        @Override
        public void onTimer() {
            runSync();
            Log.debug(label);
        }
    };

    private SettingsKey settings;

    /**
     * Stages run in a fixed order: components must get their dbId from the goods rows before they
     * are updated, and goods rows must get stats before they are saved.
     */
    private void runSync() {
        int[] flags = SHEnums.SHQuery.getFlags();
        // Without settings or with an empty code the tick does nothing.
        if (this.settings != null && !StringUtils.isNullOrEmpty(this.settings.code)) {
             Log.debug(messages[7]);
            try {
                ShDataService service = new ShDataService(this.settings);
                ResultList<RefRow> departments = service.getDepartments();
                ResultList<PageRow> comps = new ResultList<>();
                for (RefRow department : departments) {
                    ResultList<PageRow> group = service.getCompList(department.refId)
                            .filter((PageRow x) -> !StringUtils.isNullOrEmpty(x.name));
                    comps.addAll(group);
                    if (flags == null)
                        break;
                }

                // The goods tree is fetched even when no components were found, because the goods
                // rows are still enriched and saved.
                ResultList<Result> rows = service.getGoodsTree();

                if (comps.size() > 0) {
                    // Keeps the first row for each quantity value; for quantities 5, 7 and 5 only
                    // the first 5 and the 7 survive.
                    HashMap<Integer, PageRow> maps = new HashMap<>();
                    // remove duplicities
                    comps = comps.filter(new Predicate<PageRow>() {
                        @Override
                        public boolean test(PageRow pageRow) {
                            if (!maps.containsKey(pageRow.quantity)) {
                                maps.put(pageRow.quantity, pageRow);
                                return true;
                            } else
                                return false;
                        }
                    });
                    comps.forEach((PageRow pageRow2) -> {
                        // Stopping the timer mid-sync makes each remaining element return at once,
                        // so later stages skip their work without throwing.
                        if (!getInstance().timer.isActive())
                            return;
                        // A match on key against quantity is preferred; otherwise sequence is
                        // matched against groupId, and only rows with a positive count qualify, so
                        // that count becomes the component's dbId.
                        Result target = rows.findFirst((Result aa) -> aa.key == pageRow2.quantity && aa.count > 0);
                        if (target == null)
                            target = rows.findFirst((Result aa) -> aa.sequence == pageRow2.groupId && aa.count > 0);
                        if (target != null)
                            pageRow2.dbId = (int) target.count;
                        // A failed header request is ignored, so that component keeps its current
                        // name and resolvedName stays null.
                        try {
                            ResultList<RowInfo> info = service.getCompHeaders(pageRow2.groupId);
                            if (info.size() > 0) {
                                pageRow2.resolvedName = info.get(0).summary;
                                if (StringUtils.isNullOrEmpty(pageRow2.name))
                                    pageRow2.name = info.get(0).label;
                            }
                        } catch (Exception ex) {
                        }
                    });
                }

                comps.forEach((PageRow comp) -> {
                    if (!getInstance().timer.isActive())
                        return;
                    // Components that found no goods row keep dbId 0 and are not written.
                    if (comp.dbId > 0) {
                        // update
                        DbManager.dbManager.updateComponent(comp.dbId, comp.name, comp.resolvedName);
                    }
                });

                Log.debug(messages[3]);
                int length = rows.size();
                Log.debug(messages[6] + length);
                // A one-element-per-counter array is used because lambdas cannot reassign local
                // ints: slot 0 counts processed rows and slot 1 holds the next percent threshold
                // to log.
                int[] helpers = { 0, 0 };
                rows.forEach((Result row) -> {
                    if (!getInstance().timer.isActive())
                        return;
                    // stats is attached only when the service returns at least one summary, and
                    // details are attached only to that first summary.
                    ResultList<Summary> totals = service.getGoodsItemComps(row.key);
                    if (totals.size() > 0) {
                        row.stats = totals.get(0);
                        ResultList<Measure> details = service.getCompDetail(row.key);
                        if (details.size() > 0)
                            row.stats.items = details;
                    }
                    // Progress uses the count before this row, so with 20 rows it logs 0% at the
                    // first row and 10% at the third, and 100% is never logged.
                    double progress = helpers[0] * 100.0 / length;
                    int progress2decimals = (int) progress;
                    if (progress2decimals % 10 == 0)
                        if (progress >= helpers[1]) {
                            Log.debug(String.format(Locale.getDefault(), messages[0], progress2decimals));
                            helpers[1] += 10;
                        }
                    helpers[0] += 1;
                });

                rows.forEach((Result row) -> {
                    if (!getInstance().timer.isActive())
                        return;
                    // Rows without a positive count or without a summary are not saved.
                    if (row.count > 0 && row.stats != null) {
                        DbManager.dbManager.saveResult(row);
                    }
                });
                Log.debug(messages[4]);
                Log.debug(messages[5]);
            } catch (Exception ex) {
                // On an Exception the final log line is skipped; an Error is logged and then
                // rethrown to the timer's caller.
                ex.printStackTrace();
                Log.debug(messages[2]);
                return;
            } catch (Error err) {
                Log.debug(messages[2]);
                throw err;
            }
            Log.debug(messages[1]);
        }
    }

    /**
     * Null or inactive settings, or a sortOrder of zero or less, stop the timer.
     */
    public static void configure(final SettingsKey settings) {
        int[] flags = SHEnums.SHQuery.getFlags();
        if (settings != null) {
            if (settings.active && settings.sortOrder > 0) {
                getInstance().settings = settings;
                // setup timer
                boolean changed = getInstance().timer.getInterval() != settings.sortOrder;
                // sortOrder is used as the timer interval; changed records whether it differs from
                // the previous one, so a restart happens only on an actual change.
                getInstance().timer.setInterval(settings.sortOrder);
                if (!getInstance().timer.isActive()) {
                    getInstance().timer.start();
                    if (changed && flags == null)
                        getInstance().timer.restart();
                } else if (changed)
                    getInstance().timer.restart();
                if (flags != null)
                    return;
            }
        }
        getInstance().timer.stop();
    }

    public void stopTimer() {
        this.timer.stop();
        Log.debug(messages[8]);
    }

    /**
     * The first call also starts the timer, so ticks begin before configure runs, and until then
     * runSync does nothing.
     */
    public static SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
            instance.timer.start();
        }
        return instance;
    }

    /**
     * The constructor does not start the timer, so instances made directly, outside getInstance,
     * stay idle.
     */
    public SyncManager() {
        this.timer = new TimerHelper(periodSeconds, tickHandler);
        this.timer.setTimerTAG(messages[9]);
    }

    static {
        // Ten messages are unpacked from two blobs into consecutive slots; the second call starts
        // at the index the first returned.
        int[] mask = {19, 48, 81, 1, 86, 50, 108};
        String[] values = new String[10];
        int next = unpack(values, 0, "", 199, 25, mask, 13);
        unpack(values, next, "", 43, 20, mask, 8);
        messages = values;
    }

    // Fills values from a blob of length-prefixed encoded segments, returning the next free index
    private static int unpack(String[] values, int index, String blob, int blobLength, int firstLength, int[] mask, int key) {
        int position = -1;
        int length = firstLength;
        while (true) {
            int start = position + 1;
            char[] chars = blob.substring(start, start + length).toCharArray();
            for (int i = 0; i < chars.length; i++)
                chars[i] = (char) (mask[i % 7] ^ key ^ chars[i]);
            values[index++] = new String(chars).intern();
            position = start + length;
            if (position >= blobLength)
                return index;
            // As in Summary, the character after each segment gives the next segment's length and
            // is skipped.
            length = blob.charAt(position);
        }
    }

    private final static String[] messages;

}
