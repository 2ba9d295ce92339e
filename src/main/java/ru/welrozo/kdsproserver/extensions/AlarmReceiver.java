/*
 * Handles the STOP_ACTION and QUIT_ACTION intents by telling the main activity, through an
 * in-process local broadcast, whether to close fully. STOP_ACTION sends FULLCLOSE false and then
 * brings MainActivity to the front, QUIT_ACTION sends FULLCLOSE true, and any other action is
 * ignored.
 */
package ru.welrozo.kdsproserver.extensions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class AlarmReceiver extends BroadcastReceiver {
    public AlarmReceiver() {
        Log.v("AlarmReceiver", "AlarmReceiver!!!!");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("AlarmReceiver", "onReceive!!!!");
        String action = intent.getAction();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        if ("STOP_ACTION".equals(action)) {
            Log.v("AlarmReceiver", "Pressed Stop");
            broadcastManager.sendBroadcast(new Intent(Extension.mainActivityReceiverName()).putExtra("FULLCLOSE", false));
            Intent send = new Intent();
            send.setClassName("ru.welrozo.kdsproserver", "ru.welrozo.kdsproserver.MainActivity");
            // NEW_TASK is required because a receiver's Context is not an activity.
            send.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(send);
        }

        if ("QUIT_ACTION".equals(action)) {
            Log.v("AlarmReceiver", "Pressed Quit");
            broadcastManager.sendBroadcast(new Intent(Extension.mainActivityReceiverName()).putExtra("FULLCLOSE", true));
        }
    }
}
