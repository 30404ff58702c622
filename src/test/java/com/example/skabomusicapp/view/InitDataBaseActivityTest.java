/*
 * Tests the splash screen's catalogue import. On launch the bundled catalogue is read into the
 * song table, its version is stored in preferences, and MainActivity opens when the splash video
 * ends. A newer catalogue version causes a reimport that keeps favourite and download marks. An
 * equal version with songs already stored skips the import. A failure to read or write shows a
 * retry/exit dialog and leaves the earlier songs in place. Two helpers control timing and failure:
 * videoEndsFirst holds AsyncTask work until the video's completion has fired, and withoutCatalogue
 * swaps AppClass's static context for one whose getAssets throws.
 */
package com.example.skabomusicapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.widget.VideoView;

import com.example.skabomusicapp.AppClass;
import com.example.skabomusicapp.Host;
import com.example.skabomusicapp.MainActivity;
import com.example.skabomusicapp.R;
import com.example.skabomusicapp.database.DataBase;
import com.example.skabomusicapp.model.SongModel;
import com.example.skabomusicapp.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InitDataBaseActivityTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void launchImportsTheCatalogueAndOpensMainWhenTheVideoEnds() {
        Host host = new Host();
        host.launch();

        List<SongModel> songs = new DataBase(RuntimeEnvironment.getApplication()).VratiSvePesme();
        assertEquals(6, songs.size());
        assertEquals("Open Window", songs.get(0).getName());
        assertEquals("Morning Lights", songs.get(0).getAlbum());
        assertEquals("http://127.0.0.1:8765/open_window.mp3", songs.get(0).getStream());
        assertEquals("none", songs.get(1).getLyrics());
        // The default -1 is returned only if the import never wrote a version; after the first
        // import it reads 1.
        assertEquals(1, prefs.getInt(Constants.KLJUC_VERZIJA_JSONA_APLIKACIJE, -1));

        assertNotNull(host.openMain());
        assertTrue(host.splash.get().isFinishing());
    }

    @Test
    public void newerCatalogueReimportsAndKeepsFavouriteAndDownloadMarksByTitle() {
        DataBase db = new DataBase(RuntimeEnvironment.getApplication());
        new Host().launch();
        db.setFavorite(2, true);
        db.setDownloaded(3, true);
        db.setLokalnaAdresa(3, "/sdcard/Skabo download/Bus Stop Song.mp3");
        // Setting the stored version to 0, below the bundled one, makes the next launch import
        // again.
        prefs.edit().putInt(Constants.KLJUC_VERZIJA_JSONA_APLIKACIJE, 0).apply();

        new Host().launch();

        List<SongModel> songs = db.VratiSvePesme();
        assertEquals(6, songs.size());
        // Song 2's favourite and song 3's download flag and path outlast the reimport at list
        // positions 1 and 2, while song 1 stays unmarked.
        assertEquals("1", songs.get(1).getFavorite());
        assertEquals("1", songs.get(2).getSongDownloaded());
        assertEquals("/sdcard/Skabo download/Bus Stop Song.mp3", songs.get(2).getLocalAddress());
        assertEquals("0", songs.get(0).getFavorite());
    }

    @Test
    public void sameVersionWithFilledDatabaseSkipsTheImport() {
        DataBase db = new DataBase(RuntimeEnvironment.getApplication());
        new Host().launch();
        // Row 6 is deleted without touching the stored version; if the second launch imported
        // again, the count would be back to 6.
        db.vratiPokazivacNaBazu().delete(DataBase.TABLE_MUSIC, "ID = ?", new String[]{"6"});

        new Host().launch();

        assertEquals(5, db.VratiSvePesme().size());
    }

    @Test
    public void unreadableCatalogueOnFirstStartShowsRetryAndExit() {
        Host host = new Host();
        withoutCatalogue(host::launch);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, new DataBase(RuntimeEnvironment.getApplication()).VratiSvePesme().size());
        // The negative button exits: the splash activity finishes.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle(10);
        assertTrue(host.splash.get().isFinishing());
    }

    @Test
    public void aFailedReimportKeepsTheOldSongsAndOffersRetry() {
        DataBase db = new DataBase(RuntimeEnvironment.getApplication());
        new Host().launch();
        // the write of one song fails, as on a full disk
        db.vratiPokazivacNaBazu().execSQL("CREATE TRIGGER disk_full BEFORE INSERT ON table_music WHEN NEW.IME = 'Lanterns'"
                + " BEGIN SELECT RAISE(ABORT, 'disk full'); END");
        // Version 0 forces a reimport, which runs into the trigger when it writes Lanterns.
        prefs.edit().putInt(Constants.KLJUC_VERZIJA_JSONA_APLIKACIJE, 0).apply();

        new Host().launch();

        // All six earlier rows remain and the retry dialog shows.
        assertEquals(6, db.VratiSvePesme().size());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The default passed is true, so reading false means the import wrote the filled flag as
        // false.
        assertFalse(prefs.getBoolean(Constants.KLJUC_BAZA_POPUNJENA, true));
    }

    /** The splash video ends before the import's background work has run; then it runs. */
    private InitDataBaseActivity videoEndsFirst() {
        List<Runnable> background = new ArrayList<>();
        // AsyncTasks now add their work to this list instead of running, which holds the import
        // back until the loop below.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ActivityController<InitDataBaseActivity> splash = Robolectric.buildActivity(InitDataBaseActivity.class).setup();
        VideoView video = splash.get().findViewById(R.id.launcherVideo);
        // The completion listener is fired by hand with a null player, so the video has "ended"
        // while nothing is imported yet.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // No activity may start while the songs aren't stored.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // Runs the held work one task at a time and idles after each so posted results get
        // delivered; a task may queue more work, so the loop runs until the list is empty.
        while (!background.isEmpty()) {
            background.remove(0).run();
            Host.idle(10);
        }
        return splash.get();
    }

    @Test
    public void videoEndingBeforeTheImportOpensMainOnceTheSongsAreStored() {
        InitDataBaseActivity splash = videoEndsFirst();

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(6, new DataBase(RuntimeEnvironment.getApplication()).VratiSvePesme().size());
    }

    @Test
    public void unreadableCatalogueAfterTheVideoEndedShowsRetryOnTheLiveScreen() {
        InitDataBaseActivity[] splash = new InitDataBaseActivity[1];
        // The one-element array lets the lambda hand the activity back out.
        withoutCatalogue(() -> splash[0] = videoEndsFirst());

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The splash stays alive, so the dialog sits on a live screen and MainActivity isn't
        // opened.
        assertFalse(splash[0].isFinishing());
        assertNull(shadowOf(splash[0]).getNextStartedActivity());
    }

    /** Runs the start while the bundled catalogue can't be read. */
    private static void withoutCatalogue(Runnable start) {
        Context app = RuntimeEnvironment.getApplication();
        // Replaces the static context through reflection with a wrapper whose getAssets throws, so
        // reading the catalogue fails.
        ReflectionHelpers.setStaticField(AppClass.class, "context", new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                throw new IllegalStateException("no catalogue");
            }
        });
        try {
            start.run();
        } finally {
            ReflectionHelpers.setStaticField(AppClass.class, "context", app);
        }
    }
}
