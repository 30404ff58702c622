package com.example.skabomusicapp.download.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.skabomusicapp.Host;
import com.example.skabomusicapp.MainActivity;
import com.example.skabomusicapp.R;
import com.example.skabomusicapp.database.DataBase;
import com.example.skabomusicapp.utils.Constants;
import com.example.skabomusicapp.view.dialogs.DialogCustomMoreOptionsFragment;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    private final DataBase db = new DataBase(app);
    private final File stub = new File("stubs/music/open_window.mp3");
    /**
     * The test expects the first song to be saved to external storage, in a "Skabo download"
     * folder, with the song's name as its file name.
     */
    private final File saved = new File(Environment.getExternalStorageDirectory(), "Skabo download/Open Window.mp3");
    private final ExecutorService threads = Executors.newCachedThreadPool();
    /**
     * Counted down by a test or by stopMusicHost; this lets any held response send its second
     * half.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    /**
     * volatile because the server's threads read these fields while the test thread sets them.
     */
    private volatile boolean halfUntilGate;
    /**
     * The name of a stub file that the server answers with 404, as if the file were absent.
     */
    private volatile String missing = "";
    private HttpServer server;
    private MainActivity main;
    private RecyclerView songs;

    @Before
    public void startMusicHost() throws IOException {
        // A fixed port, matching the addresses BackgroundPlayerTest.url builds.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", this::serve);
        // A cached pool lets one held response block a thread while other requests are still
        // served.
        server.setExecutor(threads);
        server.start();
    }

    @After
    public void stopMusicHost() {
        // Releases any held response first, so no handler is left waiting on the gate while the
        // server stops.
        gate.countDown();
        server.stop(0);
        threads.shutdownNow();
        // The players live in static Constants fields and would otherwise carry over into the next
        // test.
        Constants.bckPlayer = null;
        Constants.pomBckPlayer = null;
    }

    /** The music host's part: stubs/music with Content-Length; held after half a file if asked. */
    private void serve(HttpExchange exchange) throws IOException {
        // The request path is resolved under stubs/music, so /open_window.mp3 maps to
        // stubs/music/open_window.mp3.
        File file = new File("stubs/music", exchange.getRequestURI().getPath());
        if (!file.isFile() || file.getName().equals(missing)) {
            // A length of -1 tells HttpServer to send no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        // Content-Length gives the full size before any body bytes, which is what lets progress be
        // measured against the total.
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        // For a 10,000-byte file, 5,000 bytes are flushed before the wait; the second write sends
        // length - length / 2, which also covers the extra byte of an odd length.
        out.write(body, 0, body.length / 2);
        out.flush();
        try {
            // Waits at most 10 s, so a test that never counts down still gets the rest of its
            // response.
            if (halfUntilGate) gate.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        out.write(body, body.length / 2, body.length - body.length / 2);
        exchange.close();
    }

    /**
     * Runs the full start-up through Host, then taps more options on row 0 of the first album;
     * dialog and rowProgress depend on main and songs being set here.
     */
    private void openFirstSongOptions() {
        Host host = new Host();
        host.launch();
        main = host.openMain();
        songs = host.openAlbum(0);
        songs.getChildAt(0).findViewById(R.id.more_options).performClick();
        Host.idle(100);
    }

    private View dialog(int id) {
        // Looks the fragment up by tag on each call, so the view is current after every click.
        return main.<DialogCustomMoreOptionsFragment>VratiFragment(Constants.TAG__MOREOPTIONS_DIALOG__FRAGMENT).requireView().findViewById(id);
    }

    private ProgressBar rowProgress() {
        return songs.getChildAt(0).findViewById(R.id.progressBar);
    }

    /**
     * The state after a cancel, failure or delete: row progress is hidden, the download button
     * shows its download text, and song 1 is not marked as downloaded.
     */
    private void assertReset() {
        Host.idle(100);
        assertEquals(View.GONE, rowProgress().getVisibility());
        assertEquals(View.VISIBLE, dialog(R.id.DownloadLL).getVisibility());
        assertEquals(main.getString(R.string.dialog_download_txt), ((TextView) dialog(R.id.download_text)).getText().toString());
        assertFalse(db.isDownloaded(1));
    }

    @Test
    public void downloadFromMoreOptionsShowsProgressMarksTheSongAndDeleteRemovesIt() throws IOException {
        // Granted before launch, so the tap starts the download without a permission prompt.
        shadowOf(app).grantPermissions(STORAGE);
        halfUntilGate = true;
        openFirstSongOptions();

        dialog(R.id.DownloadLL).performClick();
        // Progress above 0 means the first half has arrived and the server is now holding the
        // rest.
        Host.waitFor(() -> ((ProgressBar) dialog(R.id.progressBar)).getProgress() > 0);
        Host.idle(100);
        assertEquals(View.VISIBLE, dialog(R.id.DownloadInProgressLL).getVisibility());
        assertEquals(View.VISIBLE, rowProgress().getVisibility());
        assertTrue(rowProgress().getProgress() > 0);

        // Releasing the gate lets the second half through, so the download can finish.
        gate.countDown();
        Host.waitFor(() -> db.isDownloaded(1));
        Host.idle(100);
        // The database keeps the saved file's absolute path, and the saved bytes must equal the
        // stub's.
        assertEquals(saved.getAbsolutePath(), db.getLokalnaAdresa(1));
        assertArrayEquals(Files.readAllBytes(stub.toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals("Song downloaded", ShadowToast.getTextOfLatestToast());
        TextView number = songs.getChildAt(0).findViewById(R.id.song_number);
        // A downloaded song's number turns colorAccent; after the delete below it goes back to
        // color_song_number.
        assertEquals(main.getColor(R.color.colorAccent), number.getCurrentTextColor());
        assertEquals(View.GONE, rowProgress().getVisibility());
        assertEquals(main.getString(R.string.dialog_delete_txt), ((TextView) dialog(R.id.download_text)).getText().toString());

        // The same button now deletes: the file is removed and the dialog returns to its download
        // state.
        dialog(R.id.DownloadLL).performClick();
        assertFalse(saved.exists());
        assertEquals("Downloaded song deleted", ShadowToast.getTextOfLatestToast());
        assertReset();
        TextView numberAfter = songs.getChildAt(0).findViewById(R.id.song_number);
        assertEquals(main.getColor(R.color.color_song_number), numberAfter.getCurrentTextColor());
    }

    @Test
    public void downloadAsksForTheStoragePermissionAndStartsOnlyOnceItIsGranted() {
        openFirstSongOptions();
        ShadowActivity activity = shadowOf(main);

        // Without the permission, the first tap requests it with code 2000 and starts nothing.
        dialog(R.id.DownloadLL).performClick();
        ShadowActivity.PermissionsRequest prompt = activity.getLastRequestedPermission();
        assertEquals(2000, prompt.requestCode);
        assertArrayEquals(new String[]{STORAGE}, prompt.requestedPermissions);
        assertFalse(main.proveriDaLiJeDownloadProgressUToku(1));

        // Refused with a rationale: the next tap shows an explanation, and its positive button
        // makes a new request, not a repeat of the first one.
        refuse(true);
        dialog(R.id.DownloadLL).performClick();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(rationale).getMessage().toString().contains("needs access to your storage"));
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(10);
        assertNotSame(prompt, activity.getLastRequestedPermission());
        assertFalse(main.proveriDaLiJeDownloadProgressUToku(1));

        // Refused for good: the next tap offers this app's details screen in Settings, opened
        // through startActivityForResult.
        refuse(false);
        dialog(R.id.DownloadLL).performClick();
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(settings).getMessage().toString().contains("open the settings"));
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(10);
        ShadowActivity.IntentForResult opened = activity.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.intent.getAction());
        assertEquals("package:com.example.skabomusicapp", opened.intent.getDataString());
        assertFalse(main.proveriDaLiJeDownloadProgressUToku(1));

        // Once the permission is granted, the same tap starts the download at once.
        shadowOf(app).grantPermissions(STORAGE);
        dialog(R.id.DownloadLL).performClick();
        assertTrue(main.proveriDaLiJeDownloadProgressUToku(1));
        Host.waitFor(() -> db.isDownloaded(1));
    }

    /** The user refuses the system prompt; Android then shows a rationale unless refused for good. */
    private void refuse(boolean rationale) {
        shadowOf(app).denyPermissions(STORAGE);
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, rationale);
        // Delivers the prompt's answer with the same code, 2000, that the dialog requested it
        // with.
        main.onRequestPermissionsResult(2000, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void cancelResetsTheRowAndTheFinishedTaskDoesNotMarkTheSong() {
        shadowOf(app).grantPermissions(STORAGE);
        halfUntilGate = true;
        openFirstSongOptions();
        dialog(R.id.DownloadLL).performClick();
        Host.waitFor(() -> ((ProgressBar) dialog(R.id.progressBar)).getProgress() > 0);
        // Keeps the running task from listaTaskovaZaDownload so that its status can still be
        // checked after the cancel.
        DownloadFileAsync task = main.getSongsDownloadManager().listaTaskovaZaDownload.get(0);

        // Tapping the in-progress area cancels; the row must reset at once, while the server is
        // still holding the response.
        dialog(R.id.DownloadInProgressLL).performClick();
        Host.idle(300);
        assertFalse(main.proveriDaLiJeDownloadProgressUToku(1));
        assertReset();

        // The held half then arrives and the task finishes; the second assertReset shows that
        // finishing neither marks the song nor brings the progress back.
        gate.countDown();
        Host.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertReset();
    }

    @Test
    public void aMissingFileDeletesThePartialFileAndResetsTheRow() {
        shadowOf(app).grantPermissions(STORAGE);
        // The server answers 404 for the first song's stub, so the download fails before any bytes
        // arrive.
        missing = stub.getName();
        openFirstSongOptions();

        dialog(R.id.DownloadLL).performClick();
        Host.waitFor(() -> !main.proveriDaLiJeDownloadProgressUToku(1));
        // No partial file may be left behind.
        assertFalse(saved.exists());
        assertReset();
    }

    @Test
    public void progressIsPassedOnOnlyWhenItGrowsByMoreThanTwoPoints() {
        // Built without the app; only onProgressUpdate is exercised here.
        DownloadFileAsync task = new DownloadFileAsync(app, "", 4, "");
        List<Integer> passed = new ArrayList<>();
        task.setCallback(new DownloadFileAsync.DownloadCallback() {
            public void downloadProgressFinishedSuccsesfully(int id) {
            }

            public void downloadProgressErrorocured(int id) {
            }

            public void downloadProgressChanged(int id, int progress) {
                passed.add(progress);
            }
        });
        // Each value is compared with the last one passed on: 3 passes and 1 does not; 5 is only 2
        // above 3 and is dropped; 6 is 3 above 3 and passes; 100 passes.
        for (String progress : new String[]{"1", "3", "5", "6", "100"}) {
            task.onProgressUpdate(progress);
        }
        assertEquals(Arrays.asList(3, 6, 100), passed);
    }
}
