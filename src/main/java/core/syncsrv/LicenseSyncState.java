/*
 * Holds one shared instance, reached through static getters, with the sync timestamp, a single
 * licence entry and a list of licence entries. checkLicense picks the entry to judge, which is the
 * list's best when the list is non-empty. It turns hours since the last check and hours until
 * expiry into days, pushes them to the ServerStatus trackers, and decides from the licence status
 * and the orders tracker whether work may go on. getDays2 and resetState read and clear the same
 * state.
 */
package core.syncsrv;

import com.google.gson.annotations.SerializedName;

import core.References;
import core.helpers.CommonHelper;
import core.helpers.Log;
import core.helpers.ServerStatus;

import org.joda.time.Days;

public class LicenseSyncState
{
    private static String[] errorMessages;

    private final static LicenseSyncState instance;
    static
    {
        if(LicenseSyncState.getErrorMessages()!=null) setErrorMessages(new String[5]);
        // Each char is XORed, by position modulo 7, with one of seven values and with 0x5d; the
        // result becomes the log prefix used in checkLicense.
        char[] c=("").toCharArray();
    for (int j = 0,len = c.length; len > j; j++) { final char ch = c[j];switch (j % 7) {
        case 0:
            c[j] = (char) (ch ^ 96 ^ 0x5d);
            break;
        case 1:
            c[j] = (char) (ch ^ 116 ^ 0x5d);
            break;
        case 2:
            c[j] = (char) (ch ^ 61 ^ 0x5d);
            break;
        case 3:
            c[j] = (char) (ch ^ 19 ^ 0x5d);
            break;
        case 4:
            c[j] = (char) (ch ^ 41 ^ 0x5d);
            break;
        case 5:
            c[j] = (char) (ch ^ 3 ^ 0x5d);
            break;
        case 6:
            c[j] = (char) (ch ^ 29 ^ 0x5d);
            break;
    }
    }
    logPrefix = new String(c).intern();

        instance = new LicenseSyncState();
    }

    /**
     * Uses the single entry's failedChecks unless the list has entries, in which case the list's
     * cached total is returned. That total is only as current as the last load, save or
     * recalcTotal.
     */
    public static int getDays2()
    {
        var days = LicenseSyncState.getLicStatus().failedChecks;

        if (LicenseSyncState.getLicStatuses().size() > 0)
        {
            days = LicenseSyncState.getLicStatuses().getTotalDays();
        }

        return days;
    }

    public static boolean checkLicense()
    {
        var status=getLicStatus();

        try
        {
            if (LicenseSyncState.getLicStatuses().size() != 0)
            {
                status = LicenseSyncState.getLicStatuses().getBest();
            }

            // A failing licence is recorded only while the status is not already negative. Once it
            // is -1, later calls skip this step and go on to the day figures.
            if (ServerStatus.instance.getLicenseStatus() >= 0 && !status.check())
            {
                ServerStatus.instance.setLicenseStatus(-1);
                return false;
            }

            // The sentinel is never read, because it is replaced whenever the timestamp exists and
            // the override below also requires the timestamp.
            int sysHours = Integer.MIN_VALUE;
            if (LicenseSyncState.getSysStatus().getTimestamp( )!= null)
                sysHours = Days.daysBetween(LicenseSyncState.getSysStatus().getTimestamp(),
                        References.getCurrentDateTime()).getDays() * 24;

            int licHours = status.hoursSinceCheck();

            int minHours = 0;

            if(CommonHelper.getAppSettings() != null)
                minHours = CommonHelper.getAppSettings().getOfflineDays() * 24;

            int expHours = status.daysUntilExpiry() * 24;
            var result=new int[] { 0, 0 };
            result[0] = licHours;

            result[1] = expHours;

            // When the sync timestamp's date is later than the last check's date, the days since
            // the sync stamp and the configured offline days are used instead of the licence's own
            // figures.
            if (status.checkedAt != null &&
                    LicenseSyncState.getSysStatus().getTimestamp() != null &&
                    LicenseSyncState.getSysStatus().getTimestamp().toLocalDate().isAfter(status.checkedAt.toLocalDate())) {
                result[0] = sysHours;
                result[1] = minHours;
            }

            // Integer division truncates toward zero, so 50 hours gives 2 days and -30 hours gives
            // -1.
            result[0] = result[0] / 24;
            result[1] = result[1] / 24;

            ServerStatus.instance.getStatusTracker().update(result[0], result[1]);
            ServerStatus.instance.getOrdersTracker().setDays(result[0]);
        } catch (Exception e)
        {
            // After an exception the trackers keep their earlier values, and the decision below
            // uses those.
            Log.error(logPrefix+ e.getMessage());
        }


        // Denies when the status is negative or the orders tracker holds zero days. Any other day
        // count, including a negative one, passes.
        if (ServerStatus.instance.getLicenseStatus() < 0 || ServerStatus.instance.getOrdersTracker().getDays() == 0)
        {
            return false;
        }

        return true;
    }

    public static SyncStamp getSysStatus(){
        return instance.sysStatus;
    }
    /**
     * The list's totalDays is not recomputed here, but getDays2 ignores it once the list is empty.
     */
    public static void resetState()
    {
        getSysStatus().reset();
        getLicStatus().markNotFound();
        getLicStatuses().clear();
    }
    public static LicenseStatusList getLicStatuses(){
        return instance.licStatuses;
    }
    public static License getLicStatus(){
        return instance.licStatus;
    }
    @SerializedName("sysStatus")
    private final SyncStamp sysStatus;
    @SerializedName("licStatus")
    private final License licStatus;
    @SerializedName("licStatuses")
    private final LicenseStatusList licStatuses;
    private static final String logPrefix;

    public static void setErrorMessages(String[] errorMessages) {
        LicenseSyncState.errorMessages = errorMessages;
    }

    public static String[] getErrorMessages() {
        return errorMessages;
    }

    public LicenseSyncState(){
        sysStatus=new SyncStamp();
        licStatus = new License();
        licStatuses = new LicenseStatusList();


    }
}
