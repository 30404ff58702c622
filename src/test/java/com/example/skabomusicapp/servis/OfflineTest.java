/*
 * Checks offline behaviour. Songs marked downloaded with a local path play from their file; the
 * rest are masked, refused with a toast or dialog, and skipped by next and previous. Each test
 * copies fixture mp3s into external storage and marks them in the database before opening
 * MainActivity, then switches connectivity through Host.network. The MediaPlayer shadow is set to
 * accept every source. The static player fields in Constants are reset after each test.
 */
package com.example.skabomusicapp.servis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.skabomusicapp.Host;
import com.example.skabomusicapp.MainActivity;
import com.example.skabomusicapp.R;
import com.example.skabomusicapp.database.DataBase;
import com.example.skabomusicapp.utils.Constants;
import com.example.skabomusicapp.view.dialogs.DialogCustomMoreOptionsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Host host = new Host();
    private final DataBase db = new DataBase(app);

    @Before
    public void launch() {
        host.launch();
        // The host's part: the media player shadow decodes any source, a file descriptor as "file".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // With every descriptor mapped to "file", the data-source check later can tell playback
        // from a local file apart from a stream.
        DataSource.setFileDescriptorTransform((fd, offset) -> "file");
    }

    @After
    public void resetStatics() {
        // These Constants fields are static and live across tests in one JVM; clearing them keeps
        // one test's player or flags from showing up in the next.
        Constants.bckPlayer = null;
        Constants.pomBckPlayer = null;
        Constants.systemIsOnline = false;
        Constants.playerPaused = false;
    }

    /** Marks the song downloaded, its file copied from the music host's stand-in. */
    private void downloaded(int id, String file) throws IOException {
        // The file goes under the external storage directory in the "Skabo download" folder, and
        // that full path is what the database stores.
        File local = new File(Environment.getExternalStorageDirectory(), "Skabo download/" + file);
        local.getParentFile().mkdirs();
        Files.copy(new File("stubs/music", file).toPath(), local.toPath());
        db.setDownloaded(id, true);
        db.setLokalnaAdresa(id, local.getPath());
    }

    private static int mask(RecyclerView songs, int row) {
        // Rows are read by child index, which matches the song's position while the whole album is
        // laid out.
        return songs.getChildAt(row).findViewById(R.id.mask_for_offline_mode).getVisibility();
    }

    private int current() {
        // -1 means no song has been started yet.
        return PreferenceManager.getDefaultSharedPreferences(app).getInt(Constants.KLJUC_ID_U_BAZI_TRENUTNO_PUSTENE, -1);
    }

    @Test
    public void offlineOnlyDownloadedSongsPlayFromTheirFileAndTheOthersAreMasked() throws IOException {
        // Song id 3 is the third row of album 0, so only row 2 should lose its mask.
        downloaded(3, "bus_stop_song.mp3");
        Host.network(false);
        MainActivity main = host.openMain();
        RecyclerView songs = host.openAlbum(0);

        assertEquals(View.VISIBLE, mask(songs, 0));
        assertEquals(View.VISIBLE, mask(songs, 1));
        assertEquals(View.GONE, mask(songs, 2));
        // Tapping the mask over a song that isn't downloaded shows a toast instead of playing.
        songs.getChildAt(0).findViewById(R.id.mask_for_offline_mode).performClick();
        assertEquals(app.getString(R.string.no_intenet_for_playing_song), ShadowToast.getTextOfLatestToast());

        // Starting a song that isn't downloaded directly is refused as well: no player is created
        // and a dialog says there is no internet.
        main.PustiPesmu(1);
        Host.idle(100);
        assertNull(Constants.bckPlayer);
        assertEquals(app.getString(R.string.nema_interneta), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        songs.getChildAt(2).performClick();
        Host.idle(100);
        assertEquals(3, current());
        assertTrue(Constants.bckPlayer.isPlaying());
        // The source equals the descriptor mapped to "file" in launch, so the song played from its
        // local copy and not from its stream.
        assertEquals(DataSource.toDataSource("file"), shadowOf(Constants.bckPlayer).getDataSource());

        // With storage permission granted, the no-internet toast below is the only thing keeping
        // the download of song 2 from starting.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        songs.getChildAt(1).findViewById(R.id.more_options).performClick();
        Host.idle(100);
        main.<DialogCustomMoreOptionsFragment>VratiFragment(Constants.TAG__MOREOPTIONS_DIALOG__FRAGMENT)
                .requireView().findViewById(R.id.DownloadLL).performClick();
        assertEquals(app.getString(R.string.nema_interneta), ShadowToast.getTextOfLatestToast());
        assertFalse(main.proveriDaLiJeDownloadProgressUToku(2));
    }

    @Test
    public void offlineNextAndPreviousWalkTheDownloadedSongsOnly() throws IOException {
        // With only songs 2 and 5 downloaded, previous from 2 skips 1 and wraps past 6 to 5, and
        // next from 5 skips 6 and wraps past 1 back to 2.
        downloaded(2, "second_coffee.mp3");
        downloaded(5, "lanterns.mp3");
        Host.network(false);
        MainActivity main = host.openMain();
        main.PustiPesmu(2);
        Host.idle(100);

        main.PustiPrethodnu();
        Host.idle(100);
        assertEquals(5, current());
        main.PustiSledecu();
        Host.idle(100);
        assertEquals(2, current());
    }

    @Test
    public void aNetworkChangeRefreshesTheOfflineMasksAndTheWalkOfNext() throws IOException {
        downloaded(2, "second_coffee.mp3");
        downloaded(5, "lanterns.mp3");
        // The network is still up here, so the first row starts unmasked.
        MainActivity main = host.openMain();
        RecyclerView songs = host.openAlbum(0);
        assertEquals(View.GONE, mask(songs, 0));

        Host.network(false);
        // The CONNECTIVITY_ACTION broadcast lets the app refresh the masks already on screen
        // without the album being opened again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idle(100);
        assertEquals(View.VISIBLE, mask(songs, 0));
        main.PustiPesmu(2);
        Host.idle(100);
        // Next from 2 now skips songs 3 and 4, which aren't downloaded, and lands on 5.
        main.PustiSledecu();
        Host.idle(100);
        assertEquals(5, current());
    }
}
