/*
 * Builds and posts the media-style playback notification for one song. createPlayerNotification
 * points each of the four buttons at a broadcast to PlayerNotificationActionService whose action
 * is one of the ACTION_ constants, and points the body tap at PlayerNotificationClickedReceiver.
 * It then posts the result under notification ID 1, so each call replaces the last one. The built
 * Notification is kept in a static field for getNotification, and one MediaSessionCompat is
 * created lazily and shared by all calls.
 */
package com.example.skabomusicapp.servis;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationManagerCompat;
import androidx.media.app.NotificationCompat;

import com.example.skabomusicapp.AppClass;
import com.example.skabomusicapp.R;
import com.example.skabomusicapp.model.SongModel;

public class PlayerNotification {

    public static final String CHANNEL_ID = "channel1";

    public static final String ACTION_PREVIUOS = "actionprevious";
    public static final String ACTION_PLAY = "actionplay";
    public static final String ACTION_NEXT = "actionnext";
    public static final String ACTION_EXIT = "actionexit";

    /**
     * Action of the broadcast that PlayerNotificationActionService sends on, carrying the pressed
     * button's ACTION_ value under the "actionname" extra.
     */
    public static final String ACTION_PLAYER_SEND = "ACTION_PLAYER_SEND";

    /**
     * Null until the first createPlayerNotification call, then replaced by each rebuild.
     */
    public static Notification notification;

    /**
     * Created on the first call and reused by every rebuild.
     */
    private static MediaSessionCompat mediaSessionCompat;

    /**
     * icPlayPause_notif is the drawable for the middle button, so the caller picks the play or
     * pause icon on each rebuild; songModel is dereferenced for its photo, name and performer.
     */
    public static void createPlayerNotification(Context context, SongModel songModel, int icPlayPause_notif) {

        Intent contentIntent = new Intent(context, PlayerNotificationClickedReceiver.class);
        contentIntent.putExtra("notifikacija_id",1);
        // FLAG_UPDATE_CURRENT keeps an existing PendingIntent with request code 1 and replaces its
        // extras with these.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,1, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

        if (mediaSessionCompat == null) {
            mediaSessionCompat = new MediaSessionCompat(context, "tag");
        }

        mediaSessionCompat.setFlags(0);

        // The session flags and a STATE_NONE playback state at position 0 and speed 0 are
        // reapplied on every rebuild, including when the session is reused.
        mediaSessionCompat.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_NONE, 0, 0)
                .build());



        // The song's photo value is looked up as a drawable resource name in the app package;
        // getIdentifier returns 0 when no drawable has that name, and decodeResource then yields
        // null, leaving no large icon.
        int ResID = context.getResources().getIdentifier(songModel.getPhotoUrl(), "drawable", AppClass.GetApplicationContext().getPackageName());
        Bitmap ic_notif_icon_large =  BitmapFactory.decodeResource(context.getResources(), ResID);

        PendingIntent pendingIntentPrevious ;
        int drw_previous;
        Intent intentPrevious = new Intent(context, PlayerNotificationActionService.class).setAction(ACTION_PREVIUOS);
        // All four button intents share request code 0, yet they stay separate PendingIntents
        // because their actions differ and the action takes part in intent matching.
        pendingIntentPrevious = PendingIntent.getBroadcast(context, 0, intentPrevious, PendingIntent.FLAG_UPDATE_CURRENT);
        drw_previous = R.drawable.ic_prev_end;

        PendingIntent pendingIntentPlay;

        Intent intentPlay = new Intent(context, PlayerNotificationActionService.class).setAction(ACTION_PLAY);
        pendingIntentPlay = PendingIntent.getBroadcast(context, 0, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent pendingIntentNext;
        Intent intentNext = new Intent(context, PlayerNotificationActionService.class).setAction(ACTION_NEXT);
        pendingIntentNext = PendingIntent.getBroadcast(context, 0, intentNext, PendingIntent.FLAG_UPDATE_CURRENT);
        int drw_next = R.drawable.ic_next_notif;

        PendingIntent pendingIntentExit;
        Intent intentExit = new Intent(context, PlayerNotificationActionService.class).setAction(ACTION_EXIT);
        pendingIntentExit = PendingIntent.getBroadcast(context, 0, intentExit, PendingIntent.FLAG_UPDATE_CURRENT);
        int drw_close = R.drawable.ic_close_black_36dp;


        // The compact view shows at most three actions; indices 0 to 2 refer to the first three
        // addAction calls (previous, play, next) in the order they are added, so reordering them
        // changes the compact controls.
        notification = new androidx.core.app.NotificationCompat.Builder(context, CHANNEL_ID)
                .setColor(Color.BLACK)
                .setColorized(true)
                .setSmallIcon(R.drawable.ic_notif_small)
                .setContentTitle(songModel.getName())
                .setContentText(songModel.getSongPerformer())
                .setLargeIcon(ic_notif_icon_large)
                .setOnlyAlertOnce(true)
                .addAction(drw_previous, "Previous", pendingIntentPrevious)
                .addAction(icPlayPause_notif, "Play", pendingIntentPlay)
                .addAction(drw_next, "Next", pendingIntentNext)
                .addAction(drw_close, "Exit", pendingIntentExit)


                .setStyle(new NotificationCompat.MediaStyle()
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(pendingIntentExit)
                        .setShowActionsInCompactView(0, 1, 2))

                .setContentIntent(pendingIntent)
                .setPriority(androidx.core.app.NotificationCompat.PRIORITY_HIGH)
                .setVisibility(androidx.core.app.NotificationCompat.VISIBILITY_PRIVATE)
                .build();



        // Any notification this app already posted under ID 1 is replaced, and setOnlyAlertOnce
        // keeps the update from alerting again.
        notificationManagerCompat.notify(1, notification);


    }



    public static Notification getNotification() {
        return notification;
    }
}
