/*
 * Robolectric tests that drive the player screen of MainActivity through clicks and check
 * playback, button icons, stored play modes, the seek bar and favourites. Each test gets its
 * activity from BackgroundPlayerTest.startPlayer. The tap helper clicks a view and then advances
 * simulated time, so handlers and song loading finish before the asserts. The icon helper reads
 * which drawable resource an ImageView shows. The frames helper draws the window until a
 * MotionLayout reaches a target progress, which is needed before checking expanded or collapsed
 * states.
 */
package com.example.skabomusicapp.view.fragments;

import static com.example.skabomusicapp.servis.BackgroundPlayerTest.playing;
import static com.example.skabomusicapp.servis.BackgroundPlayerTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.example.skabomusicapp.Host;
import com.example.skabomusicapp.MainActivity;
import com.example.skabomusicapp.R;
import com.example.skabomusicapp.database.DataBase;
import com.example.skabomusicapp.servis.BackgroundPlayerTest;
import com.example.skabomusicapp.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {

    /**
     * These are the application's default preferences, so the tests read the modes the player
     * writes and can set modes the player then reads.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    MainActivity main;

    @Before
    public void start() {
        main = BackgroundPlayerTest.startPlayer(new Host());
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        // 400 ms of simulated time lets the click's work, including starting or pausing playback,
        // settle before the caller asserts.
        run(400);
    }

    private int icon(int id) {
        // getCreatedFromResId returns the resource id the drawable was inflated from, so it can be
        // compared with R.drawable constants.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The host's part: Android draws the window every frame (Robolectric doesn't); MotionLayout moves as it is drawn. */
    private void frames(MotionLayout motion, float progress) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        // This runs at most 200 frames of 16 ms, about 3.2 s of simulated time, so a transition
        // that stalls fails the next state assert instead of looping forever.
        for (int i = 0; i < 200 && motion.getProgress() != progress; i++) {
            Host.idle(16);
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void playPauseAndResumeInTheCollapsedAndTheExpandedPlayerAndBackCollapses() {
        tap(R.id.play_btn);
        assertTrue(playing(1));
        assertEquals(R.drawable.ic_stop_white, icon(R.id.play_btn));
        // Holding this instance lets assertSame later show that resuming reuses the same
        // MediaPlayer rather than creating a new one.
        MediaPlayer player = Constants.bckPlayer;
        tap(R.id.play_btn);
        assertFalse(player.isPlaying());
        // The expanded button's icon changes after a pause in the collapsed player, so both
        // buttons reflect one shared play state.
        assertEquals(R.drawable.ic_play_button_white, icon(R.id.play_expanded_btn));
        tap(R.id.play_expanded_btn);
        assertFalse(player.isPlaying());

        MotionLayout motion = main.findViewById(R.id.motionLayout);
        motion.transitionToEnd();
        frames(motion, 1);
        assertEquals(R.id.expanded, motion.getCurrentState());
        tap(R.id.play_expanded_btn);
        assertSame(player, Constants.bckPlayer);
        assertTrue(playing(1));
        tap(R.id.play_expanded_btn);
        assertFalse(player.isPlaying());

        // While expanded, back must collapse the player and leave the activity open.
        main.onBackPressed();
        frames(motion, 0);
        assertEquals(R.id.collapsed, motion.getCurrentState());
        assertFalse(main.isFinishing());
    }

    @Test
    public void whileASongLoadsThePlayButtonStopsIt() {
        main.PustiPesmu(3);
        Host.idle(100);
        tap(R.id.play_btn);
        // A tap during loading must drop the player and clear the loading flag; the default of
        // true makes a missing key fail.
        assertNull(Constants.bckPlayer);
        assertFalse(prefs.getBoolean(Constants.KLJUC_FAZA_UCITAVANJA, true));
    }

    @Test
    public void repeatCyclesZeroTwoOneAndShuffleTogglesEachWithItsIcon() {
        // Each row holds the repeat mode and icon expected after one more tap, giving the cycle 2,
        // 1, 0. A default of -1 makes a missing key fail.
        int[][] modeAndIcon = {{2, R.drawable.ic_repeat_active}, {1, R.drawable.ic_repeat_all_active}, {0, R.drawable.ic_repeat_all_inactive}};
        for (int[] c : modeAndIcon) {
            tap(R.id.repeat_expanded_btn);
            assertEquals(c[0], prefs.getInt(Constants.KLJUC_REPEAT_MODE, -1));
            assertEquals(c[1], icon(R.id.repeat_expanded_btn));
        }
        tap(R.id.shuffle_btn);
        assertEquals(1, prefs.getInt(Constants.KLJUC_SHUFFLE_MODE, -1));
        assertEquals(R.drawable.ic_shuffle_active, icon(R.id.shuffle_btn));
        // Turning repeat on resets shuffle to 0, and the next shuffle tap resets repeat to 0, so
        // the two modes exclude each other.
        tap(R.id.repeat_expanded_btn);
        assertEquals(0, prefs.getInt(Constants.KLJUC_SHUFFLE_MODE, -1));
        assertEquals(R.drawable.ic_shuffle_inactive, icon(R.id.shuffle_btn));
        tap(R.id.shuffle_btn);
        assertEquals(0, prefs.getInt(Constants.KLJUC_REPEAT_MODE, -1));
    }

    @Test
    public void nextAndPreviousWrapAroundAndFollowRepeatAndShuffle() {
        main.PustiPesmu(6);
        // From song 6, next wraps to song 1, and previous from song 1 wraps back to song 6.
        tap(R.id.next_btn);
        assertTrue(playing(1));
        tap(R.id.preveius_expanded_btn);
        assertTrue(playing(6));
        prefs.edit().putInt(Constants.KLJUC_REPEAT_MODE, 2).apply();
        tap(R.id.next_expanded_btn);
        assertTrue(playing(6));
        prefs.edit().putInt(Constants.KLJUC_REPEAT_MODE, 0).putInt(Constants.KLJUC_SHUFFLE_MODE, 1).apply();
        // The next random pick is stored ahead of the tap as a zero-based index, which is why song
        // pick + 1 is expected.
        int pick = prefs.getInt(Constants.KLJUC_RANDOM_INDEKS_SLEDECE, -1);
        tap(R.id.next_btn);
        assertTrue(playing(pick + 1));
    }

    @Test
    public void theSeekBarFollowsTheSongAndADragSeeks() {
        main.PustiPesmu(1);
        run(1900);
        SeekBar seekBar = main.findViewById(R.id.songSeekBarExpanded);
        assertEquals(50, seekBar.getProgress(), 5);

        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 20, true);
        Host.idle(0);
        // Progress 20 is expected to seek to about 600 ms, which is 30 ms per progress unit.
        assertEquals(600, Constants.bckPlayer.getCurrentPosition(), 10);
    }

    @Test
    public void theFavouriteButtonTogglesTheCurrentSong() {
        DataBase db = new DataBase(RuntimeEnvironment.getApplication());
        main.PustiPesmu(2);
        run(400);
        tap(R.id.favorite_btn);
        assertTrue(db.isFavorite(2));
        // The icon is read from favorites_btn_child, not from the favorite_btn view that was
        // tapped.
        assertEquals(R.drawable.ic_favorite_active, icon(R.id.favorites_btn_child));
        tap(R.id.favorite_btn);
        assertFalse(db.isFavorite(2));
        assertEquals(R.drawable.ic_favorite_inactive, icon(R.id.favorites_btn_child));
    }
}
