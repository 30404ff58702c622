/*
 * Opens MainActivity from a broadcast, starting it as a new task because a receiver's context is
 * not an activity.
 */
package com.example.skabomusicapp.servis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.skabomusicapp.MainActivity;

/**
 * Opens the app when the media notification itself is tapped.
 */
public class PlayerNotificationClickedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent open = new Intent(context, MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity to the top instead of stacking a second
        // one.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(open);
    }
}
