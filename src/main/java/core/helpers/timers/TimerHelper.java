package core.helpers.timers;

import core.helpers.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Calls its handler every interval seconds, on its own thread, while it is active.
 */
public class TimerHelper {

    public interface OnTimer {
        void onTimer();
    }

    private final OnTimer handler;
    private int interval;
    private String timerTAG = TimerHelper.class.getSimpleName();
    private ScheduledExecutorService executor;
    private ScheduledFuture<?> task;

    public TimerHelper(int seconds, OnTimer handler) {
        this.interval = seconds;
        this.handler = handler;
    }

    public void setTimerTAG(String timerTAG) {
        this.timerTAG = timerTAG;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public synchronized boolean isActive() {
        return task != null && !task.isCancelled();
    }

    /** Starts the ticks; the first one comes after one interval. Does nothing when already active. */
    public synchronized void start() {
        if (isActive()) {
            return;
        }
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, timerTAG);
                thread.setDaemon(true);
                return thread;
            });
        }
        task = executor.scheduleWithFixedDelay(this::tick, interval, interval, TimeUnit.SECONDS);
    }

    public synchronized void stop() {
        if (task != null) {
            task.cancel(false);
            task = null;
        }
    }

    /** Stops and starts again, so the next tick comes one full interval from now. */
    public synchronized void restart() {
        stop();
        start();
    }

    private void tick() {
        try {
            handler.onTimer();
        } catch (Exception e) {
            Log.error(timerTAG + ": " + e.getMessage(), e);
        }
    }
}
