/*
 * Runs music playback as an Android service around two shared MediaPlayer instances kept in
 * Constants: bckPlayer plays the current song and pomBckPlayer pre-loads the song expected next.
 * Control arrives as broadcasts from the activity and from notification buttons, and every play
 * path ends in pustiPlayer. pustiPlayer stops the old player, stores the song id under
 * KLJUC_ID_U_BAZI_TRENUTNO_PUSTENE, loads a local file or a stream, and calls SpremiSledecu to
 * pre-load the following song. Next, previous and current selection each rebuild songsList from
 * the database and read shuffle and repeat modes from SharedPreferences, so the activity and this
 * service share state only through those keys and Constants statics. A wake lock and a Wi-Fi lock
 * are held while a song plays and are released about a second after the player is torn down.
 */
package com.example.skabomusicapp.servis;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.example.skabomusicapp.AppClass;
import com.example.skabomusicapp.MainActivity;
import com.example.skabomusicapp.R;
import com.example.skabomusicapp.database.DataBase;
import com.example.skabomusicapp.model.SongModel;
import com.example.skabomusicapp.utils.Constants;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Random;

public class BackgroundPlayer extends Service  {
    private Context mContext;
    /**
     * Used only by the call-state code: it mutes the music stream during a call and raises it
     * again afterwards.
     */
    private AudioManager AudioMojManager;
    private DataBase songsDataBase;
    /**
     * Reassigned by every navigation method and by VratiIndeksSledece, so its contents always
     * reflect the most recent rebuild, not a fixed queue.
     */
    public ArrayList<SongModel> songsList;
    public TelephonyManager tm;
    public CallStateListener callStateListener;
    /**
     * Music stream volume saved when a call starts ringing or goes off-hook; postepenoPojacavaj
     * raises the volume back up to this value.
     */
    public int curVolume;
    /**
     * Runs the delayed volume restore and its steps on the main thread; a new call cancels them.
     */
    private final Handler handlerPojacavanja = new Handler();
    /**
     * Becomes true only when pomBckPlayer fires onPrepared. SpremiSledecu and load errors set it
     * to false, and pustiPlayer reuses the pre-loaded player only while it is true.
     */
    private boolean sledecaSpremna = false;
    /**
     * Handler and runnable for the delayed lock-release check; at most one pair is pending,
     * because ZaustaviPlayer always cancels the old pair before posting a new one.
     */
    Handler handlerZaGasenje = null;
    Runnable runnableZaGasenje = null;


    /**
     * Lock objects are created once in onCreate. If creating them fails they stay null, and the
     * lock helpers catch the resulting exception and log it.
     */
    PowerManager powerMnager;
    PowerManager.WakeLock wakeLock;
    WifiManager wifiManager;
    WifiManager.WifiLock wifiLock;




