/*
 * Builds RemoteViews for a custom notification layout and wires three of its views in the
 * constructor: play/stop and close send NOTIF_ACTION_ broadcasts to NotifClickBroadcastReceiver,
 * and the background opens MainActivity.
 */
package com.example.skabomusicapp.servis;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.example.skabomusicapp.MainActivity;
import com.example.skabomusicapp.R;
import com.example.skabomusicapp.utils.Constants;

public class RemoveControlWidget extends RemoteViews {
    private final Context mContext;


    public RemoveControlWidget(Context context, String packageName, int layoutId) {
        super(packageName, layoutId);

        mContext = context;


        Intent intent = new Intent(mContext, NotifClickBroadcastReceiver.class);
        intent.setAction(Constants.NOTIF_ACTION_PLAY_STOP);
        // Request codes 10239 to 10241 keep the three PendingIntents apart; FLAG_CANCEL_CURRENT
        // cancels an earlier PendingIntent with the same code and intent before making a new one,
        // so clicks on views built from an older instance stop firing.
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(mContext, 10239, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        setOnClickPendingIntent(R.id.play_stop_control, pendingIntent1);

        Intent intent3 = new Intent(mContext, NotifClickBroadcastReceiver.class);
        intent3.setAction(Constants.NOTIF_ACTION_CLOSE);
        PendingIntent pendingIntent3 = PendingIntent.getBroadcast(mContext, 10240, intent3, PendingIntent.FLAG_CANCEL_CURRENT);
        setOnClickPendingIntent(R.id.close_x_notif, pendingIntent3);

        Intent intent4 = new Intent(mContext, MainActivity.class);
        PendingIntent pendingIntent4 = PendingIntent.getActivity(mContext, 10241, intent4, PendingIntent.FLAG_CANCEL_CURRENT);
        setOnClickPendingIntent(R.id.clickable_notif_bg, pendingIntent4);

    }




}
