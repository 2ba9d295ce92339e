/*
 * Runs the server Core inside an Android service and keeps it in the foreground with an ongoing
 * notification that offers Stop and Quit actions. onStartCommand replaces any running Core, posts
 * the notification and reports "STARTED" over a local broadcast to MainActivity. Stop requests
 * come from the activity as a "FULLCLOSE" broadcast handled by serviceStop. onDestroy stops the
 * Core, reports "STARTED" false, and depending on fullStop and whether an activity is registered,
 * either asks the activity to close or ends the process. Extension.mainService points at the live
 * instance from onCreate until onDestroy.
 */
package ru.welrozo.kdsproserver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.StrictMode;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.app.NotificationCompat.MediaStyle;

import core.Core;
import core.helpers.CommonHelper;
import core.helpers.Log;

import java.io.File;

import net.danlew.android.joda.JodaTimeAndroid;

import ru.welrozo.kdsproserver.extensions.AlarmReceiver;
import ru.welrozo.kdsproserver.extensions.Extension;
import ru.welrozo.kdsproserver.extensions.ServiceHandler;

public class MainService extends Service {

    private Thread.UncaughtExceptionHandler defaultUEH = Extension.InitUnhandledException();
    /**
     * The Core started by the latest start command; stopCore sets it to null after asking it to
     * stop.
     */
    private Core core;
    private String LOG_TAG = "MainService";
    NotificationManagerCompat nm = null;
    private Context instance = null;
    private Boolean isStopped = true;
    /**
     * Set by serviceStop; true means the activity should close too once the service is destroyed.
     */
    private Boolean fullStop = false;
    private HandlerThread mHandlerThread = null;
    private ServiceHandler mServiceHandler = null;
    private LocalBroadcastManager mLocalBroadcastManager = null;
    private AlarmReceiver alarmReceiver;
    /**
     * The latest start id. stopSelf(startId) stops the service only if no newer start command has
     * arrived since.
     */
    private int startId = 0;

    @Override
    public IBinder onBind(Intent intent) {
        Log.info("Service onBind");
        return null;
    }

