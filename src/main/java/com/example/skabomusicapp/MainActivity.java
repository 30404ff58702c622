/*
 * Hosts the app's single screen, made of a two-tab pager for the album and favorites fragments, a
 * header, and a player fragment, and links them to a background player service, a local database
 * and a song download manager. onCreate starts the service, builds the views and the database,
 * wires the download callbacks and registers two receivers; onDestroy closes the database, cancels
 * downloads, unregisters both receivers and asks the service to stop. Playback commands leave as
 * broadcasts carrying action constants and sometimes a song index. Service and network events come
 * back through the receivers and refresh whichever fragments the adapter returns. A static
 * instance field lets other code reach the activity, and a Handler loop polls the player every 100
 * ms while the activity is resumed to move the player fragment's seek bar.
 */
package com.example.skabomusicapp;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.example.skabomusicapp.adapter.ViewPagerCustomAdapter;
import com.example.skabomusicapp.database.DataBase;
import com.example.skabomusicapp.download.helper.SongsDownloadManager;
import com.example.skabomusicapp.helper.permissions.UserPermisionsHelper;
import com.example.skabomusicapp.model.CategoryModel;
import com.example.skabomusicapp.model.SongModel;
import com.example.skabomusicapp.servis.BackgroundPlayer;
import com.example.skabomusicapp.servis.PlayerNotification;
import com.example.skabomusicapp.utils.Constants;
import com.example.skabomusicapp.view.custom.CustomViewPager;
import com.example.skabomusicapp.view.custom.HeaderView;
import com.example.skabomusicapp.view.dialogs.DialogCustomMoreOptionsFragment;
import com.example.skabomusicapp.view.fragments.FavoritesFragment;
import com.example.skabomusicapp.view.fragments.NavigationHostFragment;
import com.example.skabomusicapp.view.fragments.PlayerFragment;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Marker values for whatWasClickedLast: it starts as the "nothing" marker, and
     * IsPermissionsForDownloadSongsAllowed switches it to the download marker before asking for
     * storage permission.
     */
    public static final String sNothingWasClickedLast = "sNothingWasClickedLast";
    public static final String sDownloadSongClikedLast = "sDownloadSongClikedLast";
    public String whatWasClickedLast = sNothingWasClickedLast; //inicijalna vrednost


    /**
     * Tag under which InitPlayerFragment adds the player fragment; getPlayerFragment looks it up
     * by this same tag, so both must use it.
     */
    public static final String PLAYER_FRAGMENT_TAG = "PLAYER_FRAGMENT_TAG";
    private TabLayout tabLayout;

    /**
     * Album last passed to SetClickedAlbumModel; null until that is first called.
     */
    CategoryModel categoryModel = null;

    /**
     * Set in onCreate and cleared in onDestroy; several playback helpers send through this
     * reference instead of this, so they throw if called while it is null.
     */
    public static MainActivity activityInstance;
    ViewPagerCustomAdapter viewPagerCustomAdapter;
    LocalBroadcastManager mLocalBroadcastManager;
    CustomViewPager viewPager;


    /**
     * Maps pager tabs to adapter positions, and getValue is the index handed to the adapter's
     * getItem. NOT_DEFINED carries 1, the same value as FAVORITES_FRAGMENT, so code reading only
     * the value cannot tell them apart.
     */
    public enum ACTIVE_MODE_IN_VIEW_PAGER {
        NAV_HOST_FRAGMENT(0),
        FAVORITES_FRAGMENT(1),
        NOT_DEFINED(1);

        private final int value;

        private ACTIVE_MODE_IN_VIEW_PAGER(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Tracks the selected tab; it starts at NAV_HOST_FRAGMENT to match setCurrentItem(0) and
     * changes only in onPageSelected.
     */
    ACTIVE_MODE_IN_VIEW_PAGER active_mode_in_view_pager = ACTIVE_MODE_IN_VIEW_PAGER.NAV_HOST_FRAGMENT;

    /**
     * Created in InitDataBase; returnAllFavoriteSongs and UpdaterFavorites re-create it if it is
     * null.
     */
    public DataBase dataBase;

    /**
     * Cached favorites, overwritten with a fresh database query by returnAllFavoriteSongs and
     * UpdaterFavorites.
     */
    ArrayList<SongModel> listFavorites = new ArrayList<>();

    private UserPermisionsHelper userPermisionsHelper;

    HeaderView headerView;


    //interni broadcast
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered through LocalBroadcastManager for this one action only, so kill requests
            // sent in-process finish the activity here.
            if (intent.getAction().equals(Constants.FILTER_KILL_THE_APP)) {
                finish();
            }
        }
    };

    //eksternal broadcast
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the four actions added to the context-registered filter; a kill request can
            // reach both receivers, and each one calls finish.
            String action = intent.getAction();
            if (action.equals(Constants.FILTER_SERVIS_GLAVNA_AKTIVNOST)) {
                // The service reported a change, so both tab fragments and the player fragment are
                // refreshed.
                UpdateSongsAndFavsFragments();
            } else if (action.equals(Constants.FILTER_KILL_THE_APP)) {
                finish();
            } else if (action.equals(Constants.FILTER_UPALI_NO_INTERNET_DIJALOG)) {
                // Only informs the user; the OK button just dismisses the dialog.
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(getResources().getString(R.string.nema_interneta))
                        .setPositiveButton(getResources().getString(R.string.ok_label), null)
                        .show();
            } else if (action.equals(Constants.FILTER_SERVIS_GLAVNA_AKTIVNOST_NETWORK_STATE_CHANGED)) {
                // Unlike UpdateSongsAndFavsFragments, a network change refreshes the two tab
                // fragments but leaves the player fragment alone.
                if (getActiveNavHostFragment() != null) {
                    getActiveNavHostFragment().RefreshSongFragment();
                }
                if (getActiveFavoritesFragment() != null) {
                    getActiveFavoritesFragment().UpdateAdapter();
                }
            }
        }
    };


    /**
     * Only written here by StopDownloadAlbum, which clears it.
     */
    boolean isDownloadAlbumStarted = false;

    SongsDownloadManager songsDownloadManager;
    /**
     * Assigned only inside createChannel on API 26 and later, so it stays null on older devices.
     */
    NotificationManager notificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Set first so that code reaching the activity through the static field during the steps
        // below finds it.
        activityInstance = this;

        // On API 26+ a notification posted to a channel that does not exist is not shown, so the
        // channel is created before the service is started.
        createChannel();

        // Starts the background player with the foreground action; onDestroy sends the matching
        // stop action to the same service.
        Intent startIntent = new Intent(this, BackgroundPlayer.class);
        startIntent.setAction(Constants.ACTION_START_FOREGROUND_SERVICE);
        this.startService(startIntent);
        userPermisionsHelper = new UserPermisionsHelper(MainActivity.this);
        // Order matters: the header and the pager must exist before SetTabsVisibility touches
        // tabLayout, viewPager and headerView, and the database must exist before returnCategories
        // and the download callbacks use it.
        InitHeaderView();
        InitDataBase();
        InitTabsNavView();
        // The returned category list is discarded here.
        returnCategories();
        SetDownloadManager();
        SetTabsVisibility(true);
        // Receivers register only after the views and the adapter exist, since their handlers
        // refresh fragments obtained from the adapter.
        RegisterReceiverForActivity();
        // Added last, replacing whatever is in fragmentContainer; commit runs asynchronously, so
        // getPlayerFragment may still return null straight after onCreate.
        InitPlayerFragment();
    }

    private void createChannel() {
        // Notification channels exist only from API 26; below that nothing is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW makes the channel's notifications make no sound; public lockscreen
            // visibility shows their full content on the lock screen.
            NotificationChannel channel = new NotificationChannel(
                    PlayerNotification.CHANNEL_ID,
                    "S.A.M",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Because replace is used with a fixed tag, calling this again swaps in a fresh fragment
     * instead of stacking a second one.
     */
    private void InitPlayerFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Instantiate your PlayerFragment
        PlayerFragment playerFragment = new PlayerFragment();

        fragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, playerFragment,PLAYER_FRAGMENT_TAG)
                .commit();

    }

    private void InitHeaderView() {
        headerView = findViewById(R.id.header_view);
        // The back arrow goes through onBackPressed so the player fragment can take the press
        // first; stop cancels all downloads, and the start callback does nothing.
        headerView.setHeaderInterface(new HeaderView.HeaderInterface() {
            @Override
            public void BackClicked() {
                onBackPressed();
            }

            @Override
            public void StopAlbumDownload() {
                StopDownloadAlbum();
            }

            @Override
            public void StartAlbumDownload() {
            }
        });
        // Hidden at start because the tabs are showing; SetTabsVisibility always sets it opposite
        // to the tabs.
        headerView.SetbackBtnVisibility(false);
    }

    /**
     * Shows the album's name, cover URL and performer in the header; categoryModel must be
     * non-null or this throws.
     */
    public void SetClickedAlbumModel(CategoryModel categoryModel) {
        this.categoryModel = categoryModel;
        SetActionBarTitle(categoryModel.getCategoryName(), this.categoryModel.getCategoryCoverPhotoUrl(), this.categoryModel.getCategoryPerformer());
    }


    private void SetActionBarTitle(String albumName, String url, String performer) {
        headerView.SetHeaderTitle(albumName, url, performer);
    }

    /**
     * True gives list mode with visible tabs and swiping allowed; false gives detail mode with the
     * back button shown, the tabs hidden and the pager locked on its current page.
     */
    public void SetTabsVisibility(boolean isVisible) {
        if (isVisible) {
            headerView.SetbackBtnVisibility(false);
            tabLayout.setVisibility(View.VISIBLE);
            setViewPagerSwipe(true);
        } else {
            headerView.SetbackBtnVisibility(true);
            tabLayout.setVisibility(View.GONE);
            setViewPagerSwipe(false);
        }

    }

    /**
     * One local and one context-registered receiver; onDestroy undoes each registration once, so
     * this must run once per onCreate.
     */
    private void RegisterReceiverForActivity() {
        //registrur recivera
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.FILTER_KILL_THE_APP);
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);

        //eksterni reciver
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.FILTER_SERVIS_GLAVNA_AKTIVNOST);
        filter.addAction(Constants.FILTER_SERVIS_GLAVNA_AKTIVNOST_NETWORK_STATE_CHANGED);
        filter.addAction(Constants.FILTER_UPALI_NO_INTERNET_DIJALOG);
        filter.addAction(Constants.FILTER_KILL_THE_APP);
        // Context-registered, so broadcasts sent with plain sendBroadcast reach this receiver,
        // which the local receiver above would not.
        registerReceiver(receiver, filter); //eksterni receveir
    }


    public void InitDataBase() {
        dataBase = new DataBase(MainActivity.this);
    }

    public List<CategoryModel> returnCategories() {
        return dataBase.returnAllCategories();
    }


    //----------------------------------VIEW PAGER --------------------------------------
    private void InitTabsNavView() {
        // Built with a page count of 2 for the two tabs; the getItem positions used later come
        // from ACTIVE_MODE_IN_VIEW_PAGER values.
        viewPagerCustomAdapter = new ViewPagerCustomAdapter(getSupportFragmentManager(), 2, MainActivity.this);
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(viewPagerCustomAdapter);

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        // setupWithViewPager created one tab per adapter page, so with fewer than 2 pages getTabAt
        // would return null here.
        tabLayout.getTabAt(0).setText(getString(R.string.tab_title_album));
        tabLayout.getTabAt(1).setText(R.string.tab_title_my_list);

        viewPager.setCurrentItem(0);

        // Swiping starts disabled, but SetTabsVisibility(true) later in onCreate turns it on.
        viewPager.setPagingEnabled(false);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Position 0 maps to NAV_HOST_FRAGMENT, 1 to FAVORITES_FRAGMENT, and any other
                // position to NOT_DEFINED.
                switch (i) {
                    case 0:
                        active_mode_in_view_pager = ACTIVE_MODE_IN_VIEW_PAGER.NAV_HOST_FRAGMENT;
                        break;
                    case 1:
                        active_mode_in_view_pager = ACTIVE_MODE_IN_VIEW_PAGER.FAVORITES_FRAGMENT;
                        break;
                    default:
                        active_mode_in_view_pager = ACTIVE_MODE_IN_VIEW_PAGER.NOT_DEFINED;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void setViewPagerSwipe(boolean isVisible) {
        viewPager.setPagingEnabled(isVisible);
    }

    public ACTIVE_MODE_IN_VIEW_PAGER getActive_mode_in_view_pager() {
        return active_mode_in_view_pager;
    }

    /**
     * Returns whatever the adapter's getItem gives for position 0; it is null only before
     * InitTabsNavView has built the adapter.
     */
    private NavigationHostFragment getActiveNavHostFragment() {
        if (viewPagerCustomAdapter == null) {
            return null;
        }
        return (NavigationHostFragment) viewPagerCustomAdapter.getItem(ACTIVE_MODE_IN_VIEW_PAGER.NAV_HOST_FRAGMENT.getValue()); //NavigationPostion = 0;
    }

    private FavoritesFragment getActiveFavoritesFragment() {
        if (viewPagerCustomAdapter == null) {
            return null;
        }
        return (FavoritesFragment) viewPagerCustomAdapter.getItem(ACTIVE_MODE_IN_VIEW_PAGER.FAVORITES_FRAGMENT.getValue()); //NavigationPostion = 1;
    }

    /**
     * Null until the transaction from InitPlayerFragment has executed.
     */
    private PlayerFragment getPlayerFragment() {
        FragmentManager fm = getSupportFragmentManager();
        return (PlayerFragment) fm.findFragmentByTag(PLAYER_FRAGMENT_TAG);
    }

    public ArrayList<SongModel> ReturnCategoryByName(String categoryName) {
        return dataBase.returnAllSongsFromCategory(categoryName);

    }

    public int ReturnSongsNuberByCategory(String categoryName) {
        return dataBase.returnSongsNumberForCategory(categoryName);

    }

    /**
     * Re-creates the database if it is missing, replaces the cached list with a fresh query and
     * returns that same list.
     */
    public List<SongModel> returnAllFavoriteSongs() {
        if (dataBase == null) {
            dataBase = new DataBase(MainActivity.this);

        }
        return listFavorites = dataBase.vratiSveFavorite();
    }

    /**
     * Each playback helper sends a global broadcast named by an action constant, and the song
     * helpers add the index under KLJUC_INTENT_GLAVNA_AKTIVNOST_SERVIS. The intents name no
     * target, so any receiver registered for the action gets them.
     */
    public void NastaviPesmuIliPustiIzPocetka(int songIndex) {
        Intent intent = new Intent();
        intent.setAction(Constants.FILTER_GLAVNA_AKTIVNOST_SERVIS_CONTINUE_PLAY_AGAIN);
        intent.putExtra(Constants.KLJUC_INTENT_GLAVNA_AKTIVNOST_SERVIS, songIndex);
        sendBroadcast(intent);
    }

    public void PustiSledecu() {
        Intent intent = new Intent();
        intent.setAction(Constants.FILTER_POKRENI_SLEDECU);
        sendBroadcast(intent);
    }

    /**
     * Sends through the static instance rather than this, so calling it after onDestroy throws a
     * NullPointerException.
     */
    public void PustiPrethodnu() {
        Intent intent = new Intent();
        intent.setAction(Constants.FILTER_POKRENI_PRETHODNU);
        MainActivity.activityInstance.sendBroadcast(intent);
    }

    public void PauzirajPesmu() {
        Log.i("pauza_test", "zove_pauziraj ManinActivity");
        Intent intent = new Intent();
        intent.setAction(Constants.FILTER_GLAVNA_AKTIVNOST_SERVIS_PAUSE);
        MainActivity.activityInstance.sendBroadcast(intent);
    }

    public void PustiPesmu(int songIndex) {
        Log.i("songs_fragment", "PustiPesmu" + songIndex);
        Intent intent = new Intent();
        intent.setAction(Constants.FILTER_GLAVNA_AKTIVNOST_SERVIS_PLAY);
        intent.putExtra(Constants.KLJUC_INTENT_GLAVNA_AKTIVNOST_SERVIS, songIndex);
        MainActivity.activityInstance.sendBroadcast(intent);
    }

    public void ZaustaviPesmu() {
        Log.i("songs_fragment", "ZaustaviPesmu");
        Intent intent = new Intent();
        intent.setAction(Constants.FILTER_GLAVNA_AKTIVNOST_SERVIS_STOP);
        MainActivity.activityInstance.sendBroadcast(intent);
    }


    /**
     * commitAllowingStateLoss lets the dialog be added even after state was saved, at the cost of
     * it not being restored. Any exception is swallowed, so a failure shows nothing.
     */
    public void PrikaziCustomDiajlogMoreOtions() {
        try {

            FragmentManager manager = getSupportFragmentManager();
            DialogCustomMoreOptionsFragment myDialogFragment = DialogCustomMoreOptionsFragment.newInstance("Some title");

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(myDialogFragment, Constants.TAG__MOREOPTIONS_DIALOG__FRAGMENT);
            transaction.commitAllowingStateLoss();

        } catch (Exception e) {

        }

    }

    /**
     * Writes the flag, refreshes the cache and passes only the changed song to the favorites
     * fragment. Example: SongId 7 with favorite true calls setFavorite(7, true) and then
     * AddFavorite with song 7's record.
     */
    public void UpdaterFavorites(int SongId, boolean favorite, String categoryName) {
        if (dataBase == null) {
            dataBase = new DataBase(MainActivity.this);
        }

        dataBase.setFavorite(SongId, favorite);
        listFavorites = dataBase.vratiSveFavorite();
        if (getActiveFavoritesFragment() != null) {
            if (favorite) {
                getActiveFavoritesFragment().AddFavorite(dataBase.returnSongById(SongId));
            } else {
                getActiveFavoritesFragment().RemoveFavorite(dataBase.returnSongById(SongId));
            }
        }

    }

    /**
     * Refreshes the song list and the favorites adapter, then re-binds the player interface before
     * refreshing the player.
     */
    public void UpdateSongsAndFavsFragments() {
        NavigationHostFragment navHostFragment = getActiveNavHostFragment();
        if (navHostFragment != null) {
            navHostFragment.RefreshSongFragment();
        }
        FavoritesFragment favoritesFragment = getActiveFavoritesFragment();
        if (favoritesFragment != null) {
            favoritesFragment.UpdateAdapter();
        }
        if (getPlayerFragment() != null) {
            getPlayerFragment().SetPlayerInterface();
            getPlayerFragment().Refresh();
        }
    }

    public void UpdateujListuUFavoritesFragmentu() {
        FavoritesFragment favoritesFragment;
        favoritesFragment = (FavoritesFragment) VratiFragment(Constants.TAG_FAVORITES_FRAGMENT);
    }

    /**
     * Unchecked cast to whatever type the caller assigns; a tag held by another fragment type
     * throws ClassCastException at the call site, and an unknown tag gives null.
     */
    public <T> T VratiFragment(String fragmentTag) {
        return (T) getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }


    /**
     * Every callback refreshes both tab fragments and then forwards the event to the more-options
     * dialog if it is attached; the success callback first records the file path and the
     * downloaded flag.
     */
    private void SetDownloadManager() {
        songsDownloadManager = new SongsDownloadManager(this);

        songsDownloadManager.setCallBack(new SongsDownloadManager.callbackDownloadManager() {
            @Override
            public void downloadStarted(int songId) {
                NavigationHostFragment currentFragment = getActiveNavHostFragment();
                if (currentFragment != null) {
                    currentFragment.RefreshSongFragment();
                }

                FavoritesFragment favoritesFragment = getActiveFavoritesFragment();
                if (favoritesFragment != null) {
                    favoritesFragment.UpdateAdapter();
                }


                //More OPtions Custom Dialog Fragment:
                DialogCustomMoreOptionsFragment moreOptionsDialogFragment = VratiFragment(Constants.TAG__MOREOPTIONS_DIALOG__FRAGMENT);
                if (moreOptionsDialogFragment != null) {
                    moreOptionsDialogFragment.downloadStarted(songId);
                }
            }

            @Override
            public void downloadProgressErrorocured(int songId) {

                //u playlistama
                NavigationHostFragment currentFragment = getActiveNavHostFragment();
                if (currentFragment != null) {
                    currentFragment.RefreshSongFragment();
                }

                FavoritesFragment favoritesFragment = getActiveFavoritesFragment();
                if (favoritesFragment != null) {
                    favoritesFragment.UpdateAdapter();
                }


                //More OPtions Custom Dialog Fragment:
                DialogCustomMoreOptionsFragment moreOptionsDialogFragment = VratiFragment(Constants.TAG__MOREOPTIONS_DIALOG__FRAGMENT);
                if (moreOptionsDialogFragment != null) {
                    moreOptionsDialogFragment.downloadProgressErrorocured(songId);
                }
            }

            @Override
            public void downloadProgressFinishedSuccsesfully(int songId) {
                Log.i("test_download", "-----> MainActivity" + songId + "Test za download downloadProgressFinishedSuccsesfully with id: " + songId);
                // Path is external-storage root, DOWNLOAD_FOLDER_NAME, then the song name plus
                // .mp3, so a song named "Song" maps to root/folder/Song.mp3. mkdirs creates the
                // folder when missing and its result is ignored.
                File directory = Environment.getExternalStorageDirectory();
                File myDirectory = new File(directory.getAbsolutePath() + "/" + Constants.DOWNLOAD_FOLDER_NAME);
                myDirectory.mkdirs();
                String saveFilePath = myDirectory.getAbsolutePath() + File.separator
                        + dataBase.returnSongById(songId).getName() + ".mp3";

                dataBase.setLokalnaAdresa(songId, saveFilePath);

                // The path is stored before the downloaded flag, so anything that sees the flag
                // set also finds a path.
                dataBase.setDownloaded(songId, true);

                Toast.makeText(activityInstance, R.string.song_downloaded_tast_msg, Toast.LENGTH_SHORT).show();

                //u playlistama
                NavigationHostFragment currentFragment = getActiveNavHostFragment();
                if (currentFragment != null) {
                    currentFragment.RefreshSongFragment();
                }

                FavoritesFragment favoritesFragment = getActiveFavoritesFragment();
                if (favoritesFragment != null) {
                    favoritesFragment.UpdateAdapter();
                }


                //More OPtions Custom Dialog Fragment:
                DialogCustomMoreOptionsFragment moreOptionsDialogFragment = VratiFragment(Constants.TAG__MOREOPTIONS_DIALOG__FRAGMENT);
                if (moreOptionsDialogFragment != null) {
                    moreOptionsDialogFragment.downloadProgressFinishedSuccsesfully(songId);
                }
            }

            @Override
            public void downloadProgressChanged(int songId, int currentProgress) {
                Log.i("test_download", "-----> " + "MainActivity" + songId + ""
                        + "Test za download downloadProgressChanged with id: " + songId
                        + " current progress is " + currentProgress +
                        " %");

                //u playlistama
                NavigationHostFragment currentFragment = getActiveNavHostFragment();
                if (currentFragment != null) {
                    currentFragment.RefreshSongFragment();
                }

                FavoritesFragment favoritesFragment = getActiveFavoritesFragment();
                if (favoritesFragment != null) {
                    favoritesFragment.UpdateAdapter();
                }

                //More OPtions Custom Dialog Fragment:
                DialogCustomMoreOptionsFragment moreOptionsDialogFragment = VratiFragment(Constants.TAG__MOREOPTIONS_DIALOG__FRAGMENT);
                if (moreOptionsDialogFragment != null) {
                    moreOptionsDialogFragment.downloadProgressChanged(songId, currentProgress);
                }
            }

            @Override
            public void downloadCanceled(int songId) {
                //u playlistama
                NavigationHostFragment currentFragment = getActiveNavHostFragment();
                if (currentFragment != null) {
                    currentFragment.RefreshSongFragment();
                }

                FavoritesFragment favoritesFragment = getActiveFavoritesFragment();
                if (favoritesFragment != null) {
                    favoritesFragment.UpdateAdapter();
                }


                //More OPtions Custom Dialog Fragment:
                DialogCustomMoreOptionsFragment moreOptionsDialogFragment = VratiFragment(Constants.TAG__MOREOPTIONS_DIALOG__FRAGMENT);
                if (moreOptionsDialogFragment != null) {
                    moreOptionsDialogFragment.downloadCanceled(songId);
                }
            }
        });
    }


    /**
     * Cancels every download, not only one album's, then refreshes the album tab; this throws if
     * the adapter has not been built.
     */
    private void StopDownloadAlbum() {
        //zaustavi korisnik !

        isDownloadAlbumStarted = false;
        songsDownloadManager.PrekiniDownloadSvihPesama();
        getActiveNavHostFragment().RefreshSongFragment();


    }

    public SongsDownloadManager getSongsDownloadManager() {
        return songsDownloadManager;
    }

    /**
     * Thin wrappers that let fragments reach the shared download manager by song id.
     */
    public void SkiniPesmu(int songId) {
        songsDownloadManager.downloadSongWithId(songId);
    }

    public boolean proveriDaLiJeDownloadProgressUToku(int songId) {

        return songsDownloadManager.isDownloadInProgrees(songId);
    }

    public int VratitrenutniProgress(int songId) {

        return songsDownloadManager.VratiTrenutniProgress(songId);
    }

    public void ObustaviDownloadPesme(int songId) {

        songsDownloadManager.PrekiniDownload(songId);
    }


    /**
     * Created when the activity object is constructed on the main thread, so the runnable runs on
     * the UI thread and may touch the seek bar.
     */
    Handler hn = new Handler();

    /**
     * Playback position as a whole percent, truncated: 30000 ms of 120000 ms gives 0.25 * 100 =
     * 25.
     */
    public int currentProgressPercentige;


    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            // With no player, or while it is paused, nothing is updated, but the loop still
            // reschedules below.
            if (Constants.bckPlayer == null) {

            } else if ((Constants.bckPlayer != null) && (Constants.bckPlayer.isPlaying())) {
                Log.i("test_log", "Current progress: " + Constants.bckPlayer.getCurrentPosition());
                currentProgressPercentige = (int) (((float) Constants.bckPlayer.getCurrentPosition() / Constants.bckPlayer.getDuration()) * 100);
                Log.i("test_log", "currentProgressPercentige: " + currentProgressPercentige);
                if(getPlayerFragment()!=null){
                    getPlayerFragment().seekBar.setProgress(currentProgressPercentige);
                }

            }

            // Reposts itself on every pass, so the loop runs until stopCheckingprogress removes it
            // in onPause.
            checkprogress();
        }

    };

    private void stopCheckingprogress() {
        hn.removeCallbacks(runnable);
    }

    private void checkprogress() {
        // Each call queues another pending copy; onResume calls it once per resume, and
        // removeCallbacks in onPause clears every pending copy.
        hn.postDelayed(runnable, 100);
    }

    /**
     * Returns true at once when storage write permission is granted; otherwise it starts a request
     * and returns false, so the download does not start from this call.
     */
    public boolean IsPermissionsForDownloadSongsAllowed() {
        whatWasClickedLast = sDownloadSongClikedLast;
        // The same storage request code goes to RequestUserPermission together with the last
        // click, so the permission result can be matched to the download action.
        if (userPermisionsHelper.CheckIfUserPermmisionGranted(UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST)) return true;
        userPermisionsHelper.RequestUserPermission(UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST, whatWasClickedLast);
        return false;
    }

    @Override
    protected void onDestroy() {
        // Errors on close are ignored, so the rest of teardown still runs.
        try {
            dataBase.close();
        }catch(Exception e){

        }


        // Downloads are cancelled and both receivers removed, then the stop action tells the
        // service to leave the foreground.
        songsDownloadManager.PrekiniDownloadSvihPesama();
        unregisterReceiver(receiver);
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);


        Intent stopIntent = new Intent(this, BackgroundPlayer.class);
        stopIntent.setAction(Constants.ACTION_STOP_FOREGROUND_SERVICE);
        this.startService(stopIntent);



        // Cleared before super.onDestroy, so static callers see null instead of a finished
        // activity.
        activityInstance = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The player fragment gets the press first; when it returns true the press is consumed,
        // otherwise default back handling runs.
        if (getPlayerFragment() != null && getPlayerFragment().OnBackPressed()) {

        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the seek-bar loop while the activity is not in front, then lets the player
        // fragment react to the pause.
        stopCheckingprogress();
        if (getPlayerFragment() != null) {
            getPlayerFragment().OnPause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the polling loop every time the activity comes to the front, including the
        // first start after onCreate.
        checkprogress();
    }
}
