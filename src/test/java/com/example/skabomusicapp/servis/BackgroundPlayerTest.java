/*
 * Tests the playback service through the real app under Robolectric. startPlayer registers every
 * stream in FILES as a 3 s clip that takes 300 ms to prepare, launches the app with Host and
 * pauses the Choreographer. Tests start songs by tapping rows or calling PustiPesmu and move time
 * forward with run. Assertions read the shared players in Constants, the default SharedPreferences
 * under Constants keys, the player bar views and posted notifications. playing ties song id n to
 * the stream FILES[n - 1].
 */
package com.example.skabomusicapp.servis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.skabomusicapp.Host;
import com.example.skabomusicapp.MainActivity;
import com.example.skabomusicapp.R;
import com.example.skabomusicapp.database.DataBase;
import com.example.skabomusicapp.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackgroundPlayerTest {

    /** Stream file names of songs 1..6. */
    public static final String[] FILES = {"open_window", "second_coffee", "bus_stop_song", "low_tide", "lanterns", "last_ferry"};
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same default preferences the app uses, so tests can set repeat and shuffle modes and
     * read back what the app stored.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    final Host host = new Host();
    MainActivity main;

    /** The host's part: each stream decodes as a 3 s song after 300 ms of loading; frames don't move the clock. */
    public static MainActivity startPlayer(Host host) {
        for (String file : FILES) {
            // 3000 ms of duration and a 300 ms preparation delay for each registered stream.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(file)), new ShadowMediaPlayer.MediaInfo(3000, 300));
        }
        host.launch();
        MainActivity main = host.openMain();
        // Paused after start-up so animation frames don't advance the clock; time moves only in
        // the idle calls.
        ShadowChoreographer.setPaused(true);
        return main;
    }

    public static String url(String file) {
        return "http://127.0.0.1:8765/" + file + ".mp3";
    }

    /** True while the shared player plays the stream of song id. */
    public static boolean playing(int id) {
        return Constants.bckPlayer != null && Constants.bckPlayer.isPlaying()
                && shadowOf(Constants.bckPlayer).getDataSource().equals(DataSource.toDataSource(url(FILES[id - 1])));
    }

    /** Lets the clock run in steps, so players prepare, start and end on time. */
    public static void run(long millis) {
        // Steps of 100 ms let posted callbacks run between steps; run(300) takes three steps, and
        // run(350) takes four, so it rounds up to 400 ms.
        for (long t = 0; t < millis; t += 100) {
            Host.idle(100);
        }
    }

    @Before
    public void start() {
        main = startPlayer(host);
    }

    @Test
    public void aTapOnASongRowPlaysItsStreamAndShowsItInThePlayerBar() {
        RecyclerView songs = host.openAlbum(0);
        // Row 1 is song id 2; right after the tap, the id and the loading flag are stored and the
        // row shows its loader.
        songs.getChildAt(1).findViewById(R.id.rootView).performClick();
        Host.idle(100);
        assertEquals(2, prefs.getInt(Constants.KLJUC_ID_U_BAZI_TRENUTNO_PUSTENE, -1));
        assertTrue(prefs.getBoolean(Constants.KLJUC_FAZA_UCITAVANJA, false));
        assertEquals(View.VISIBLE, songs.getChildAt(1).findViewById(R.id.song_loader).getVisibility());

        // 300 ms covers the preparation delay; playback then starts, the loading flag clears and
        // the row shows equilaser.
        run(300);
        assertTrue(playing(2));
        assertFalse(prefs.getBoolean(Constants.KLJUC_FAZA_UCITAVANJA, true));
        assertEquals(View.VISIBLE, songs.getChildAt(1).findViewById(R.id.equilaser).getVisibility());
        assertEquals("Second Coffee", ((TextView) main.findViewById(R.id.song_name)).getText().toString());
        assertEquals("The Paper Boats", ((TextView) main.findViewById(R.id.song_album)).getText().toString());
        // The notification with id 1 carries the playing song's title.
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Second Coffee", posted.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aTapOnTheSongStillLoadingStopsIt() {
        RecyclerView songs = host.openAlbum(0);
        songs.getChildAt(0).findViewById(R.id.rootView).performClick();
        Host.idle(100);
        // A second tap on the same row while the song is still preparing stops it; afterwards no
        // shared player remains and the loading flag is off.
        songs.getChildAt(0).findViewById(R.id.rootView).performClick();
        Host.idle(1000);
        assertNull(Constants.bckPlayer);
        assertFalse(prefs.getBoolean(Constants.KLJUC_FAZA_UCITAVANJA, true));
    }

    @Test
    public void aDownloadedSongPlaysFromItsLocalFile() throws Exception {
        File file = File.createTempFile("Bus Stop Song", ".mp3");
        file.deleteOnExit();
        DataBase db = new DataBase(app);
        // Song 3 points at a temp file, and the provider below gives every source, that file
        // included, the same clip info.
        db.setDownloaded(3, true);
        db.setLokalnaAdresa(3, file.getPath());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 300));

        host.openAlbum(0).getChildAt(2).findViewById(R.id.rootView).performClick();
        run(400);
        assertTrue(Constants.bckPlayer.isPlaying());
        // The player is playing, but not from song 3's stream url, which shows that the local path
        // was used.
        assertFalse(shadowOf(Constants.bckPlayer).getDataSource().equals(DataSource.toDataSource(url(FILES[2]))));
    }

    @Test
    public void aSongThatEndsIsFollowedAsTheRepeatModeSays() {
        // Pairs of repeat mode and the song expected after song 6 ends: with mode 0 no player
        // remains, mode 1 leads to song 1, and mode 2 plays song 6 again.
        int[][] repeatAndNext = {{0, 0}, {1, 1}, {2, 6}};
        for (int[] c : repeatAndNext) {
            prefs.edit().putInt(Constants.KLJUC_REPEAT_MODE, c[0]).apply();
            main.PustiPesmu(6);
            // 3500 ms covers 300 ms of preparing plus 3000 ms of playing, with time left for the
            // next song to start.
            run(3500);
            assertEquals(c[1] != 0, Constants.bckPlayer != null);
            // A position under 500 ms shows that the next song has just begun, not that the first
            // play is continuing.
            assertTrue(c[1] == 0 || playing(c[1]) && Constants.bckPlayer.getCurrentPosition() < 500);
        }
    }

    @Test
    public void withShuffleTheEndedSongIsFollowedByThePreloadedRandomPick() {
        prefs.edit().putInt(Constants.KLJUC_SHUFFLE_MODE, 1).apply();
        main.PustiPesmu(4);
        run(400);
        int pick = prefs.getInt(Constants.KLJUC_RANDOM_INDEKS_SLEDECE, -1);
        // The stored preload id is the random index plus 1.
        assertEquals(pick + 1, prefs.getInt(Constants.KLJUC_INDEKS_U_BAZI_SLEDECE_POM_PLAYER, -1));
        run(3000);
        // After song 4 ends, song pick + 1 must be the one that has just started.
        assertTrue(playing(pick + 1) && Constants.bckPlayer.getCurrentPosition() < 500);
    }

    @Test
    public void aCallMutesTheMusicAndItsEndBringsTheVolumeBackStepByStep() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Level 2 is the volume the call handling has to restore.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        Host.idle(1000); // the idle state reported when the service started listening

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Ringing drops the music stream to 0 and mutes it; going off-hook keeps it muted.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // After the call ends, the sound stays muted for about 1000 ms and then comes back one
        // step at a time: 1 at 1000 ms, and 2 after another 500 ms.
        Host.idle(900);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        Host.idle(100);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Host.idle(500);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A volume turned down to 0 before the next call stays 0 after it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Host.idle(1000);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A volume that can't rise back as high ends the steps: a later turn-down stays.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // With the maximum lowered to 1 during the call, the restore reaches 1, short of the 2 it
        // saved.
        shadowOf(audio).setStreamMaxVolume(1);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Host.idle(1500);
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The steps have ended, so this manual change to 0 is not raised again.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        Host.idle(1000);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aStreamThatFailsIsFollowedByTheNextSongOnce() {
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(3000, 300);
        // Song 1's stream reports an error 1000 ms into playback.
        failing.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(FILES[0])), failing);
        main.PustiPesmu(1);
        run(1500);
        // The failure leads to song 2 playing, not to a run of skips.
        assertTrue(playing(2));
    }

    @Test
    public void aSongStartedInsteadOfThePreloadedOneReleasesThePreload() {
        main.PustiPesmu(1);
        run(400);
        // The player preloaded after song 1 started; starting song 4 instead must release it,
        // which puts its shadow in END.
        MediaPlayer preloaded = Constants.pomBckPlayer;
        main.PustiPesmu(4);
        run(400);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preloaded).getState());
    }

    @Test
    public void aSongPlaysWhenMyListItWasStartedFromHasBeenEmptied() {
        // Sets the last-played source to 1, which the test name ties to My list, while that list
        // is empty; PustiPesmu(2) must still play.
        prefs.edit().putInt(Constants.KLJUC_ZADNJA_PUSTENA_PESMA_ODAKLE, 1).apply();
        main.PustiPesmu(2);
        run(400);
        assertTrue(playing(2));
    }
}
