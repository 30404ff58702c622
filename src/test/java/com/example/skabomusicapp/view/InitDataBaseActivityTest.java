package com.example.skabomusicapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import com.example.skabomusicapp.AppClass;
import com.example.skabomusicapp.Host;
import com.example.skabomusicapp.MainActivity;
import com.example.skabomusicapp.database.DataBase;
import com.example.skabomusicapp.model.SongModel;
import com.example.skabomusicapp.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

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
        prefs.edit().putInt(Constants.KLJUC_VERZIJA_JSONA_APLIKACIJE, 0).apply();

        new Host().launch();

        List<SongModel> songs = db.VratiSvePesme();
        assertEquals(6, songs.size());
        assertEquals("1", songs.get(1).getFavorite());
        assertEquals("1", songs.get(2).getSongDownloaded());
        assertEquals("/sdcard/Skabo download/Bus Stop Song.mp3", songs.get(2).getLocalAddress());
        assertEquals("0", songs.get(0).getFavorite());
    }

    @Test
    public void sameVersionWithFilledDatabaseSkipsTheImport() {
        DataBase db = new DataBase(RuntimeEnvironment.getApplication());
        new Host().launch();
        db.vratiPokazivacNaBazu().delete(DataBase.TABLE_MUSIC, "ID = ?", new String[]{"6"});

        new Host().launch();

        assertEquals(5, db.VratiSvePesme().size());
    }

    @Test
    public void unreadableCatalogueOnFirstStartShowsRetryAndExit() {
        Context app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(AppClass.class, "context", new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                throw new IllegalStateException("no catalogue");
            }
        });
        Host host = new Host();
        try {
            host.launch();
        } finally {
            ReflectionHelpers.setStaticField(AppClass.class, "context", app);
        }

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, new DataBase(app).VratiSvePesme().size());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle(10);
        assertTrue(host.splash.get().isFinishing());
    }
}
