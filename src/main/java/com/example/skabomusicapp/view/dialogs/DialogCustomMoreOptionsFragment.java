/*
 * Full-screen translucent dialog of options for one song: toggle favorite, and download, delete or
 * cancel a download. The song is not taken from arguments. Each handler rereads its id from
 * default SharedPreferences under KLJUC_ID_U_BAZI_KLIKNUTE_ZA_MORE_OPTIONS, defaulting to 1. A
 * second key records the opening screen: 0 means the songs list, anything else favorites. Database
 * reads, permission checks and starting or cancelling downloads all go through
 * MainActivity.activityInstance, and the public download* methods let the activity ask the dialog
 * to redraw.
 */
package com.example.skabomusicapp.view.dialogs;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.example.skabomusicapp.AppClass;
import com.example.skabomusicapp.MainActivity;
import com.example.skabomusicapp.R;
import com.example.skabomusicapp.model.SongModel;
import com.example.skabomusicapp.utils.Constants;
import com.example.skabomusicapp.utils.Utils;

import java.io.File;

public class DialogCustomMoreOptionsFragment extends DialogFragment {

    LinearLayout background;
    RelativeLayout moreOtionsWrapRL;
    Button coliderButtonMoreOptions;
    TextView moreOptionstitle, addRemoveFavText;
    ImageView favIcon;
    ImageView download_icon;
    TextView download_text;
    LinearLayout addRemoveFavLL;
    LinearLayout downloadLL;
    LinearLayout downloadInProgressLL;
    ProgressBar downloadProgressBar;
    boolean downloadAllowed = false;