    /**
     * Stops the service when the app's task is removed, so playback does not continue after the
     * app is swiped away.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }

    /**
     * A null intent or a missing action returns START_REDELIVER_INTENT without doing anything. The
     * start action puts the service in the foreground with a play-icon notification for the stored
     * song, falling back to id 1 when none is stored. The stop action leaves the foreground and
     * stops only if startId is the latest start request. Any other action just returns
     * START_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_REDELIVER_INTENT;
        }
        if (intent.getAction() == null) {
            return START_REDELIVER_INTENT;
        }
        if (intent.getAction()
                .equals(Constants.ACTION_START_FOREGROUND_SERVICE)) {


            // The stored current id is read so that the foreground notification shows the last
            // selected song, even before anything plays in this service instance.
            SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(AppClass.GetApplicationContext());

            int trenutnoID = setting.getInt(Constants.KLJUC_ID_U_BAZI_TRENUTNO_PUSTENE,1);
            if (songsDataBase == null) {
                songsDataBase = new DataBase(this);
            }
            SongModel songModel = songsDataBase.returnSongById(trenutnoID);

            PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), songModel, R.drawable.ic_play_button_white);

            // Foreground notification id 1 is separate from the NOTIF_ID used by the Posalji/Salji
            // notification methods below.
            startForeground(1,
                    PlayerNotification.getNotification());
        } else if (intent.getAction().equals(
                Constants.ACTION_STOP_FOREGROUND_SERVICE)) {
            stopForeground(true);
            stopSelfResult(startId);
        }
        return START_STICKY;
    }

    /**
     * Sets up the shared players, the locks, the broadcast receivers and the call listener.
     * Constants.systemIsOnline is written here and refreshed on each network change, so the
     * offline filtering in the navigation methods uses the current network state.
     */
    @Override
    public void onCreate() {
        Constants.playerPaused = false;

        if (isOnline()) {
            Constants.systemIsOnline = true;
        } else {
            Constants.systemIsOnline = false;
        }
        // Failures while creating the locks are swallowed; playback still works, only without the
        // locks.
        try {
            powerMnager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerMnager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, Constants.TAG_WAKE_LOCK);
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, Constants.TAG_WIFI_LOCK);
        } catch (Exception e) {

        }
        AudioMojManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Both players start fresh and sledecaSpremna is false, so the first play in a new service
        // always loads its song directly instead of taking over pomBckPlayer.
        Constants.bckPlayer = new MediaPlayer();
        Constants.pomBckPlayer = new MediaPlayer();
        sledecaSpremna = false;
        mContext = getApplicationContext();

        IntentFilter mediaPlayerStartFilter = new IntentFilter();
        mediaPlayerStartFilter.addAction(Constants.FILTER_GLAVNA_AKTIVNOST_SERVIS_PLAY);

        IntentFilter mediaPlayerStopFilter = new IntentFilter();
        mediaPlayerStopFilter.addAction(Constants.FILTER_GLAVNA_AKTIVNOST_SERVIS_STOP);

        IntentFilter mediaPlayerPauseFilter = new IntentFilter();
        mediaPlayerPauseFilter.addAction(Constants.FILTER_GLAVNA_AKTIVNOST_SERVIS_PAUSE);

        IntentFilter mediaPlayerContinuePlayAgainFilter = new IntentFilter();
        mediaPlayerContinuePlayAgainFilter.addAction(Constants.FILTER_GLAVNA_AKTIVNOST_SERVIS_CONTINUE_PLAY_AGAIN);

        IntentFilter networkChangeStatusFilter = new IntentFilter();
        networkChangeStatusFilter.addAction(Constants.FILTER_NETWORK_RECEIVER_STATE_CHANGED);

        IntentFilter sleepTimer = new IntentFilter();
        sleepTimer.addAction(Constants.FILTER_POKRENI_SLEEP_TIMER_SERVISA);

        IntentFilter pokreniTrenutnuSledecuPrethodnuServis = new IntentFilter();
        pokreniTrenutnuSledecuPrethodnuServis.addAction(Constants.FILTER_POKRENI_TRENUTNU);
        pokreniTrenutnuSledecuPrethodnuServis.addAction(Constants.FILTER_POKRENI_SLEDECU);
        pokreniTrenutnuSledecuPrethodnuServis.addAction(Constants.FILTER_POKRENI_PRETHODNU);

        IntentFilter servisGasiPlayerOnly = new IntentFilter();
        servisGasiPlayerOnly.addAction(Constants.FILTER_ZAUSTAVI_SERVIS_GASI_NOTIF);

        // Notification buttons send ACTION_PLAYER_SEND with an "actionname" extra, which
        // broadcastReceiverNotifPlayer maps to play/stop, next, previous or exit.
        registrujInterniReceiver(broadcastReceiverNotifPlayer, new IntentFilter(PlayerNotification.ACTION_PLAYER_SEND));

        // One receiver object is registered under five filters; its onReceive tells them apart by
        // the intent action, and the single unregisterReceiver call in onDestroy removes all five
        // registrations.
        registrujInterniReceiver(receiver, mediaPlayerStartFilter);
        registrujInterniReceiver(receiver, mediaPlayerStopFilter);
        registrujInterniReceiver(receiver, mediaPlayerPauseFilter);
        registrujInterniReceiver(receiver, mediaPlayerContinuePlayAgainFilter);
        registrujInterniReceiver(receiver, networkChangeStatusFilter);

        registrujInterniReceiver(receiverPokreniTrenutnuSledecuPrethodnu, pokreniTrenutnuSledecuPrethodnuServis);

        registrujInterniReceiver(receiverXNotif, servisGasiPlayerOnly);
        registerReceiver(receiverPromenaMreze, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));


        // The database is opened here, yet every method still null-checks and reopens it, so no
        // method depends on onCreate having run first.
        songsDataBase = new DataBase(this);

        callStateListener = new CallStateListener();
        tm = (TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE);
        // The call listener is registered only on API 26 and above; on older devices incoming
        // calls do not mute the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

    /**
     * RECEIVER_NOT_EXPORTED makes the system deliver only broadcasts sent from inside this app to
     * these receivers.
     */
    private void registrujInterniReceiver(BroadcastReceiver broadcastReceiver, IntentFilter filter) {
        ContextCompat.registerReceiver(this, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Receivers are unregistered first so that no control broadcast can restart playback during
     * teardown. The locks are then released directly instead of through the one-second check that
     * ZaustaviPlayer posts.
     */
    @Override
    public void onDestroy() {

        Log.i("test_za_lock","onDestroy servis");
        unregisterReceiver(broadcastReceiverNotifPlayer);
        unregisterReceiver(receiver);
        unregisterReceiver(receiverXNotif);
        unregisterReceiver(receiverPokreniTrenutnuSledecuPrethodnu);
        unregisterReceiver(receiverPromenaMreze);

        try {
            songsDataBase.close();
        } catch (Exception e) {

        }
        // Unregisters the call listener. This runs on every API level, although registration
        // happened only on API 26 and above.
        tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        // The playing song is stopped and both players released before the statics are cleared.
        ZaustaviPlayer();
        try {
            Constants.pomBckPlayer.release();
        } catch (Exception e) {

        }
        Constants.bckPlayer = null;
        Constants.pomBckPlayer = null;
        OslobodiLock_ove();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
            stopSelf();
        } else {
            stopSelf();
        }
        super.onDestroy();
    }

    /**
     * Binder for clients in the same process; getService is package-private, so only classes in
     * this package can reach the service instance through it.
     */
    private final IBinder mBinder = new LocalBinder();
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    /**
     * Returns the running service so a bound client can call its public methods directly.
     */
    public class LocalBinder extends Binder {
        BackgroundPlayer getService() {
            return BackgroundPlayer.this;
        }
    }


    /**
     * Clears the loading flag that pustiPlayer sets, then tells the activity to refresh.
     * PlayStopFromNotification reads that flag to decide whether a tap should cancel a load or
     * pause playback. It is called on prepare, pause and stop.
     */
    public void posaljiBroadcastAktivnosti() {
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = setting.edit();

        editor.putBoolean(Constants.KLJUC_FAZA_UCITAVANJA, false).apply();

        Intent mediaPlayerIntent = new Intent();
        mediaPlayerIntent.setAction(Constants.FILTER_SERVIS_GLAVNA_AKTIVNOST);
        mContext.sendBroadcast(mediaPlayerIntent);
    }

    /**
     * Plays the song with the given database id. The order matters: locks are taken, the old
     * player is stopped, the new id is stored, the source is set, and then either the pre-loaded
     * player is swapped in or the new one is prepared. Each path ends with SpremiSledecu
     * pre-loading the following song. Offline with a song that is not downloaded, it only stops
     * and shows the no-internet dialog.
     */
    private void pustiPlayer(int songId) {
        Constants.playerPaused = false;
        if (songsDataBase == null) {
            songsDataBase = new DataBase(this);
        }
        SongModel songToPlay = songsDataBase.returnSongById(songId);

        // The notification switches to the stop icon before it is known whether playback can
        // start; the failure paths below do not reset it.
        PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), songToPlay, R.drawable.ic_stop_white);

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Source flag 0 selects the full song list; any other value selects favorites.
            int flag = prefs.getInt(Constants.KLJUC_ZADNJA_PUSTENA_PESMA_ODAKLE, 0);

            if (songsDataBase == null) {
                songsDataBase = new DataBase(this);
            }

            if (flag == 0) {
                songsList = songsDataBase.VratiSvePesme();
            } else {
                songsList = songsDataBase.vratiSveFavorite();
            }

            // Offline, only songs whose downloaded marker is "1" are kept, in their original
            // order. pok always equals mojaLista.size(), so add(pok, ...) appends. Example: [A
            // "1", B "0", C "1"] becomes [A, C].
            if (!Constants.systemIsOnline) {
                ArrayList<SongModel> mojaLista = new ArrayList<>();
                int pok = 0;
                for (int i = 0; i < this.songsList.size(); i++) {
                    if (this.songsList.get(i).getSongDownloaded().equals("1")) {
                        mojaLista.add(pok, this.songsList.get(i));
                        pok++;
                    }
                }

                songsList = mojaLista;
            }

        } catch (Exception e) {

        }


        // Uses a live isOnline check rather than the cached systemIsOnline, so a connection lost
        // after onCreate is still detected here.
        if (!isOnline() && !songToPlay.getSongDownloaded().equals("1")) {
            ZaustaviPlayer();
            posaljiBroadcastNoInternet();
        } else {
            // Locks are taken before ZaustaviPlayer. ZaustaviPlayer nulls bckPlayer and posts a
            // one-second release check, but a new player is assigned below, so that check finds
            // bckPlayer non-null and the locks stay held.
            ZakljucajLock_ove();
            SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(mContext);
            ZaustaviPlayer();
            // The previous id is read before it is overwritten. Only an actual song change tells
            // the activity to close its lyrics view; replaying the same id leaves the view open.
            int idPomPesme = setting.getInt(Constants.KLJUC_ID_U_BAZI_TRENUTNO_PUSTENE, 1);

            if (idPomPesme != songId) {
                Intent mediaPlayerIntent = new Intent();
                mediaPlayerIntent.setAction(Constants.FILTER_SERVIS_GLAVNA_UGASI_LYRICS_VIEW);
                mContext.sendBroadcast(mediaPlayerIntent);
            }

            SharedPreferences.Editor editor = setting.edit();
            // Every later lookup of the current song (notification buttons, pause, stop, next and
            // previous index search) reads this stored id.
            editor.putInt(Constants.KLJUC_ID_U_BAZI_TRENUTNO_PUSTENE, songId).apply();

            // ZaustaviPlayer always leaves bckPlayer null, so this check is always true here and a
            // fresh player is created.
            if (Constants.bckPlayer == null) {
                Constants.bckPlayer = new MediaPlayer();
            }

            try {
                // Loading is marked true until onPrepared calls posaljiBroadcastAktivnosti, which
                // clears it again.
                setting.edit().putBoolean(Constants.KLJUC_FAZA_UCITAVANJA, true).apply();
                Constants.bckPlayer.reset();
                Constants.bckPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                // Downloaded songs play from a local file descriptor and are prepared
                // synchronously below; other songs use their stream address and prepareAsync, so
                // the UI thread is not blocked on the network.
                boolean isDownloaded = songsDataBase.isDownloaded(songId);
                if (isDownloaded) {
                    FileInputStream fisMp3 = new FileInputStream(songsDataBase.getLokalnaAdresa(songId));
                    Constants.bckPlayer.setDataSource(fisMp3.getFD());
                    fisMp3.close();
                } else {
                    Constants.bckPlayer.setDataSource(songToPlay.getStream());
                }

                // Id that SpremiSledecu stored for the song it pre-loaded; -1 when nothing is
                // stored.
                int idPomPlayera=setting.getInt(Constants.KLJUC_INDEKS_U_BAZI_SLEDECE_POM_PLAYER,-1);

                // The pre-loaded player is used only if it exists, has finished preparing, and
                // holds exactly the requested song. For example, a pre-load of id 7 is reused when
                // the next request is also for id 7; a request for id 9 loads from scratch.
                if(Constants.pomBckPlayer!=null && sledecaSpremna && songToPlay.getID()==idPomPlayera){
                    Constants.bckPlayer.release();
                    Constants.bckPlayer=Constants.pomBckPlayer;

                    // A finished song advances through PustiSledecu, which applies repeat and
                    // shuffle. An error also moves on to the next song instead of stopping.
                    Constants.bckPlayer.setOnCompletionListener(mp -> PustiSledecu());
                    Constants.bckPlayer.setOnPreparedListener(mp -> {
                        mp.start();
                        posaljiBroadcastAktivnosti();
                    });
                    Constants.bckPlayer.setOnErrorListener((mp, what, extra) -> {
                        PustiSledecu();
                        return true;
                    });
                    // start is called directly because pomBckPlayer has already prepared; its
                    // onPrepared will not fire again, so the activity is notified right here.
                    Constants.bckPlayer.start();
                    posaljiBroadcastAktivnosti();
                    // SpremiSledecu assigns a new MediaPlayer to pomBckPlayer, so after the swap
                    // the playing player and the pre-load slot are different objects.
                    SpremiSledecu();
                }
                else {
                    // Listeners are attached after preparing starts. For streams, the prepared
                    // callback starts playback once buffering allows it.
                    if (isDownloaded) {
                        Constants.bckPlayer.prepare();
                    } else {
                        Constants.bckPlayer.prepareAsync();
                    }
                    Constants.bckPlayer.setOnCompletionListener(mp -> PustiSledecu());
                    Constants.bckPlayer.setOnPreparedListener(mp -> {
                        mp.start();
                        posaljiBroadcastAktivnosti();
                    });
                    Constants.bckPlayer.setOnErrorListener((mp, what, extra) -> {
                        PustiSledecu();
                        return true;
                    });
                    SpremiSledecu();
                }



            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Nije uspelo pustanje pesme!", Toast.LENGTH_SHORT).show();
                ZaustaviPlayer();
            }
        }
    }

    /**
     * Asks the activity to show its no-internet dialog; every offline path that cannot play a song
     * sends this.
     */
    private void posaljiBroadcastNoInternet() {
        Intent mediaPlayerIntent = new Intent();
        mediaPlayerIntent.setAction(Constants.FILTER_UPALI_NO_INTERNET_DIJALOG);
        mContext.sendBroadcast(mediaPlayerIntent);
    }


    /**
     * Maps the "actionname" extra to a numeric code and then dispatches on it; unknown names
     * become -1 and are ignored. Exit stops the service and sends a local kill-app broadcast
     * through LocalBroadcastManager, which is separate from the system broadcasts used elsewhere.
     */
    BroadcastReceiver broadcastReceiverNotifPlayer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int action;
            String actionName = intent.getExtras().getString("actionname");

            switch (actionName) {
                case PlayerNotification.ACTION_PLAY:
                    action = 1;
                    break;

                case PlayerNotification.ACTION_NEXT:
                    action = 2;
                    break;

                case PlayerNotification.ACTION_PREVIUOS:
                    action = 0;
                    break;

                case PlayerNotification.ACTION_EXIT:
                    action = 3;
                    break;

                default:
                    action = -1;
            }
            switch (action) {
                case 1:
                    PlayStopFromNotification();
                    break;
                case 2:
                    PustiSledecu();
                    break;
                case 0:
                    PustiPrethodnu();
                    break;
                case 3:
                    stopSelf();
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(Constants.FILTER_KILL_THE_APP));
                    break;
            }
        }
    };




    /**
     * Play/stop button logic for the notification. While a song is still loading, the tap cancels
     * through the activity. While playing, it pauses. Otherwise it asks the activity to resume or
     * restart the stored song. The branches that go through the activity do nothing when
     * MainActivity.activityInstance is null.
     */
    private void PlayStopFromNotification() {
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(AppClass.GetApplicationContext());
        boolean ucitavanje = setting.getBoolean(Constants.KLJUC_FAZA_UCITAVANJA,false);
        int idSong = setting.getInt(Constants.KLJUC_ID_U_BAZI_TRENUTNO_PUSTENE, 1);

        if (songsDataBase == null) {
            songsDataBase = new DataBase(this);
        }
        SongModel song = songsDataBase.returnSongById(idSong);

        if(ucitavanje){
            if(MainActivity.activityInstance!=null){
                MainActivity.activityInstance.ZaustaviPesmu();
                PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(),song,R.drawable.ic_play_button_white);
            }
        } else {
            if (IsBckPlayerPlaying()) {
                PauzirajPlayer();
                PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), song, R.drawable.ic_play_button_white);
            } else {
                if(MainActivity.activityInstance!=null){
                    MainActivity.activityInstance.NastaviPesmuIliPustiIzPocetka(idSong);
                    PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), song, R.drawable.ic_stop_white);
                }
            }
        }
    }

    /**
     * Null-safe playing check; bckPlayer is null whenever ZaustaviPlayer has torn it down.
     */
    private boolean IsBckPlayerPlaying() {
        return Constants.bckPlayer != null && Constants.bckPlayer.isPlaying();
    }

    /**
     * playerPaused is set first because the continue-play broadcast resumes with start() only when
     * this flag is true; otherwise it reloads the song. A pause in a wrong player state throws,
     * which is swallowed. The locks stay held while paused.
     */
    private void PauzirajPlayer() {
        Constants.playerPaused = true;
        if (Constants.bckPlayer != null) {
            try {
                Constants.bckPlayer.pause();
            } catch (Exception e){

            }
        }

        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(this);
        int idSong = setting.getInt(Constants.KLJUC_ID_U_BAZI_TRENUTNO_PUSTENE, 1);
        if (songsDataBase == null) {
            songsDataBase = new DataBase(this);
        }
        SongModel song = songsDataBase.returnSongById(idSong);
        PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), song, R.drawable.ic_play_button_white);
        posaljiBroadcastAktivnosti();

    }

    /**
     * Tears down bckPlayer fully (stop, reset, release) and nulls it; when stop or reset throws,
     * as stop does in the error state, it is still released, so later code can treat null as "no
     * player". playerPaused is cleared so a later continue reloads the song instead of resuming.
     * The pending lock-release check is replaced with a new one-second check.
     */
    private void ZaustaviPlayer() {
        Constants.playerPaused = false;
        UkloniPrethodihandlerZaGasenje();
        if (Constants.bckPlayer != null) {
            try {
                Constants.bckPlayer.stop();
                Constants.bckPlayer.reset();
                Constants.bckPlayer.release();
                Constants.bckPlayer = null;
            } catch (Exception exc) {
                Constants.bckPlayer.release();
                Constants.bckPlayer = null;
            }
        }

        posaljiBroadcastAktivnosti();
        PostaviNoviHandlerZaGasenje();
    }


    //region ukljuci/iskljuci wakelock i lock za wifi
    public void UkloniPrethodihandlerZaGasenje() {
        // Cancels the pending release check, so only one delayed check is ever outstanding.
        if(handlerZaGasenje !=null && runnableZaGasenje !=null)
            handlerZaGasenje.removeCallbacks(runnableZaGasenje);
        handlerZaGasenje = null;
        runnableZaGasenje = null;
    }

    /**
     * Handler() binds to the calling thread's looper; the callers run on the main thread through
     * broadcast receivers and player callbacks.
     */
    public void PostaviNoviHandlerZaGasenje() {
        handlerZaGasenje = new Handler();
        runnableZaGasenje = new Runnable() {
            @Override
            public void run() {
                // Releases the locks only if no new player was created within the second; a quick
                // next/previous after a stop keeps the locks.
                if (Constants.bckPlayer == null) {
                    OslobodiLock_ove();
                }
            }
        };
        handlerZaGasenje.postDelayed(runnableZaGasenje, 1000);
    }

    /**
     * The isHeld checks make repeated calls harmless. With null locks (failed creation), the
     * NullPointerException is caught and logged.
     */
    public void OslobodiLock_ove() {
        try {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }

            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        } catch (Exception e){
            Log.e("playertest",e.toString());
        }
    }

    /**
     * Wake locks are reference-counted by default; the isHeld guard keeps the count at one, so the
     * single release in OslobodiLock_ove is enough. Both locks are acquired without a timeout.
     */
    public void ZakljucajLock_ove() {
        try {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }

            if (!wifiLock.isHeld()) {
                wifiLock.acquire();
            }
        } catch (Exception e){
            Log.e("playertest",e.toString());
        }
    }

    //endregion



    public void PustiSledecuKlik() {
        // User-requested next song, triggered by the FILTER_POKRENI_SLEDECU broadcast and by a
        // failed continue. Unlike PustiSledecu, it wraps from the last song to the first in every
        // repeat mode other than 2. It also checks the network before each play and shows the
        // no-internet dialog instead of playing.
        ZaustaviPlayer();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int flag = prefs.getInt(Constants.KLJUC_ZADNJA_PUSTENA_PESMA_ODAKLE, 0);

        if(songsDataBase==null){
            songsDataBase=new DataBase(this);
        }

        if (flag == 0) {
            songsList = songsDataBase.VratiSvePesme();
        } else {
            songsList = songsDataBase.vratiSveFavorite();
        }

        if(!Constants.systemIsOnline){
            ArrayList<SongModel> mojaLista=new ArrayList<>();
            int pok=0;
            for(int i=0;i<this.songsList.size();i++){
                if(this.songsList.get(i).getSongDownloaded().equals("1")){
                    mojaLista.add(pok,this.songsList.get(i));
                    pok++;
                }
            }

            songsList=mojaLista;
        }

        // Shuffle is on only for the value 1; repeat mode 2 takes priority over shuffle.
        int currentShuffleMode = prefs.getInt(Constants.KLJUC_SHUFFLE_MODE, 0);
        int currentRepeatMode = prefs.getInt(Constants.KLJUC_REPEAT_MODE, 0);

        boolean isShuffleOn = false;

        if (currentShuffleMode == 1) {
            isShuffleOn = true;
        }

        if( this.songsList.size()>0) {
            // 2: ponavlja se trenutna pesma
            if (currentRepeatMode == 2) {
                // A -1 result from the index search, for example when the current song was
                // filtered out offline, falls back to the first song in the list.
                int indeks = Constants.PronadjiIndeksNaosnovuIdjaUBazi(this,songsList);
                if (indeks == -1) {
                    if (!isOnline() && !songsDataBase.isDownloaded(this.songsList.get(0).getID())) {
                        ZaustaviPlayer();
                        posaljiBroadcastNoInternet();
                    } else {
                        pustiPlayer(this.songsList.get(0).getID());
                    }
                } else {
                    if (!isOnline() && !songsDataBase.isDownloaded(this.songsList.get(indeks).getID())) {
                        ZaustaviPlayer();
                        posaljiBroadcastNoInternet();
                    } else {
                        pustiPlayer(this.songsList.get(indeks).getID());
                    }
                }
            } else {
                if (isShuffleOn) {
                    // Random index stored by IzgenerisiRandomIndeksSledece during the last
                    // SpremiSledecu. If the list has shrunk below it, the index is reset to 0 and
                    // the first song plays.
                    int pomIndexUListi = prefs.getInt(Constants.KLJUC_RANDOM_INDEKS_SLEDECE, 0);
                    int id;
                    if (this.songsList.size() > pomIndexUListi) {
                        id = this.songsList.get(pomIndexUListi).getID();
                    } else {
                        prefs.edit().putInt(Constants.KLJUC_RANDOM_INDEKS_SLEDECE, 0).apply();
                        id = this.songsList.get(0).getID();
                    }

                    if (!isOnline() && !songsDataBase.isDownloaded(id)) {
                        ZaustaviPlayer();
                        posaljiBroadcastNoInternet();
                    } else {
                        pustiPlayer(id);
                    }

                } else {
                    int indexSadasnjeIdiUBazi = Constants.PronadjiIndeksNaosnovuIdjaUBazi(this,songsList);

                    if (indexSadasnjeIdiUBazi == -1) {
                        if (!isOnline() && !songsDataBase.isDownloaded(this.songsList.get(0).getID())) {
                            ZaustaviPlayer();
                            posaljiBroadcastNoInternet();
                        } else {
                            pustiPlayer(this.songsList.get(0).getID());
                        }
                    } else {

                        // Example with 5 songs: current index 2 plays index 3, and current index 4
                        // wraps to index 0.
                        if (indexSadasnjeIdiUBazi < this.songsList.size() - 1) {
                            if (!isOnline() && !songsDataBase.isDownloaded(this.songsList.get(indexSadasnjeIdiUBazi + 1).getID())) {
                                ZaustaviPlayer();
                                // Offline, the notification still moves to the target song, with
                                // the play icon, even though nothing starts.
                                PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), this.songsList.get(indexSadasnjeIdiUBazi + 1), R.drawable.ic_play_button_white);
                                posaljiBroadcastNoInternet();
                            } else {
                                pustiPlayer(this.songsList.get(indexSadasnjeIdiUBazi + 1).getID());
                                PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), this.songsList.get(indexSadasnjeIdiUBazi + 1), R.drawable.ic_stop_white);
                            }
                        } else {
                            if (!isOnline() && !songsDataBase.isDownloaded(this.songsList.get(0).getID())) {
                                PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), this.songsList.get(0), R.drawable.ic_play_button_white);
                                ZaustaviPlayer();
                                posaljiBroadcastNoInternet();
                            } else {
                                pustiPlayer(this.songsList.get(0).getID());
                                PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), this.songsList.get(0), R.drawable.ic_stop_white);

                            }
                        }
                    }

                }
            }
        }
    }


    /**
     * Automatic next song, used on completion, on player errors and for the notification next
     * button. It does no network check of its own; pustiPlayer handles the offline case. Repeat 2
     * replays the current song, and shuffle uses the stored random index. Repeat 1 wraps to the
     * first song. Repeat 0 plays nothing after the last song, so playback stays stopped after
     * ZaustaviPlayer.
     */
    public void PustiSledecu() {
        ZaustaviPlayer();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int flag = prefs.getInt(Constants.KLJUC_ZADNJA_PUSTENA_PESMA_ODAKLE, 0);

        if (songsDataBase == null) {
            songsDataBase = new DataBase(this);
        }

        if (flag == 0) {
            songsList = songsDataBase.VratiSvePesme();
        } else {
            songsList = songsDataBase.vratiSveFavorite();
        }
        if(!Constants.systemIsOnline){
            ArrayList<SongModel> mojaLista=new ArrayList<>();
            int pok=0;
            for(int i=0;i<this.songsList.size();i++){
                if(this.songsList.get(i).getSongDownloaded().equals("1")){
                    mojaLista.add(pok,this.songsList.get(i));
                    pok++;
                }
            }

            songsList=mojaLista;
        }

        int currentShuffleMode = prefs.getInt(Constants.KLJUC_SHUFFLE_MODE, 0);
        int currentRepeatMode = prefs.getInt(Constants.KLJUC_REPEAT_MODE, 0);

        boolean isShuffleOn = false;

        if (currentShuffleMode == 1) {
            isShuffleOn = true;
        }

        if( this.songsList.size()>0) {
            if (currentRepeatMode == 2) {
                int indeks = Constants.PronadjiIndeksNaosnovuIdjaUBazi(this,this.songsList);
                if (indeks == -1) {
                    pustiPlayer(this.songsList.get(0).getID());
                    Log.i("test_bug", "7");
                    PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), this.songsList.get(0), R.drawable.ic_stop_white);
                } else {
                    pustiPlayer(this.songsList.get(indeks).getID());
                    Log.i("test_bug", "8");
                    PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), this.songsList.get(indeks), R.drawable.ic_stop_white);
                }
            } else {
                // The notification is rebuilt from the list entry at indeks, which matches the id
                // chosen above, including after the reset to 0.
                if (isShuffleOn) {
                    int pomIndexUListi = prefs.getInt(Constants.KLJUC_RANDOM_INDEKS_SLEDECE, 0);
                    int id;
                    int indeks;
                    if (this.songsList.size() > pomIndexUListi) {
                        id = this.songsList.get(pomIndexUListi).getID();
                        indeks = pomIndexUListi;
                    } else {
                        prefs.edit().putInt(Constants.KLJUC_RANDOM_INDEKS_SLEDECE, 0).apply();
                        id = this.songsList.get(0).getID();
                        indeks = 0;
                    }

                    pustiPlayer(id);
                    Log.i("test_bug", "9");
                    PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), this.songsList.get(indeks), R.drawable.ic_stop_white);

                } else if (currentRepeatMode == 0) {
                    int indexSadasnjeIdiUBazi = Constants.PronadjiIndeksNaosnovuIdjaUBazi(this,this.songsList);

                    if (indexSadasnjeIdiUBazi == -1) {
                        pustiPlayer(this.songsList.get(0).getID());
                        PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), this.songsList.get(0), R.drawable.ic_stop_white);
                    } else {
                        // Example with 3 songs in repeat mode 0: index 0 plays index 1, and index
                        // 2 plays nothing.
                        if (indexSadasnjeIdiUBazi < this.songsList.size() - 1) {
                            pustiPlayer(this.songsList.get(indexSadasnjeIdiUBazi + 1).getID());
                            PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), this.songsList.get(indexSadasnjeIdiUBazi + 1), R.drawable.ic_stop_white);
                        }
                    }


                } else if (currentRepeatMode == 1) {
                    int indexSadasnjeIdiUPreuzetimPesmama = Constants.PronadjiIndeksNaosnovuIdjaUBazi(this,this.songsList);
                    if (indexSadasnjeIdiUPreuzetimPesmama == -1) {
                        pustiPlayer(this.songsList.get(0).getID());
                        PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), this.songsList.get(0), R.drawable.ic_stop_white);
                    } else {
                        // Example with 3 songs in repeat mode 1: index 2 wraps to index 0.
                        if (indexSadasnjeIdiUPreuzetimPesmama < this.songsList.size() - 1) {
                            pustiPlayer(this.songsList.get(indexSadasnjeIdiUPreuzetimPesmama + 1).getID());
                            PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), this.songsList.get(indexSadasnjeIdiUPreuzetimPesmama + 1), R.drawable.ic_stop_white);
                        } else {
                            pustiPlayer(this.songsList.get(0).getID());
                            PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), this.songsList.get(0), R.drawable.ic_stop_white);

                        }
                    }
                }
            }
        }
    }


    /**
     * Previous song with the same list rebuild and mode handling. Outside repeat 2 and shuffle, it
     * steps back one and wraps from the first song to the last. With shuffle on, it takes the same
     * stored random index as the next-song paths, so it jumps to that random pick rather than
     * back.
     */
    public void PustiPrethodnu() {
        ZaustaviPlayer();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int flag = prefs.getInt(Constants.KLJUC_ZADNJA_PUSTENA_PESMA_ODAKLE, 0);

        if (songsDataBase == null) {
            songsDataBase = new DataBase(this);
        }

        if (flag == 0) {
            songsList = songsDataBase.VratiSvePesme();
        } else {
            songsList = songsDataBase.vratiSveFavorite();
        }

        if (!Constants.systemIsOnline) {
            ArrayList<SongModel> mojaLista = new ArrayList<>();
            int pok = 0;
            for (int i = 0; i < this.songsList.size(); i++) {
                if (this.songsList.get(i).getSongDownloaded().equals("1")) {
                    mojaLista.add(pok, this.songsList.get(i));
                    pok++;
                }
            }

            songsList = mojaLista;
        }

        int currentShuffleMode = prefs.getInt(Constants.KLJUC_SHUFFLE_MODE, 0);
        int currentRepeatMode = prefs.getInt(Constants.KLJUC_REPEAT_MODE, 0);

        boolean isShuffleOn = false;

        if (currentShuffleMode == 1) {
            isShuffleOn = true;
        }

        if (this.songsList.size() > 0) {
            if (currentRepeatMode == 2) {
                int indeks = Constants.PronadjiIndeksNaosnovuIdjaUBazi(this,this.songsList);
                if (indeks == -1) {
                    if (!isOnline() && !songsDataBase.isDownloaded(this.songsList.get(0).getID())) {
                        ZaustaviPlayer();
                        PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), this.songsList.get(0), R.drawable.ic_play_button_white);
                        posaljiBroadcastNoInternet();
                    } else {
                        pustiPlayer(this.songsList.get(0).getID());
                        PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), this.songsList.get(0), R.drawable.ic_stop_white);
                    }
                } else {
                    if (!isOnline() && !songsDataBase.isDownloaded(this.songsList.get(indeks).getID())) {
                        ZaustaviPlayer();
                        PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), this.songsList.get(indeks), R.drawable.ic_play_button_white);
                        posaljiBroadcastNoInternet();
                    } else {
                        pustiPlayer(this.songsList.get(indeks).getID());
                        PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), this.songsList.get(indeks), R.drawable.ic_stop_white);
                    }
                }
            } else {
                if (isShuffleOn) {
                    int pomIndexUListi = prefs.getInt(Constants.KLJUC_RANDOM_INDEKS_SLEDECE, 0);
                    int id;
                    int indeks;
                    if (this.songsList.size() > pomIndexUListi) {
                        id = this.songsList.get(pomIndexUListi).getID();
                        indeks = pomIndexUListi;
                    } else {
                        prefs.edit().putInt(Constants.KLJUC_RANDOM_INDEKS_SLEDECE, 0).apply();
                        id = this.songsList.get(0).getID();
                        indeks = 0;
                    }

                    if (!isOnline() && !songsDataBase.isDownloaded(id)) {
                        ZaustaviPlayer();
                        PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), this.songsList.get(indeks), R.drawable.ic_play_button_white);
                        posaljiBroadcastNoInternet();
                    } else {
                        pustiPlayer(id);
                        PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), this.songsList.get(indeks), R.drawable.ic_stop_white);
                    }

                } else if (this.songsList.size() > 0) {
                    int indexSadasnjeIdiUBazi = Constants.PronadjiIndeksNaosnovuIdjaUBazi(this,this.songsList);

                    if (indexSadasnjeIdiUBazi == -1) {
                        if (!isOnline() && !songsDataBase.isDownloaded(this.songsList.get(0).getID())) {
                            ZaustaviPlayer();
                            PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), this.songsList.get(0), R.drawable.ic_play_button_white);
                            posaljiBroadcastNoInternet();
                        } else {
                            pustiPlayer(this.songsList.get(0).getID());
                            PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), this.songsList.get(0), R.drawable.ic_stop_white);
                        }
                    } else {
                        // Example with 4 songs: index 2 plays index 1, and index 0 wraps to index
                        // 3.
                        if (indexSadasnjeIdiUBazi > 0) {
                            if (!isOnline() && !songsDataBase.isDownloaded(this.songsList.get(indexSadasnjeIdiUBazi - 1).getID())) {
                                ZaustaviPlayer();
                                PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), this.songsList.get(indexSadasnjeIdiUBazi - 1), R.drawable.ic_play_button_white);
                                posaljiBroadcastNoInternet();
                            } else {
                                pustiPlayer(this.songsList.get(indexSadasnjeIdiUBazi - 1).getID());
                                PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), this.songsList.get(indexSadasnjeIdiUBazi - 1), R.drawable.ic_stop_white);
                            }
                        } else {
                            if (!isOnline() && !songsDataBase.isDownloaded(this.songsList.get(this.songsList.size() - 1).getID())) {
                                ZaustaviPlayer();
                                PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), this.songsList.get(this.songsList.size() - 1), R.drawable.ic_play_button_white);
                                posaljiBroadcastNoInternet();
                            } else {
                                pustiPlayer(this.songsList.get(this.songsList.size() - 1).getID());
                                PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), this.songsList.get(this.songsList.size() - 1), R.drawable.ic_stop_white);

                            }
                        }
                    }


                }
            }
        }
    }

    /**
     * Restarts the stored current song from the beginning; if the song is not in the rebuilt list,
     * for example after offline filtering, the first song plays instead. It relies on pustiPlayer
     * for the offline check.
     */
    public void PustiTrenutnu() {
        Log.i("player_notif", "PustiTrenutnu");
        ZaustaviPlayer();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int flag = prefs.getInt(Constants.KLJUC_ZADNJA_PUSTENA_PESMA_ODAKLE, 0);

        if (songsDataBase == null) {
            songsDataBase = new DataBase(this);
        }

        if (flag == 0) {
            songsList = songsDataBase.VratiSvePesme();
        } else {
            songsList = songsDataBase.vratiSveFavorite();
        }

        if (!Constants.systemIsOnline) {
            ArrayList<SongModel> mojaLista = new ArrayList<>();
            int pok = 0;
            for (int i = 0; i < this.songsList.size(); i++) {
                if (this.songsList.get(i).getSongDownloaded().equals("1")) {
                    mojaLista.add(pok, this.songsList.get(i));
                    pok++;
                }
            }

            songsList = mojaLista;
        }


        if (this.songsList.size() > 0) {
            int indexSadasnjeIdiUPreuzetimPesmama = Constants.PronadjiIndeksNaosnovuIdjaUBazi(this,this.songsList);
            if (indexSadasnjeIdiUPreuzetimPesmama == -1) {
                pustiPlayer(this.songsList.get(0).getID());
                PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), this.songsList.get(0), R.drawable.ic_stop_white);
            } else {
                pustiPlayer(this.songsList.get(indexSadasnjeIdiUPreuzetimPesmama).getID());
                PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), this.songsList.get(indexSadasnjeIdiUPreuzetimPesmama), R.drawable.ic_stop_white);
            }

        }
    }


    /**
     * The close button only stops the player; the notification and the service stay.
     */
    private final BroadcastReceiver receiverXNotif = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UgasiPlayerXNotif();
        }
    };

    /**
     * Android delivers connectivity changes to an app that targets API 24 or higher only through
     * a receiver registered at run time; this one passes each change on as
     * FILTER_NETWORK_RECEIVER_STATE_CHANGED, which the main control receiver relays to the activity.
     */
    private final BroadcastReceiver receiverPromenaMreze = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent mediaPlayerIntent = new Intent();
            mediaPlayerIntent.setAction(Constants.FILTER_NETWORK_RECEIVER_STATE_CHANGED);
            mContext.sendBroadcast(mediaPlayerIntent);
        }
    };

    /**
     * The next action here goes through PustiSledecuKlik (wrapping, network-checked), not
     * PustiSledecu.
     */
    private final BroadcastReceiver receiverPokreniTrenutnuSledecuPrethodnu = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String receivedAction = intent.getAction();

            if (receivedAction.equals(Constants.FILTER_POKRENI_TRENUTNU)) {
                PustiTrenutnu();
            } else if (receivedAction.equals(Constants.FILTER_POKRENI_SLEDECU)) {
                PustiSledecuKlik();
            } else if (receivedAction.equals(Constants.FILTER_POKRENI_PRETHODNU)) {
                PustiPrethodnu();
            }
        }
    };


    /**
     * Main control receiver from the activity: play, stop, pause, continue, and network-change
     * relay. The song id extra defaults to 1 when it is absent.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String receivedAction = intent.getAction();

            Log.i("player_notif", "service receiver primio intent sa akcijom: " + receivedAction);

            if (receivedAction.equals(Constants.FILTER_GLAVNA_AKTIVNOST_SERVIS_PLAY)) {
                int idSongToPlay = intent.getIntExtra(Constants.KLJUC_INTENT_GLAVNA_AKTIVNOST_SERVIS, 1);
                if (songsDataBase == null) {
                    songsDataBase = new DataBase(mContext);
                }
                // Offline with a song that is not downloaded: stop, show that song with the play
                // icon, and ask for the no-internet dialog instead of loading.
                if ((!isOnline()) && (!songsDataBase.isDownloaded(idSongToPlay))) {
                    ZaustaviPlayer();
                    PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), songsDataBase.returnSongById(idSongToPlay), R.drawable.ic_play_button_white);
                    posaljiBroadcastNoInternet();
                } else {
                    pustiPlayer(idSongToPlay);
                }
            } else if (receivedAction.equals(Constants.FILTER_GLAVNA_AKTIVNOST_SERVIS_STOP)) {
                ZaustaviPlayer();

                SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(AppClass.GetApplicationContext());
                // The stopped song's notification gets the play icon, based on the stored current
                // id.
                int trenString = setting.getInt(Constants.KLJUC_ID_U_BAZI_TRENUTNO_PUSTENE, 1);

                if (songsDataBase == null) {
                    songsDataBase = new DataBase(AppClass.GetApplicationContext());
                }

                SongModel song = songsDataBase.returnSongById(trenString);
                PlayerNotification.createPlayerNotification(AppClass.GetApplicationContext(), song,
                        R.drawable.ic_play_button_white);
            } else if (receivedAction.equals(Constants.FILTER_GLAVNA_AKTIVNOST_SERVIS_PAUSE)) {
                PauzirajPlayer();
            } else if (receivedAction.equals(Constants.FILTER_GLAVNA_AKTIVNOST_SERVIS_CONTINUE_PLAY_AGAIN)) {
                Log.i("plauer_notif_tag", "FILTER_GLAVNA_AKTIVNOST_SERVIS_CONTINUE_PLAY_AGAIN");
                int idSongToPlay = intent.getIntExtra(Constants.KLJUC_INTENT_GLAVNA_AKTIVNOST_SERVIS, 1);
                if (songsDataBase == null) {
                    songsDataBase = new DataBase(mContext);
                }

                // Resumes in place only when a player exists, is not playing, and was paused
                // through PauzirajPlayer. After a stop the player is null, so the else branch
                // reloads the song through pustiPlayer.
                if (Constants.bckPlayer != null &&
                        !Constants.bckPlayer.isPlaying() &&
                        Constants.playerPaused) {


                    //probaj da startujes trenutnu, ako ne uspe probaj da pustis sledecu
                    if ((!isOnline()) && (!songsDataBase.isDownloaded(idSongToPlay))) {
                        PustiSledecuKlik();
                        return;
                    }


                    try {
                        // If start() throws, the same online/downloaded check picks between
                        // skipping ahead and reloading the requested song.
                        Constants.playerPaused = false;
                        Constants.bckPlayer.start();

                    } catch (Exception e) {
                        if ((!isOnline()) && (!songsDataBase.isDownloaded(idSongToPlay))) {
                            PustiSledecuKlik();
                        } else {
                            pustiPlayer(idSongToPlay);
                        }
                        return;
                    }


                    posaljiBroadcastAktivnosti();

                } else {
                    if ((!isOnline()) && (!songsDataBase.isDownloaded(idSongToPlay))) {
                        PustiSledecuKlik();
                    } else {
                        Log.i("plauer_notif_tag","FILTER_GLAVNA_AKTIVNOST_SERVIS_CONTINUE_PLAY_AGAIN 2");
                        pustiPlayer(idSongToPlay);
                    }
                }
            } else if (receivedAction.equals(Constants.FILTER_NETWORK_RECEIVER_STATE_CHANGED)) {
                // Refreshes Constants.systemIsOnline and relays the change to the activity under
                // another action.
                Constants.systemIsOnline = isOnline();
                Intent mediaPlayerIntent = new Intent();
                mediaPlayerIntent.setAction(Constants.FILTER_SERVIS_GLAVNA_AKTIVNOST_NETWORK_STATE_CHANGED);
                context.sendBroadcast(mediaPlayerIntent);
            }


        }


    };


    /**
     * API 11 and above get the custom-view notification; older devices get the standard one.
     */
    public void PosaljiNotifikaciju() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            SaljiNotifikacijuSaKlikabilnimViewomPlayerPusten();
        } else {
            SaljiStandardnuNotifikaciju();
        }
    }

    /**
     * Posts a custom-view notification under NOTIF_ID for the stored song. RemoveControlWidget is
     * passed to setContent as the notification's content view, with the title text and pause image
     * set on it. Tapping opens MainActivity. FLAG_CANCEL_CURRENT replaces any earlier
     * PendingIntent with request code 10242. All three notification methods share NOTIF_ID, so
     * each one replaces the others'.
     */
    public void SaljiNotifikacijuSaKlikabilnimViewomPlayerPusten() {

        RemoveControlWidget rcw = new RemoveControlWidget(mContext, getPackageName(), R.layout.notif_remote_view_clickable);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        if (songsDataBase == null) {
            songsDataBase = new DataBase(this);
        }

        int idPesmeKojaSePustaTrenutno = prefs.getInt(Constants.KLJUC_ID_U_BAZI_TRENUTNO_PUSTENE, 1);
        SongModel pesmaKojaSePustaTrenutno = songsDataBase.returnSongById(idPesmeKojaSePustaTrenutno);

        Intent resultIntent = new Intent(mContext, MainActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 10242, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(pesmaKojaSePustaTrenutno.getName())
                    .setContentIntent(resultPendingIntent)
                    .setContent(rcw);
        } else {
            builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(pesmaKojaSePustaTrenutno.getName())
                    .setContentIntent(resultPendingIntent)
                    .setContent(rcw);
        }
        rcw.setTextViewText(R.id.notif_txt, pesmaKojaSePustaTrenutno.getName());
        rcw.setImageViewResource(R.id.play_stop_control, R.drawable.ic_pause_circle_fill_black_36dp);
        notificationManager.notify(Constants.NOTIF_ID, builder.build());
    }

    /**
     * Same notification as the method above, but its PendingIntent uses request code 10243, so it
     * does not cancel the one created with 10242.
     */
    public void PosaljiKlikabilnuNotifikacijuPlayerSeUcitava() {
        RemoveControlWidget rcw = new RemoveControlWidget(mContext, getPackageName(), R.layout.notif_remote_view_clickable);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        if (songsDataBase == null) {
            songsDataBase = new DataBase(this);
        }

        int idPesmeKojaSePustaTrenutno = prefs.getInt(Constants.KLJUC_ID_U_BAZI_TRENUTNO_PUSTENE, 1);
        SongModel pesmaKojaSePustaTrenutno = songsDataBase.returnSongById(idPesmeKojaSePustaTrenutno);

        Intent resultIntent = new Intent(mContext, MainActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 10243, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(pesmaKojaSePustaTrenutno.getName())
                    .setContentIntent(resultPendingIntent)
                    .setContent(rcw);
        } else {
            builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(pesmaKojaSePustaTrenutno.getName())
                    .setContentIntent(resultPendingIntent)
                    .setContent(rcw);
        }
        rcw.setTextViewText(R.id.notif_txt, pesmaKojaSePustaTrenutno.getName());
        rcw.setImageViewResource(R.id.play_stop_control, R.drawable.ic_pause_circle_fill_black_36dp);
        notificationManager.notify(Constants.NOTIF_ID, builder.build());
    }


    /**
     * Builds a plain notification and sets its contentView directly on the built Notification
     * object. The PendingIntent uses request code 0 and no flags, so an existing matching
     * PendingIntent is reused rather than replaced.
     */
    public void SaljiStandardnuNotifikaciju() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        if (songsDataBase == null) {
            songsDataBase = new DataBase(this);
        }
        int idPesmeKojaSePustaTrenutno = prefs.getInt(Constants.KLJUC_ID_U_BAZI_TRENUTNO_PUSTENE, 1);
        SongModel pesmaKojaSePustaTrenutno = songsDataBase.returnSongById(idPesmeKojaSePustaTrenutno);

        Intent notificationIntent = new Intent(mContext, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);


        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(pesmaKojaSePustaTrenutno.getName())
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher).build();
        notification.contentView = new RemoteViews(getPackageName(), R.layout.notif_remote_view_standard);
        notification.contentView.setImageViewResource(R.id.notif_icon, R.mipmap.ic_launcher);
        notification.contentView.setTextViewText(R.id.textView_notif_standard, pesmaKojaSePustaTrenutno.getName());


        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(Constants.NOTIF_ID, notification);

    }


    /**
     * Entry point for the notification's close action; it only stops the player.
     */
    public void UgasiPlayerXNotif() {
        ZaustaviPlayer();
    }

    /**
     * Returns true if any network of type WIFI or MOBILE is both connected and available. For
     * example, disconnected Wi-Fi plus connected mobile data returns true. Other network types are
     * ignored, and a null ConnectivityManager gives false.
     */
    public boolean isOnline() {
        boolean isConnected = false;
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService((Context.CONNECTIVITY_SERVICE));

        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();

            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI") || networkInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (networkInfo.isConnected())
                        if (networkInfo.isAvailable())
                            isConnected = true;
            }
        }
        return isConnected;

    }


    /**
     * Ringing or off-hook saves the music volume when a call begins from idle (not again when a
     * ringing call is answered), sets it to 0 and mutes the stream, cancelling a restore still
     * pending. Idle unmutes and raises the volume back up after one second. The system sends the
     * current state when the listener is registered; if that state is idle and curVolume is still
     * 0, only the unmute runs.
     */
    private class CallStateListener extends PhoneStateListener {
        private int prethodnoStanje = TelephonyManager.CALL_STATE_IDLE;
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    handlerPojacavanja.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            postepenoPojacavaj();
                        }
                    }, 1000);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // If saving or muting throws, the catch tries to restore the saved volume and
                    // unmute.
                    handlerPojacavanja.removeCallbacksAndMessages(null);
                    try {
                        if (prethodnoStanje == TelephonyManager.CALL_STATE_IDLE) curVolume = AudioMojManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        AudioMojManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                        AudioMojManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    } catch (Exception Ignored) {

                        AudioMojManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, 0);
                        AudioMojManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    }
                    break;
            }
            prethodnoStanje = state;
        }
    }

    /**
     * Unmutes, then raises the stream one step and posts the next step 500 ms later until it
     * reaches curVolume. The real volume is re-read after each step, and the steps end when it did
     * not rise. Example: from 0 to a saved 6, there are six steps over about three seconds, and the
     * main thread stays free between them. Any exception restores curVolume at once.
     */
    public void postepenoPojacavaj() {
        AudioMojManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        int postepenoVolume = AudioMojManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (postepenoVolume < curVolume) {
            try {
                postepenoVolume++;
                AudioMojManager.setStreamVolume(AudioManager.STREAM_MUSIC, postepenoVolume, 0);
                if (AudioMojManager.getStreamVolume(AudioManager.STREAM_MUSIC) >= postepenoVolume) {
                    handlerPojacavanja.postDelayed(this::postepenoPojacavaj, 500);
                }
            } catch (Exception e) {
                AudioMojManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, 0);
                AudioMojManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        }
    }

    /**
     * Pre-loads the song that should follow the one just started into a fresh pomBckPlayer and
     * stores its id for pustiPlayer to match. VratiIndeksSledece returns a song id, not a list
     * position. Any exception while loading leaves sledecaSpremna false, so pustiPlayer falls back
     * to loading that song itself.
     */
    public void SpremiSledecu() {
        sledecaSpremna=false;
        // The previous pre-load is released unless pustiPlayer has just taken it over.
        if (Constants.pomBckPlayer != null && Constants.pomBckPlayer != Constants.bckPlayer) {
            Constants.pomBckPlayer.release();
        }
        Constants.pomBckPlayer=new MediaPlayer();
        int lokalniIndekSledece=VratiIndeksSledece();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefs.edit().putInt(Constants.KLJUC_INDEKS_U_BAZI_SLEDECE_POM_PLAYER,lokalniIndekSledece).apply();

        try {
            if(songsDataBase==null){
                songsDataBase=new DataBase(this);
            }
            SongModel songToPlay=songsDataBase.returnSongById(lokalniIndekSledece);
            Constants.pomBckPlayer.reset();
            Constants.pomBckPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Local files prepare synchronously here, but sledecaSpremna still becomes true only
            // through the onPrepared listener registered below.
            if(songsDataBase.isDownloaded(lokalniIndekSledece)){
                FileInputStream fisMp3 = new FileInputStream(songsDataBase.getLokalnaAdresa(lokalniIndekSledece));
                Constants.pomBckPlayer.setDataSource(fisMp3.getFD());
                fisMp3.close();
                Constants.pomBckPlayer.prepare();
            } else {
                Constants.pomBckPlayer.setDataSource(songToPlay.getStream());
                Constants.pomBckPlayer.prepareAsync();
            }
            Constants.pomBckPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    sledecaSpremna=true;
                }
            });
            Constants.pomBckPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    sledecaSpremna=false;
                    return false;
                }
            });
            Constants.pomBckPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {

                }
            });
        } catch (Exception e){
            sledecaSpremna=false;
        }

    }

    /**
     * Picks the id of the song that should follow, with the same rules as PustiSledecu except that
     * repeat 0 also wraps to the first song. It returns -1 for an empty list, and it overwrites
     * songsList. It draws a new random index before reading it, so the shuffle pick that is
     * pre-loaded is the same one the next navigation call will read. Example: ids [10, 20, 30],
     * current index 1, shuffle off, repeat 0 gives 30.
     */
    public int VratiIndeksSledece() {
        int idSledece=-1;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int odakleprefs = prefs.getInt(Constants.KLJUC_ZADNJA_PUSTENA_PESMA_ODAKLE, 0);

        if (songsDataBase == null) {
            songsDataBase = new DataBase(this);
        }

        if (odakleprefs == 0) {
            songsList = songsDataBase.VratiSvePesme();

        } else {
            songsList = songsDataBase.vratiSveFavorite();
        }

        if(!Constants.systemIsOnline){
            ArrayList<SongModel> mojaLista=new ArrayList<>();
            int pok=0;
            for(int i=0;i<this.songsList.size();i++){
                if(this.songsList.get(i).getSongDownloaded().equals("1")){
                    mojaLista.add(pok,this.songsList.get(i));
                    pok++;
                }
            }

            songsList=mojaLista;
        }


        IzgenerisiRandomIndeksSledece();

        int currentShuffleMode = prefs.getInt(Constants.KLJUC_SHUFFLE_MODE, 0);
        int currentRepeatMode = prefs.getInt(Constants.KLJUC_REPEAT_MODE, 0);

        boolean isShuffleOn = false;

        if (currentShuffleMode == 1) {
            isShuffleOn = true;
        }

        if (songsList.size() > 0) {
            if (currentRepeatMode == 2) {
                int indeks = Constants.PronadjiIndeksNaosnovuIdjaUBazi(this,songsList);
                if (indeks == -1) {
                    idSledece=songsList.get(0).getID();
                } else {
                    idSledece=songsList.get(indeks).getID();
                }
            } else {
                if (isShuffleOn) {
                    int pomIndexUListi = prefs.getInt(Constants.KLJUC_RANDOM_INDEKS_SLEDECE, 0);
                    if (songsList.size() > pomIndexUListi) {
                        idSledece=songsList.get(pomIndexUListi).getID();
                    } else {
                        prefs.edit().putInt(Constants.KLJUC_RANDOM_INDEKS_SLEDECE, 0).apply();
                        idSledece=songsList.get(0).getID();
                    }
                } else if (currentRepeatMode == 0) {
                    int indexSadasnjeIdiUBazi = Constants.PronadjiIndeksNaosnovuIdjaUBazi(this,songsList);
                    if (indexSadasnjeIdiUBazi == -1) {
                        idSledece=songsList.get(0).getID();
                    } else {
                        if (indexSadasnjeIdiUBazi < songsList.size() - 1) {
                            idSledece=songsList.get(indexSadasnjeIdiUBazi + 1).getID();
                        } else {
                            idSledece=songsList.get(0).getID();
                        }
                    }
                } else if (currentRepeatMode == 1) {
                    int indexSadasnjeIdiUPreuzetimPesmama = Constants.PronadjiIndeksNaosnovuIdjaUBazi(this,songsList);
                    if (indexSadasnjeIdiUPreuzetimPesmama == -1) {
                        idSledece=songsList.get(0).getID();
                    } else {
                        if (indexSadasnjeIdiUPreuzetimPesmama < songsList.size() - 1) {
                            idSledece=songsList.get(indexSadasnjeIdiUPreuzetimPesmama + 1).getID();
                        } else {
                            idSledece=songsList.get(0).getID();
                        }
                    }

                }
            }
        }
        return idSledece;
    }

    /**
     * Stores a uniformly random index in [0, size - 1]. Example: 5 songs gives nextInt(5) + 0, so
     * 0 to 4. An empty list, e.g. an emptied favourites list, stores nothing.
     */
    private void IzgenerisiRandomIndeksSledece() {
        if (songsList.isEmpty()) {
            return;
        }
        int minKorisnicki = 0;
        int maxKorisnicki = songsList.size() - 1;

        Random r = new Random();
        int nasumicniKorisniciIndeks = r.nextInt((maxKorisnicki - minKorisnicki) + 1) + minKorisnicki;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefs.edit().putInt(Constants.KLJUC_RANDOM_INDEKS_SLEDECE, nasumicniKorisniciIndeks).apply();
    }



}
