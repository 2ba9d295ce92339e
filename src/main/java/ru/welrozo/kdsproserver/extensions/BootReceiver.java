/*
 * Starts MainService after the device finishes booting, unless it is already running. onReceive
 * matches the action against ACTION_BOOT_COMPLETED, counts the boot broadcasts it has seen and
 * calls startServiceDirectly. startServiceByAlarm instead schedules the service through
 * AlarmManager to start now and then every minute.
 */
package ru.welrozo.kdsproserver.extensions;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import ru.welrozo.kdsproserver.MainService;

public class BootReceiver extends BroadcastReceiver {
    /**
     * The field is static, so it counts boot broadcasts only for the life of the current process
     * and restarts at 0 when the process is recreated.
     */
    private static int bootCount = 0;
    private String TAG_BOOT_BROADCAST_RECEIVER = "BOOT_BROADCAST_RECEIVER";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("BootReceiver", "onReceive");
        String action = intent.getAction();
        // A toast is shown for every action received, not only for boot.
        Toast.makeText(context, "BootReceiver onReceive, action is " + action, Toast.LENGTH_LONG).show();
        Log.d(TAG_BOOT_BROADCAST_RECEIVER, action);
        // Upper-cased copies are compared, so the action matches regardless of case; a null action
        // is skipped.
        if (action != null && action.toUpperCase().equals(Intent.ACTION_BOOT_COMPLETED.toUpperCase())) {
            bootCount++;
            Logger.debug(TAG_BOOT_BROADCAST_RECEIVER, "ID: " + bootCount);
            // Checked first so startService is not called again while the service is already
            // running.
            boolean isServiceRun = Extension.isServiceRunning(context, MainService.class);

            if (!isServiceRun) {
                Logger.info(TAG_BOOT_BROADCAST_RECEIVER, "Start Service");
                startServiceDirectly(context);
            } else {
                Logger.info(TAG_BOOT_BROADCAST_RECEIVER, "Service is running");
            }
        }
    }

    private void startServiceDirectly(Context context) {
        Toast.makeText(context, "BootReceiver onReceive start service directly.", Toast.LENGTH_LONG).show();
        Log.d(TAG_BOOT_BROADCAST_RECEIVER, "BootReceiver onReceive start service directly.");
        Intent mainActivityIntent = new Intent(context, MainService.class);
        context.startService(mainActivityIntent);
    }

    private void startServiceByAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, MainService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a repeat call
        // replaces the earlier alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        /* Start now and repeat every minute. */
        long wakeupTime = System.currentTimeMillis();
        Toast.makeText(context, "Start service use repeat alarm. ", Toast.LENGTH_LONG).show();
        Log.d(TAG_BOOT_BROADCAST_RECEIVER, "Start service use repeat alarm. ");
        // RTC_WAKEUP fires at the current wall-clock time and then every 60000 ms (one minute),
        // waking the device if needed.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, wakeupTime, 60000, pendingIntent);
    }
    
}