    public DialogCustomMoreOptionsFragment() {
        // With no frame and a translucent theme the window draws nothing of its own, so the
        // layout's tinted background forms the whole overlay.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    /**
     * Stores the given title in the arguments bundle under the key "title".
     */
    public static DialogCustomMoreOptionsFragment newInstance(String title) {
        DialogCustomMoreOptionsFragment frag = new DialogCustomMoreOptionsFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_more_options_dialog, container, false);
        getArguments();
        moreOtionsWrapRL = view.findViewById(R.id.moreOptionsWrap);
        background = view.findViewById(R.id.background);
        // MULTIPLY combines dialog_bg_color with the background drawable's own colors to tint it.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(AppClass.GetApplicationContext().getResources().getColor(R.color.dialog_bg_color), PorterDuff.Mode.MULTIPLY);
        background.getBackground().setColorFilter(colorFilter);
        moreOtionsWrapRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //blank to catch and stop activation of background UI buttons behind mor options dialog fragemnt
            }
        });
        // Tapping this button closes the dialog through UgasiMoreOptionsView.
        coliderButtonMoreOptions = view.findViewById(R.id.colider_btn_more_options);
        coliderButtonMoreOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UgasiMoreOptionsView();
            }
        });
        moreOptionstitle = view.findViewById(R.id.more_options_title);
        // Selecting a TextView lets a marquee ellipsize, if the layout sets one, scroll long text.
        moreOptionstitle.setSelected(true);
        addRemoveFavText = view.findViewById(R.id.ad_remove_fav_text);
        addRemoveFavText.setSelected(true);
        favIcon = view.findViewById(R.id.fav_icon);
        download_icon = view.findViewById(R.id.download_icon);
        download_text = view.findViewById(R.id.download_text);
        addRemoveFavLL = view.findViewById(R.id.AddFavLL);
        addRemoveFavLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is reread on each tap rather than captured, so the handler acts on
                // whatever song is stored now.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppClass.GetApplicationContext());
                int idUBazi = sp.getInt(Constants.KLJUC_ID_U_BAZI_KLIKNUTE_ZA_MORE_OPTIONS, 1);
                SongModel songModel = MainActivity.activityInstance.dataBase.returnSongById(idUBazi);
                // Favorite is the string "1" when set; "1" triggers removal (false) and any other
                // value triggers adding (true). The target fragment id follows the origin key. For
                // example, favorite "1" opened from favorites calls UpdaterFavorites(id, false,
                // ID_FAVORITES_FRAGMENT).
                if (songModel.getFavorite().equals("1")) {
                    if (sp.getInt(Constants.KLJUC_ODAKLE_JE_OTVOREN_MORE_OPTIONS, 0) == 0) {
                        MainActivity.activityInstance.UpdaterFavorites(idUBazi, false, Constants.ID_SONGS_FRAGMENT);
                    } else {
                        MainActivity.activityInstance.UpdaterFavorites(idUBazi, false, Constants.ID_FAVORITES_FRAGMENT);
                    }
                } else {
                    if (sp.getInt(Constants.KLJUC_ODAKLE_JE_OTVOREN_MORE_OPTIONS, 0) == 0) {
                        MainActivity.activityInstance.UpdaterFavorites(idUBazi, true, Constants.ID_SONGS_FRAGMENT);
                    } else {
                        MainActivity.activityInstance.UpdaterFavorites(idUBazi, true, Constants.ID_FAVORITES_FRAGMENT);
                    }
                }
                // From the songs list the dialog stays open and only its favorite label and icon
                // are redrawn.
                if (sp.getInt(Constants.KLJUC_ODAKLE_JE_OTVOREN_MORE_OPTIONS, 0) == 0) {
                    PodesiDijalogMoreOptions(idUBazi);
                } else {
                    //opened from favorites fragment: refresh its list and close the dialog
                    MainActivity.activityInstance.UpdateujListuUFavoritesFragmentu();
                    UgasiMoreOptionsView();
                }


            }
        });
        // Initial id, used to fill the dialog before any tap.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppClass.GetApplicationContext());
        int idUBazi = sp.getInt(Constants.KLJUC_ID_U_BAZI_KLIKNUTE_ZA_MORE_OPTIONS, 1);


        downloadLL = view.findViewById(R.id.DownloadLL);
        downloadInProgressLL = view.findViewById(R.id.DownloadInProgressLL);
        downloadProgressBar = view.findViewById(R.id.progressBar);

        MainActivity.activityInstance.dataBase.returnSongById(idUBazi);

        downloadLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadujBrisiPesmu();
            }
        });
        // The in-progress row acts as a cancel button for the current song's download.
        downloadInProgressLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppClass.GetApplicationContext());
                int idUBazi = sp.getInt(Constants.KLJUC_ID_U_BAZI_KLIKNUTE_ZA_MORE_OPTIONS, 1);
                MainActivity.activityInstance.ObustaviDownloadPesme(idUBazi);
            }
        });


        // Title and favorite state are filled first, then UpdateujInterface picks which download
        // row to show.
        PodesiDijalogMoreOptions(idUBazi);

        UpdateujInterface();

        return view;
    }


    /**
     * Does nothing if the activity reports download permissions missing. A downloaded song ("1")
     * has its local file deleted, is marked not downloaded, and both lists and this dialog are
     * refreshed. Otherwise a download starts only when online; offline shows a toast.
     */
    private void DownloadujBrisiPesmu() {
        if (MainActivity.activityInstance.IsPermissionsForDownloadSongsAllowed()) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppClass.GetApplicationContext());
            int idUBazi = sp.getInt(Constants.KLJUC_ID_U_BAZI_KLIKNUTE_ZA_MORE_OPTIONS, 1);
            SongModel songModel = MainActivity.activityInstance.dataBase.returnSongById(idUBazi);
            if (songModel.getSongDownloaded().equals("1")) {
                File fdelete = new File(songModel.getLocalAddress());
                fdelete.delete();
                Toast.makeText(MainActivity.activityInstance, R.string.song_deleted_tast_msg, Toast.LENGTH_SHORT).show();
                MainActivity.activityInstance.dataBase.setDownloaded(songModel.getID(), false);
                MainActivity.activityInstance.UpdateSongsAndFavsFragments();
                UpdateujInterface();
            } else {
                if (Utils.isOnline()) {
                    MainActivity.activityInstance.SkiniPesmu(songModel.getID());
                } else {
                    Toast.makeText(AppClass.GetApplicationContext(), AppClass.GetApplicationContext().getResources().getString(R.string.nema_interneta), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Applied only when the update is for the song this dialog shows. With stored id 5, an update
     * for id 7 is logged but the bar is unchanged.
     */
    public void downloadProgressChanged(int idUBazi, int progress) {
        Log.i("test_pb_download", "downloadProgressChanged u dialogMoreOptions frag, id u bazi = " + idUBazi + " progress = " + progress);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppClass.GetApplicationContext());
        int idUBaziKliknutog = sp.getInt(Constants.KLJUC_ID_U_BAZI_KLIKNUTE_ZA_MORE_OPTIONS, 1);
        if (idUBaziKliknutog == idUBazi) {
            downloadProgressBar.setProgress(progress);
        }
    }

    /**
     * These callbacks ignore their id argument and redraw from the current database and activity
     * state.
     */
    public void downloadCanceled(int idUBaziKliknuto) {
        UpdateujInterface();
    }

    public void downloadProgressFinishedSuccsesfully(int idUBazi) {
        UpdateujInterface();
    }

    public void downloadProgressErrorocured(int idUBazi) {
        UpdateujInterface();
    }

    public void downloadStarted(int idUBazi) {
        UpdateujInterface();
    }

    /**
     * dismissAllowingStateLoss closes the dialog even after the activity has saved its state,
     * where a plain dismiss would throw.
     */
    private void UgasiMoreOptionsView() {
        dismissAllowingStateLoss();
    }

    /**
     * Reloads the song by id and sets the title plus the favorite label and icon; only the string
     * "1" counts as favorite.
     */
    void PodesiDijalogMoreOptions(int idUBazi) {
        SongModel songModel = MainActivity.activityInstance.dataBase.returnSongById(idUBazi);
        moreOptionstitle.setText(songModel.getName());

        if (songModel.getFavorite().equals("1")) {
            addRemoveFavText.setText(getResources().getString(R.string.remove_from_fav));
            favIcon.setImageResource(R.drawable.ic_favorite_active);
        } else {
            addRemoveFavText.setText(getResources().getString(R.string.add_to_fav));
            favIcon.setImageResource(R.drawable.ic_favorite_inactive);
        }
    }

    /**
     * Chooses one of three states: downloaded shows the delete row; not downloaded but in progress
     * shows the progress row at its current value; otherwise it shows the download row. Any
     * exception thrown inside is caught, and the rows stay as they were.
     */
    public void UpdateujInterface() {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppClass.GetApplicationContext());
            int idUBazi = sp.getInt(Constants.KLJUC_ID_U_BAZI_KLIKNUTE_ZA_MORE_OPTIONS, 1);
            SongModel songModel = MainActivity.activityInstance.dataBase.returnSongById(idUBazi);
            if (songModel.getSongDownloaded().equals("1")) {
                downloadLL.setVisibility(View.VISIBLE);
                downloadInProgressLL.setVisibility(View.GONE);

                download_icon.setImageResource(R.drawable.ic_delete_active);
                download_text.setText((AppClass.GetApplicationContext().getResources().getString(R.string.dialog_delete_txt)));
            } else {
                // In-progress is checked only for songs not yet downloaded, so a downloaded flag
                // wins over an active download.
                if (MainActivity.activityInstance.proveriDaLiJeDownloadProgressUToku(idUBazi)) {
                    downloadLL.setVisibility(View.GONE);
                    downloadInProgressLL.setVisibility(View.VISIBLE);
                    downloadProgressBar.setProgress(MainActivity.activityInstance.VratitrenutniProgress(idUBazi));
                } else {
                    downloadLL.setVisibility(View.VISIBLE);
                    downloadInProgressLL.setVisibility(View.GONE);

                    download_icon.setImageResource(R.drawable.ic_download);
                    download_text.setText(AppClass.GetApplicationContext().getResources().getString(R.string.dialog_download_txt));
                }
            }
        } catch (Exception ex) {

        }


    }

}
