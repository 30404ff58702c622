/*
 * Lists a set of songs passed in the fragment arguments in a vertical RecyclerView and forwards
 * the adapter's row events to playback, loader animations and the more-options dialog. Playback
 * goes through the activity's methods and the shared prefs keys, like the player screen. A Back
 * handler tied to the view's lifecycle pops to the previous destination and shows the tabs again.
 * The adapter is held in a static field so RefreshAdapter can redraw the current list from outside
 * without a fragment reference.
 */
package com.example.skabomusicapp.view.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.skabomusicapp.AppClass;
import com.example.skabomusicapp.MainActivity;
import com.example.skabomusicapp.R;
import com.example.skabomusicapp.adapter.SongsAdapter;
import com.example.skabomusicapp.model.SongModel;
import com.example.skabomusicapp.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class SongsFragment extends Fragment {

    /**
     * Static so the static RefreshAdapter can reach it. Each onCreateView replaces it with the
     * newest instance.
     */
    static SongsAdapter songsAdapter;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    List<SongModel> songsList = new ArrayList<>();
    NavController navController;
    /**
     * Turns true on every attach, so the first Back after the fragment is shown always navigates
     * instead of passing through.
     */
    boolean backEnabled = false;


   @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        backEnabled = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_songs, container, false);
        recyclerView = view.findViewById(R.id.songs_recycler_view);
        // Without arguments the list stays the empty list created with the field.
        if (getArguments() != null) songsList = getArguments().getParcelableArrayList(Constants.BUNDLE_KEY_SONGS_LIST);
        InitSongsAdapter();
        HandleOnBackPressed();
        return view;
    }

    private void InitSongsAdapter() {
        songsAdapter = new SongsAdapter(getContext(), songsList);
        songsAdapter.setSongsAdapterInterface(new SongsAdapter.SongsAdapterInterface() {
            @Override
            public void PlayStopSong(int position) {
                PustiZaustaviPesmu(position);
            }

            @Override
            public void ZaustaviAnimacijuEquilizer(ImageView animationView) {
                StopLoadAnimation(animationView);
            }

            @Override
            public void PokreniAnimacijuUcitavanjeElementListe(ImageView animationView) {
                StartLoadAnimation(animationView);
            }

            @Override
            public void UpaliMoreOptionsView(int position) {
                ShowMoreOptionsView(position);
            }

            @Override
            public MainActivity ReturnParrent() {
                return null;
            }

        });
        // Uses the application context, so the layout manager holds no reference to the activity.
        layoutManager = new LinearLayoutManager(AppClass.GetApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(songsAdapter);
    }

    private void StartLoadAnimation(ImageView animationView) {
        Animation animacija;
        if (animationView != null) {
            animationView.setImageResource(R.drawable.ic_loop_black_24dp);
            animationView.setVisibility(View.VISIBLE);
            animacija = AnimationUtils.loadAnimation(AppClass.GetApplicationContext(), R.anim.loader_animation);
            animationView.startAnimation(animacija);
        }
    }

    /**
     * Also clears the shared Constants.animacijaSongElementPlay, whatever row it belonged to.
     * INVISIBLE rather than GONE keeps the row's layout from shifting.
     */
    public void StopLoadAnimation(ImageView animationView) {
        Constants.animacijaSongElementPlay = null;
        if (animationView != null) {
            animationView.clearAnimation();
            animationView.setAnimation(null);
            animationView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores the tapped song's database ID and origin 0 for the dialog to read, then opens it
     * through the navigation host. Both writes finish before navigation starts.
     */
    public void ShowMoreOptionsView(int position){
       SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppClass.GetApplicationContext());
        prefs.edit().putInt(Constants.KLJUC_ID_U_BAZI_KLIKNUTE_ZA_MORE_OPTIONS, songsList.get(position).getID()).apply();
        prefs.edit().putInt(Constants.KLJUC_ODAKLE_JE_OTVOREN_MORE_OPTIONS, 0).apply();
        NavigationHostFragment.NavigateToMoreOptionsDialog();
    }

    private void HandleOnBackPressed(){
        // The callback lives as long as this view. The first press goes back to the albums; a
        // later press before the view is gone removes it and sends back to the activity so normal
        // handling resumes.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (backEnabled) {
                    backEnabled = false;
                    NavigateToAlbumsFragment();
                    MainActivity.activityInstance.SetTabsVisibility(true);
                } else {
                    remove();
                    requireActivity().onBackPressed();
                }
            }
        };
        // Registered with the view lifecycle owner, so the callback is removed automatically when
        // the view is destroyed and a recreated view gets a fresh one.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);
    }

    private void NavigateToAlbumsFragment() {
        // Pops the current destination from the nav host's back stack.
        navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
        navController.popBackStack();
    }

    /**
     * Plays or stops the tapped row. The origin flag is always reset to 0. If that same song ID is
     * still loading, one stop cancels it and nothing else runs. Otherwise the current song is
     * stopped, then the tapped song starts unless the player still reports that same ID as
     * playing. The default ID of 0 matches only a song whose ID is 0.
     */
    public void PustiZaustaviPesmu(int position){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.activityInstance);
            int polsedneAktivnaPesma = prefs.getInt(Constants.KLJUC_ID_U_BAZI_TRENUTNO_PUSTENE,0);
            boolean faza_ucitavanja = prefs.getBoolean(Constants.KLJUC_FAZA_UCITAVANJA,false);
            //ako je pesma u fazi rpimania on ce je zaustavit
            prefs.edit().putInt(Constants.KLJUC_ZADNJA_PUSTENA_PESMA_ODAKLE, 0).apply();
            if (faza_ucitavanja && songsList.get(position).getID()==polsedneAktivnaPesma ){//zaustavi je ako je u rpimnje
                MainActivity.activityInstance.ZaustaviPesmu();
                return;
            }

            MainActivity.activityInstance.ZaustaviPesmu();

            boolean svaPesmaJednaka=false;
            // This check runs after ZaustaviPesmu, so it sees whatever player state that call
            // leaves behind.
            if (Constants.bckPlayer!=null && Constants.bckPlayer.isPlaying() && songsList.get(position).getID()==polsedneAktivnaPesma){//ista pesmaa ne diraj se
                svaPesmaJednaka=true;
            }

            if (!svaPesmaJednaka)
                MainActivity.activityInstance.PustiPesmu(songsList.get(position).getID());

    }

    /**
     * Safe to call before any fragment has been created. It does nothing until the first adapter
     * exists.
     */
    public static void RefreshAdapter(){
        if (songsAdapter==null)return;
        songsAdapter.notifyDataSetChanged();
    }

}
