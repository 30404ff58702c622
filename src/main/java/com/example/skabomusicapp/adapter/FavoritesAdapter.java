/*
 * Shows the favorite songs as numbered rows and reflects app-wide playback and download state in
 * each row. Each bind reads the current song ID and loading flag from shared preferences, the
 * static Constants.bckPlayer, and MainActivity.activityInstance for download progress and the
 * database, so all of these must be ready before rows bind. Row and more-options taps pass the row
 * position to the SongsAdapterInterface listener, which also starts and stops the row loader
 * animation. addItem and removeItem change the list in place and notify the RecyclerView.
 */
package com.example.skabomusicapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.example.skabomusicapp.AppClass;
import com.example.skabomusicapp.MainActivity;
import com.example.skabomusicapp.R;
import com.example.skabomusicapp.model.SongModel;
import com.example.skabomusicapp.utils.Constants;
import com.example.skabomusicapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.SongHolder>
{
    /**
     * The constructor swaps in the caller's list, which addItem and removeItem then modify
     * directly.
     */
    List<SongModel> songsList = new ArrayList<>();
    Context context;
    /**
     * Set through setSongsAdapterInterface. The more-options tap and the loader callbacks skip the
     * call while it is null.
     */
    public FavoritesAdapter.SongsAdapterInterface songsAdapterInterface = null;



    public FavoritesAdapter(Context context, List<SongModel> songsList)
    {
        this.context = context;
        this.songsList = songsList;
    }


    /**
     * Callbacks the row uses; the positions passed are the ones captured at bind time.
     */
    public interface SongsAdapterInterface
    {
        void PlayStopSong(int currentSongIndex);
        void UpaliMoreOptionsView(int currentSongIndex);
        void ZaustaviAnimacijuEquilizer(ImageView v);
        MainActivity ReturnParrent();
        void PokreniAnimacijuUcitavanjeElementListe(ImageView loader);
    }

    public void setSongsAdapterInterface(FavoritesAdapter.SongsAdapterInterface sai)
    {
        songsAdapterInterface = sai;
    }


    @NonNull
    @Override
    public SongHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.songs_row, parent, false);
        return new SongHolder(view);
    }

    /**
     * Binds in a fixed order: first text and listeners, then, only when the downloaded flag is
     * set, the offline mask, loader and equalizer state, download progress and number color.
     */
    @SuppressLint("UseCompatLoadingForColorStateLists")
    @Override
    public void onBindViewHolder(@NonNull SongHolder holder, final int position)
    {
        holder.songName.setText(songsList.get(position).getName());
        holder.songLenght.setText(songsList.get(position).getSize());
        // Pads single-digit numbers: position 0 shows "01", position 8 shows "09" and position 9
        // shows "10".
        if(position < 9)
            holder.songNumber.setText("0"+ (position + 1));
        else
            holder.songNumber.setText(String.valueOf(position + 1));

        // A tap reports the position captured at this bind.
        holder.wholeViewWrap.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                songsAdapterInterface.PlayStopSong(position);
            }
        });

        holder.moreoptions.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(songsAdapterInterface != null)
                    songsAdapterInterface.UpaliMoreOptionsView(position);
            }
        });



        // A null downloaded flag ends the bind here, after text and click listeners are set, so
        // the remaining views are not touched for this row.
        if(songsList.get(position).getSongDownloaded() == null)
        {
            return;
        }

        // The mask covers the row only when the flag is "0" and the device is offline. Tapping the
        // mask shows a long toast.
        if(songsList.get(position).getSongDownloaded().equals("0") && !Utils.isOnline())
        {
            holder.offline_mask.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.offline_mask.setVisibility(View.GONE);
        }
        holder.offline_mask.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Toast.makeText(AppClass.GetApplicationContext(), AppClass.GetApplicationContext()
                        .getResources().getString(R.string.no_intenet_for_playing_song), Toast.LENGTH_LONG).show();
            }
        });


        // The loader is reset through the listener first, so the branch below only needs to start
        // it for the song that is loading.
        if(songsAdapterInterface != null)
            songsAdapterInterface.ZaustaviAnimacijuEquilizer(holder.songLoader);

        //ako u sharedPrefs pise true i ako trenutno postoji bckplayer onda stavi prikazi moguce daje ucitava pusteno trenutno u drugom aktualnom view-u
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppClass.GetApplicationContext());
        // With no stored keys, the current ID defaults to 1 and the loading flag to false.
        int idTrenutnoPustene = sp.getInt(Constants.KLJUC_ID_U_BAZI_TRENUTNO_PUSTENE,1);
        boolean provera =  sp.getBoolean(Constants.KLJUC_FAZA_UCITAVANJA,false);

        // The loading animation starts only while the flag is set, a player exists and this row's
        // ID equals the stored one; otherwise the loader is reset again.
        if (provera && Constants.bckPlayer != null)
        {
            if (songsList.get(position).getID() == idTrenutnoPustene)
            {
                if(songsAdapterInterface != null)
                    songsAdapterInterface.PokreniAnimacijuUcitavanjeElementListe(holder.songLoader);
            }
        }
        else
        {
            if(songsAdapterInterface != null)
                songsAdapterInterface.ZaustaviAnimacijuEquilizer(holder.songLoader);
        }

        // A playing player shows the equalizer at double speed on the matching row and hides both
        // loader and equalizer on the others. With no player or a paused one, only the equalizer
        // is hidden, so the loader keeps the state set above.
        if(Constants.bckPlayer != null  && Constants.bckPlayer.isPlaying() ) {
            if(songsList.get(position).getID() == idTrenutnoPustene)
            {
                holder.songLoader.setVisibility(View.GONE);
                holder.equilizer.setVisibility(View.VISIBLE);
                holder.equilizer.setSpeed(2.0f);
                holder.equilizer.playAnimation();
            }
            else
            {
                holder.songLoader.setVisibility(View.GONE);
                holder.equilizer.setVisibility(View.GONE);
            }
        }
        else
        {
            holder.equilizer.setVisibility(View.GONE);
        }



        // Rows with a download in progress show the current progress from MainActivity and the
        // active background. Other rows reset the bar to 0 and hide it, since a recycled holder
        // may still show an earlier row's progress.
        if(MainActivity.activityInstance.proveriDaLiJeDownloadProgressUToku(songsList.get(position).getID()))
        {
            holder.progressBarForDownload.setProgress(MainActivity.activityInstance.VratitrenutniProgress(songsList.get(position).getID()));
            holder.progressBarForDownload.setVisibility(View.VISIBLE);
            holder.wholeViewWrap.setBackgroundColor(MainActivity.activityInstance.getResources()
                    .getColor(R.color.download_active_list_item_background_color_novo));
        }
        else
        {
            holder.progressBarForDownload.setProgress(0);
            holder.progressBarForDownload.setVisibility(View.GONE);
            holder.wholeViewWrap.setBackgroundColor(MainActivity.activityInstance.getResources()
                    .getColor(R.color.standard_list_item_background_color_novo));
        }
        if(MainActivity.activityInstance.dataBase.isDownloaded(songsList.get(position).getID()))
        {
            holder.songNumber.setTextColor(context.getResources().getColor(R.color.colorAccent));
        }
        else
        {
            holder.songNumber.setTextColor(context.getResources().getColor(R.color.color_song_number));
        }
    }

    @Override
    public int getItemCount()
    {
        return songsList.size();
    }

    /**
     * Holds the row's child views, looked up once per inflated songs_row.
     */
    class SongHolder extends RecyclerView.ViewHolder
    {
        TextView songName;
        TextView songLenght;
        View wholeViewWrap;
        TextView songNumber;
        ImageView songLoader;
        LottieAnimationView equilizer;
        RelativeLayout offline_mask;
        ImageView moreoptions;
        ProgressBar progressBarForDownload;

        public SongHolder(View view)
        {
            super(view);

            songName = view.findViewById(R.id.songName);
            songLenght = view.findViewById(R.id.songLenght);
            wholeViewWrap = view.findViewById(R.id.rootView);
            moreoptions = view.findViewById(R.id.more_options);
            offline_mask = view.findViewById(R.id.mask_for_offline_mode);
            equilizer = view.findViewById(R.id.equilaser);
            songLoader = view.findViewById(R.id.song_loader);
            songNumber = view.findViewById(R.id.song_number);
            progressBarForDownload = view.findViewById(R.id.progressBar);
        }
    }


    /**
     * Appends the song and rebinds every row through notifyDataSetChanged, which also refreshes
     * each row's captured position.
     */
    public void addItem(SongModel songModel)
    {
        songsList.add(songModel);
        notifyDataSetChanged();
    }

    /**
     * Items are matched by name, not ID. The rows after a removal are rebound, so their numbers
     * and click positions follow.
     */
    public void removeItem(SongModel songModel)
    {
        for (int i = 0; i < songsList.size(); i++)
        {
            // Every entry with a matching name is removed, not just the first.
            if(songsList.get(i).getName().equals(songModel.getName()))
            {
                songsList.remove(i);
                notifyItemRemoved(i);
                // For example, with five songs and a match at index 1, the list shrinks to four
                // and rows 1 to 3 are rebound.
                notifyItemRangeChanged(i, songsList.size() - i);
                // Steps back so the element that shifted into index i is checked on the next pass.
                i--;
            }
        }
    }
}