    @Override
    public void onCreate() {
        // Registered first so a "FULLCLOSE" request can reach the service right away.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                activityReceiver,
                new IntentFilter(Extension.mainActivityReceiverName())
        );
        // From API 26, manifest receivers no longer get most implicit broadcasts, so a receiver
        // for the notification's STOP_ACTION and QUIT_ACTION is registered at runtime.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            alarmReceiver = new AlarmReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("STOP_ACTION");
            filter.addAction("QUIT_ACTION");
            registerReceiver(alarmReceiver, filter);
        }
        instance = this;
        Extension.mainService = this;
        mLocalBroadcastManager = LocalBroadcastManager.
                getInstance(this);
        Log.debug("Service Create");

        Extension.InitPaths();
        // mkdir creates only the last folder level, so the parent of DataPath must already exist.
        File folder = new File(CommonHelper.DataPath);
        if (!folder.exists()) {
            folder.mkdir();
        }
    }

    @Override
    public void onDestroy() {
        // The notification is cleared and the Core stopped first. "STARTED" false then lets the
        // activity re-enable Start.
        Log.debug("Service Stopped");
        Extension.clearNotification(this.instance);
        stopCore();
        if (mHandlerThread != null) mHandlerThread.interrupt();
        Log.info("Service Destroy");
        sendBroadcast("STARTED", false);
        // Cleared before "CLOSEAPP" is sent, so the activity's onDestroy finds no service and ends
        // the process.
        Extension.mainService = null;
        this.isStopped = true;
        Log.debug("alarmReceiver == null - " + String.valueOf(this.alarmReceiver == null));
        // With a full stop and a live activity, the activity is told to close itself. The &
        // evaluates both sides.
        if (this.fullStop & Extension.mainActivity != null){
            Log.debug("Send Close App");
            sendBroadcast("CLOSEAPP", false);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(activityReceiver);
            if (this.alarmReceiver != null)
                LocalBroadcastManager.getInstance(this).unregisterReceiver(alarmReceiver);
            this.alarmReceiver = null;
        } else {
            Log.debug("mainActivity == null - " + String.valueOf(Extension.mainActivity == null));
            // Without an activity to close, the receivers are dropped and the process ends here.
            if (Extension.mainActivity == null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(activityReceiver);
                if (this.alarmReceiver != null)
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(alarmReceiver);
                this.alarmReceiver = null;
                System.exit(1);
            }
            LocalBroadcastManager.getInstance(this).unregisterReceiver(activityReceiver);
            if (this.alarmReceiver != null)
                LocalBroadcastManager.getInstance(this).unregisterReceiver(alarmReceiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.debug("Service Started");
        this.startId = startId;

        // Stops any earlier Core, so a repeated start command never leaves two running.
        stopCore();
        Context context = this;

        JodaTimeAndroid.init(context);

        // Posted before the Core starts, because after startForegroundService the service must
        // call startForeground promptly.
        createNotification();

        // A failed startCore has already called stopSelf. NOT_STICKY keeps the system from
        // recreating the service.
        if (!startCore()) {
            nm.cancel(Extension.NOTIFY_ID);
            return Service.START_NOT_STICKY;
        }

        isStopped = false;

        Extension.serviceIntent = intent;
        // STICKY lets the system recreate the service after it is killed. The intent is kept in
        // Extension for later use.
        return Service.START_STICKY;
    }

    private void createNotification(){
        Log.debug("Create notification");

        // Shows the first entry of CurIP, cast to String, as the notification text.
        String ip = "Current IP: " + (String) Extension.CurIP().get(0);

        // Quit and Stop both use request code 0 but differ in action, so they remain separate
        // PendingIntents.
        Intent quitIntent = new Intent();
        quitIntent.setAction("QUIT_ACTION");
        PendingIntent quitPendingIntent =
                PendingIntent.getBroadcast(instance, 0, quitIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        Intent stopIntent = new Intent();
        stopIntent.setAction("STOP_ACTION");
        PendingIntent stopPendingIntent =
                PendingIntent.getBroadcast(instance, 0, stopIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // Tapping the notification reopens the app's launcher activity.
        Intent notificationIntent =  instance.getPackageManager()
                .getLaunchIntentForPackage(instance.getPackageName());

        PendingIntent contentIntent = PendingIntent.getActivity(instance, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap picture = BitmapFactory.decodeResource(getResources(), R.drawable.display, options);

        nm = NotificationManagerCompat.from(instance);

        // Notification channels exist only from API 26, and the builder below posts to this
        // channel id.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    Extension.CHANNEL_ID,
                    "ru.welrozo.kdsproserver",
                    NotificationManager.IMPORTANCE_HIGH
            );
            nm.createNotificationChannel(channel);
        }

        NotificationCompat.Builder nb = new NotificationCompat.Builder(this, Extension.CHANNEL_ID)
            .setSmallIcon(R.drawable.display)
            .setLargeIcon(picture)
            .setOngoing(true)
            .setAutoCancel(false)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setCategory(Notification.CATEGORY_SERVICE)
            .setContentIntent(contentIntent) // указывает само намерение и его данные, что позволяет получить PendingIntent
            .setContentTitle("KDS 2 Server")
            .setContentText(ip)
            .addAction(android.R.drawable.ic_delete, getString(R.string.stop),
                    stopPendingIntent)
            .addAction(
                    android.R.drawable.ic_lock_power_off,
                    getString(R.string.quit),
                    quitPendingIntent);

        // getColor with a theme argument exists from API 23; older devices use the one-argument
        // form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            nb.setColor(getResources().getColor(R.color.colorPrimaryDark, null));
        } else {
            nb.setColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // The compact view shows action 0, the Stop button.
        nb.setStyle(new MediaStyle().setShowActionsInCompactView(0));
        Notification n = nb.build();

        // From API 26 the notification makes the service foreground under id 1. Earlier versions
        // only post it under NOTIFY_ID.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, n);
        } else {
            nm.notify(Extension.NOTIFY_ID, n);
        }
    }

    private BroadcastReceiver activityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The boolean value of "FULLCLOSE" selects a full stop (true) or a service-only stop
            // (false).
            if (intent.getExtras().get("FULLCLOSE") != null){
                Boolean b = intent.getBooleanExtra("FULLCLOSE", false);
                serviceStop(b);
            }
        }
    };

    /**
     * For a service-only stop, the activity disables both buttons until onDestroy reports
     * "STARTED" false. stopForeground(true) also removes the notification.
     */
    public void serviceStop(Boolean b){
        this.isStopped = true;
        this.fullStop = b;
        if(!b) {
            sendBroadcast("DISABLEBTN", true);
        }
        stopForeground(true);
        stopSelf(this.startId);
    }


    public boolean startCore() {
        try {
            // Lifts StrictMode limits on the calling thread, so disk or network work done there is
            // not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            core = new Core();
            // An already interrupted Core is not started, but "STARTED" true is still sent. Any
            // exception stops the service and returns false.
            if (!core.isInterrupted()) {
                core.start();
            }
            sendBroadcast("STARTED", true);
        } catch (Exception ex) {
            Log.error(ex.toString());
            ex.printStackTrace();
            stopSelf(this.startId);
            return false;
        }

        return true;
    }

    public void stopCore() {
        // An interrupted Core is not asked to stop, and its reference is kept.
        if (core != null && !core.isInterrupted()) {
            core.tryToStop();
            core = null;
        }
    }

    private void sendBroadcast(String extraName, boolean value) {
        // Wraps one boolean extra in an intent on the action that MainActivity's serviceReceiver
        // listens for.
        mLocalBroadcastManager.sendBroadcast(
                new  Intent(Extension.mainServiceReceiverName())
                        .putExtra(extraName, value)
        );
    }
}
