/*
 * Lists the user's favorite songs vertically and shows a placeholder view when there are none.
 * Adapter callbacks send each tap to play/stop handling, to the start and stop of the loading
 * spinner, and to the more-options dialog. Playback state is shared through the default
 * `SharedPreferences`, static fields in `Constants`, and `MainActivity.activityInstance`.
 * `AddFavorite` and `RemoveFavorite` update the adapter and then re-check the placeholder.
 */
package com.example.skabomusicapp.view.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.skabomusicapp.AppClass;
import com.example.skabomusicapp.MainActivity;
import com.example.skabomusicapp.R;
import com.example.skabomusicapp.adapter.FavoritesAdapter;
import com.example.skabomusicapp.model.SongModel;
import com.example.skabomusicapp.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends Fragment {

    RecyclerView recyclerView;
    View noFavWrap;

    FavoritesAdapter favoritesAdapter;
    RecyclerView.LayoutManager layoutManager;

    /**
     * Replaced in `onCreateView` by the activity's list. The positions `i` passed by adapter
     * callbacks are used as indexes into this field.
     */
    List<SongModel> songsList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        recyclerView = view.findViewById(R.id.songs_recycler_view);
        noFavWrap = view.findViewById(R.id.NoFavWrap);

        songsList = MainActivity.activityInstance.returnAllFavoriteSongs();

        InitSongsAdapter();

        // Must run after `noFavWrap` is found and the list is loaded, or it would act on a null
        // view or stale list.
        SetNoFavorites();

        return view;
    }

    /**
     * An empty list shows the placeholder; otherwise `GONE` removes it from layout entirely, so
     * the list gets the space.
     */
    public void SetNoFavorites(){
        if (songsList.size() ==0 ){
            noFavWrap.setVisibility(View.VISIBLE);
        }
        else{
            noFavWrap.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void InitSongsAdapter(){
        favoritesAdapter = new FavoritesAdapter(getContext(), songsList);
        favoritesAdapter.setSongsAdapterInterface(new FavoritesAdapter.SongsAdapterInterface() {
            @Override
            public void PlayStopSong(int i) {
                PustiZaustaviPesmu(i);
            }

            @Override
            public void ZaustaviAnimacijuEquilizer(ImageView v) {
                StopLoadAnimation(v);
            }

            @Override
            public void PokreniAnimacijuUcitavanjeElementListe(ImageView v) {
                StartLoadAnimation(v);
            }

            @Override
            public void UpaliMoreOptionsView(int i) {
                ShowMoreOptionsView(i);
            }

            @Override
            public MainActivity ReturnParrent() {
                return null;
            }
        });



        layoutManager = new LinearLayoutManager(AppClass.GetApplicationContext(), RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(favoritesAdapter);
    }

    /**
     * A null view is ignored. Otherwise it shows the loop icon and runs the `loader_animation` on
     * it.
     */
    private void StartLoadAnimation(ImageView equilizerUcitavanje){

        if (equilizerUcitavanje != null){
            equilizerUcitavanje.setImageResource(R.drawable.ic_loop_black_24dp);
            equilizerUcitavanje.setVisibility(View.VISIBLE);
            Animation animationLoad = AnimationUtils.loadAnimation(AppClass.GetApplicationContext(), R.anim.loader_animation);
            equilizerUcitavanje.startAnimation(animationLoad);
        }
    }

    public void StopLoadAnimation(ImageView equilizerUcitavanje){
        // The shared static field is cleared even when the view is null.
        Constants.animacijaSongElementPlay = null;
        if (equilizerUcitavanje != null){
            // `clearAnimation` stops the running animation and `setAnimation(null)` drops it.
            // `INVISIBLE` hides the icon but keeps its space, so the row layout does not shift.
            equilizerUcitavanje.clearAnimation();
            equilizerUcitavanje.setAnimation(null);
            equilizerUcitavanje.setVisibility(View.INVISIBLE);
        }
    }

    public void ShowMoreOptionsView(int i){
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppClass.GetApplicationContext());
        // The tapped song's database id and the source value 1 are written in two separate edits.
        // Both are queued before the dialog is opened.
        shared.edit().putInt(Constants.KLJUC_ID_U_BAZI_KLIKNUTE_ZA_MORE_OPTIONS,songsList.get(i).getID()).apply();
        shared.edit().putInt(Constants.KLJUC_ODAKLE_JE_OTVOREN_MORE_OPTIONS,1).apply();
        NavigationHostFragment.NavigateToMoreOptionsDialog();
    }

    public void PustiZaustaviPesmu(int i){
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(MainActivity.activityInstance);
        // Returns 0 when no current song has been stored.
        int pesmaKojaSePustaSad = shared.getInt(Constants.KLJUC_ID_U_BAZI_TRENUTNO_PUSTENE,0);
        // Source 1 is recorded on every tap, before any branch below.
        shared.edit().putInt(Constants.KLJUC_ZADNJA_PUSTENA_PESMA_ODAKLE,1).apply();

        // the clicked song is still loading: only stop it
        if (shared.getBoolean(Constants.KLJUC_FAZA_UCITAVANJA,false) && songsList.get(i).getID() == pesmaKojaSePustaSad){
            MainActivity.activityInstance.ZaustaviPesmu();
            return;
        }

        // Every path that gets past the loading check stops the current song here first.
        MainActivity.activityInstance.ZaustaviPesmu();

        // The decision is a toggle. Suppose id 7 is stored as current and the background player
        // reports playing. Tapping id 7 leaves it stopped. Tapping id 9 stops 7 and starts 9. If
        // the player is null or not playing, the tapped song is always started.
        boolean zaustavilaPesmu = false;
        if (Constants.bckPlayer != null){
            if (Constants.bckPlayer.isPlaying() && songsList.get(i).getID() == pesmaKojaSePustaSad){
                zaustavilaPesmu = true;
            }
        }

        if (!zaustavilaPesmu){
            MainActivity.activityInstance.PustiPesmu(songsList.get(i).getID());
        }
    }

    /**
     * Redraws every row; the call does not say which items changed.
     */
    public void UpdateAdapter(){
        favoritesAdapter.notifyDataSetChanged();
    }

    public void AddFavorite(SongModel SM){
        favoritesAdapter.addItem(SM);
        SetNoFavorites();
    }

    public void RemoveFavorite(SongModel SM){
        favoritesAdapter.removeItem(SM);
        SetNoFavorites();
    }

}
