/*
 * Relays each notification button press by rebroadcasting it as ACTION_PLAYER_SEND, with the
 * received action under the "actionname" extra.
 */
package com.example.skabomusicapp.servis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlayerNotificationActionService extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        context.sendBroadcast(new Intent(PlayerNotification.ACTION_PLAYER_SEND).putExtra("actionname",intent.getAction()));
    }
}
