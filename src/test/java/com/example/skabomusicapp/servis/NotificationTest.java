/*
 * Drives the music service through its foreground notification. Each test first starts song 1
 * through BackgroundPlayerTest's helpers, then fires the notification's action PendingIntents, its
 * content intent or the custom-view broadcasts. It checks which song plays through the static
 * players in Constants. Actions are picked by their index in the posted notification, so the test
 * relies on the order the taps show: previous, play/pause, next, exit. Once the service has
 * stopped itself, destroying it must end both the current and the pre-loaded MediaPlayer.
 */
package com.example.skabomusicapp.servis;

import static com.example.skabomusicapp.servis.BackgroundPlayerTest.playing;
import static com.example.skabomusicapp.servis.BackgroundPlayerTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;

import com.example.skabomusicapp.Host;
import com.example.skabomusicapp.MainActivity;
import com.example.skabomusicapp.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    final Application app = RuntimeEnvironment.getApplication();
    final Host host = new Host();
    MainActivity main;

    @Before
    public void start() {
        // startPlayer connects the host's activity and service and PustiPesmu(1) starts song id 1;
        // run(400) lets that asynchronous start settle before any notification is read.
        main = BackgroundPlayerTest.startPlayer(host);
        main.PustiPesmu(1);
        run(400);
    }

    private Notification posted() {
        // The service posts under id 1. Each call reads it again, so after a track change a test
        // sees the new title rather than an old copy.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    /** The host's part: a tap on one of the notification's buttons sends its PendingIntent. */
    private void press(int action) throws Exception {
        // The index is positional: 0 went back to song 1, 1 toggled pause, 2 moved to song 2 and 3
        // exited, as the test's assertions show.
        posted().actions[action].actionIntent.send();
        run(400);
    }

    @Test
    public void theNotificationsButtonsReachTheServiceAndExitClosesTheApp() throws Exception {
        assertEquals("Open Window", posted().extras.getString(Notification.EXTRA_TITLE));
        press(2);
        assertTrue(playing(2));
        assertEquals("Second Coffee", posted().extras.getString(Notification.EXTRA_TITLE));
        press(0);
        assertTrue(playing(1));
        // Index 1 toggles: the first press pauses the player and the second starts song 1 playing
        // again.
        press(1);
        assertFalse(Constants.bckPlayer.isPlaying());
        press(1);
        assertTrue(playing(1));

        // Exit must both stop the service by itself and finish MainActivity before the players are
        // checked.
        press(3);
        assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
        assertTrue(main.isFinishing());
        destroyReleasesBothPlayers();
    }

    /** The host's part: the stopped service is destroyed; the song that played and the pre-loaded one end with it. */
    private void destroyReleasesBothPlayers() {
        // Both players are kept in locals before destroy, because destroy sets Constants.bckPlayer
        // to null and the shadows could no longer be reached through it.
        MediaPlayer played = Constants.bckPlayer;
        MediaPlayer preloaded = Constants.pomBckPlayer;
        host.service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preloaded).getState());
        assertNull(Constants.bckPlayer);
    }

    @Test
    public void aTapOnTheNotificationOpensTheApp() throws Exception {
        posted().contentIntent.send();
        run(100);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void leavingMainActivityStopsTheService() {
        // Leaving MainActivity makes it start the service with a stop intent; the test hands that
        // intent to startCommand itself (flags 0, startId 2), since Robolectric only records
        // started services.
        host.main.pause().stop().destroy();
        Intent stop = shadowOf(app).getNextStartedService();
        host.service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
        assertTrue(shadowOf(host.service.get()).isForegroundStopped());
        destroyReleasesBothPlayers();
    }

    @Test
    public void theCustomViewButtonsBecomeTheServiceBroadcasts() {
        // Calls onReceive directly, as the custom layout's buttons would, and expects each action
        // to reach the service.
        NotifClickBroadcastReceiver receiver = new NotifClickBroadcastReceiver();
        receiver.onReceive(app, new Intent(Constants.NOTIF_ACTION_NEXT));
        run(400);
        assertTrue(playing(2));
        receiver.onReceive(app, new Intent(Constants.NOTIF_ACTION_PREVIOUS));
        run(400);
        assertTrue(playing(1));
        receiver.onReceive(app, new Intent(Constants.NOTIF_ACTION_PLAY_STOP));
        run(400);
        assertTrue(Constants.playerPaused);
        receiver.onReceive(app, new Intent(Constants.NOTIF_ACTION_PLAY_STOP));
        run(400);
        assertTrue(playing(1));
        // CLOSE ends the player so bckPlayer is null, yet a later PLAY_STOP still starts song 1
        // again.
        receiver.onReceive(app, new Intent(Constants.NOTIF_ACTION_CLOSE));
        run(400);
        assertNull(Constants.bckPlayer);
        receiver.onReceive(app, new Intent(Constants.NOTIF_ACTION_PLAY_STOP));
        run(400);
        assertTrue(playing(1));
    }
}
