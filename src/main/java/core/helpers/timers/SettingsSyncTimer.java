package core.helpers.timers;

import core.syncsrv.sync2.SyncManager;

/**
 * Asks the sync server for the settings once things have been quiet for a while: each restart puts
 * the request off by a full interval, and the timer stops after it has asked.
 */
public class SettingsSyncTimer {

    private static final int intervalSeconds = 60;
    private static SettingsSyncTimer instance;

    private final TimerHelper timer;

    private SettingsSyncTimer() {
        timer = new TimerHelper(intervalSeconds, this::onTimer);
        timer.setTimerTAG(SettingsSyncTimer.class.getSimpleName());
    }

    public static synchronized SettingsSyncTimer getInstance() {
        if (instance == null) {
            instance = new SettingsSyncTimer();
        }
        return instance;
    }

    public void restart() {
        timer.restart();
    }

    private void onTimer() {
        timer.stop();
        SyncManager.getInstance().requestSettings();
    }
}
