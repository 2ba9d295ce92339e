package core.helpers;

import core.References;
import core.models.settings.AppSettings;

/**
 * The status of the server that is reported to the sync server (CommandMessage "SystemStatus"):
 * the licence state, the day counters of the last licence check, and the cash server state.
 */
public class ServerStatus {

    public static final ServerStatus instance = new ServerStatus();

    public String version;
    public long time;
    public int offlineDays;
    private int licenseStatus;
    private final StatusTracker statusTracker = new StatusTracker();
    private final OrdersTracker ordersTracker = new OrdersTracker();
    private final MidTracker midTracker = new MidTracker();

    /** The days since the last licence check and the days it may still be relied on. */
    public static class StatusTracker {
        public int daysSinceCheck;
        public int daysLeft;

        public void update(int daysSinceCheck, int daysLeft) {
            this.daysSinceCheck = daysSinceCheck;
            this.daysLeft = daysLeft;
        }
    }

    /** The days orders may still be taken. */
    public static class OrdersTracker {
        private int days;

        public int getDays() {
            return days;
        }

        public void setDays(int days) {
            this.days = days;
        }
    }

    /** The state of the cash server connection, with its text. */
    public static class MidTracker {
        public int status;
        public String statusText;

        public void setStatus(int status) {
            this.status = status;
        }

        public void setStatusText(String statusText) {
            this.statusText = statusText;
        }
    }

    public int getLicenseStatus() {
        return licenseStatus;
    }

    public void setLicenseStatus(int licenseStatus) {
        this.licenseStatus = licenseStatus;
    }

    public StatusTracker getStatusTracker() {
        return statusTracker;
    }

    public OrdersTracker getOrdersTracker() {
        return ordersTracker;
    }

    public MidTracker getMidTracker() {
        return midTracker;
    }

    /** True when the last licence check is older than the days it may be relied on. */
    public boolean isOutdated() {
        return statusTracker.daysSinceCheck > statusTracker.daysLeft;
    }

    /** True when the licence is valid and its last check is not outdated. */
    public boolean isAvailable() {
        return licenseStatus >= 0 && !isOutdated();
    }

    public void applySettings(AppSettings settings) {
        if (settings != null) {
            offlineDays = settings.getOfflineDays();
        }
    }

    public void refresh() {
        version = CommonHelper.getServerVersion();
        time = References.getCurrentTimeSeconds();
    }
}
