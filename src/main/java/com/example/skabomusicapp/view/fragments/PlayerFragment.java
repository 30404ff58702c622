/*
 * Shows the now-playing song in a MotionLayout player that has a collapsed bar and an expanded
 * view, and turns its buttons into calls on the activity's playback methods. The current song ID,
 * the loading flag, and the repeat and shuffle modes all live in default SharedPreferences, so
 * every handler reads them fresh rather than caching them. The playback state comes from the
 * shared player in Constants. Refresh, RefreshSongControlComands and SetPlayerInterface redraw the
 * icons, the text and the cover from that state. onResume calls all three, and InitView calls
 * Refresh once after wiring the listeners. A Handler-driven runnable copies the activity's
 * progress percentage into the seek bar.
 */
package com.example.skabomusicapp.view.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.fragment.app.Fragment;

import com.example.skabomusicapp.AppClass;
import com.example.skabomusicapp.MainActivity;
import com.example.skabomusicapp.R;
import com.example.skabomusicapp.helper.PicassoRoundCorner;
import com.example.skabomusicapp.model.SongModel;
import com.example.skabomusicapp.utils.Constants;
import com.squareup.picasso.Picasso;

public class PlayerFragment extends Fragment {

    View collapsedPlayer;
    ImageView coverAlbumImage,favoritesBtn;
    View backBtnWrap,favoritesBtnWrap;
    TextView songNameBottom,authorTxt,songNameExpanded,authorTxtExpanded;
    ImageView playStopBtn,nextBtn,playStopBtnExpanded,nextBtnExpanded,previousExpanded,shuffleBtn,repeatBtn;


    MotionLayout motionLayout;
    public SeekBar seekBar;

    /**
     * Runs on the thread that constructs the fragment, normally the main thread, so the runnable
     * below can touch the seek bar.
     */
    Handler hn=new Handler();


    /**
     * Reposts itself through checkprogress every 100 ms once it has been posted, and stops only
     * when stopCheckingprogress removes it. The bar moves only while the player is playing, but
     * the polling goes on while paused.
     */
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            if (Constants.bckPlayer!=null && Constants.bckPlayer.isPlaying()){
                seekBar.setProgress(MainActivity.activityInstance.currentProgressPercentige);
            }
            checkprogress();
        }
    };

    public PlayerFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up in InitView right after inflation, so every field is non-null before
        // onResume touches them.
        View v= inflater.inflate(R.layout.player_layout, container, false);
        InitView(v);
        return v;
    }

    private void InitView(View view){
        motionLayout=view.findViewById(R.id.motionLayout);
        collapsedPlayer=view.findViewById(R.id.ll_bottom_part);
        coverAlbumImage=view.findViewById(R.id.cover_image);
        songNameBottom=view.findViewById(R.id.song_name);
        authorTxt=view.findViewById(R.id.song_album);
        playStopBtn=view.findViewById(R.id.play_btn);
        nextBtn=view.findViewById(R.id.next_btn);
        songNameExpanded=view.findViewById(R.id.songNameExpanded);
        authorTxtExpanded=view.findViewById(R.id.authorExpanded);
        playStopBtnExpanded=view.findViewById(R.id.play_expanded_btn);
        nextBtnExpanded=view.findViewById(R.id.next_expanded_btn);
        previousExpanded=view.findViewById(R.id.preveius_expanded_btn);
        shuffleBtn=view.findViewById(R.id.shuffle_btn);
        repeatBtn=view.findViewById(R.id.repeat_expanded_btn);
        seekBar=view.findViewById(R.id.songSeekBarExpanded);
        favoritesBtn=view.findViewById(R.id.favorites_btn_child);
        favoritesBtnWrap=view.findViewById(R.id.favorite_btn);


        // Sets the range to 0–100 before the listeners exist, which matches the percentage the
        // runnable writes.
        SetSeekBar();

        // Collapsed play button, with three cases in priority order. If a song is still loading,
        // it stops it. If it is playing, it pauses and shows the play icon. Otherwise it writes 0
        // as the "played from" origin and resumes or restarts the stored song ID (default 1), then
        // shows the stop icon. Both buttons' icons are always set together so the collapsed and
        // expanded views stay in sync.
        playStopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppClass.GetApplicationContext());
                    boolean faza_ucitavanja = prefs.getBoolean(Constants.KLJUC_FAZA_UCITAVANJA,false);
                    int idPesmeZaProvjeru = prefs.getInt(Constants.KLJUC_ID_U_BAZI_TRENUTNO_PUSTENE, 1);
                    if (faza_ucitavanja){
                        MainActivity.activityInstance.ZaustaviPesmu();//zaustavi je ako je rpimecna
                    }else if (IsBckPlayerPlaying()){
                        MainActivity.activityInstance.PauzirajPesmu();
                        playStopBtn.setImageResource(R.drawable.ic_play_button_white);
                        playStopBtnExpanded.setImageResource(R.drawable.ic_play_button_white);
                    }else{
                        prefs.edit().putInt(Constants.KLJUC_ZADNJA_PUSTENA_PESMA_ODAKLE, 0).apply();
                        MainActivity.activityInstance.NastaviPesmuIliPustiIzPocetka(idPesmeZaProvjeru);
                        playStopBtn.setImageResource(R.drawable.ic_stop_white);
                        playStopBtnExpanded.setImageResource(R.drawable.ic_stop_white);
                    }
            }
        });

        // Same logic as the collapsed button, but ignored while the layout rests in the collapsed
        // state, so taps on the hidden expanded control do nothing.
        playStopBtnExpanded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (motionLayout.getCurrentState()== R.id.collapsed){
                    return;
                }else{
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppClass.GetApplicationContext());
                    boolean faza_ucitavanja = prefs.getBoolean(Constants.KLJUC_FAZA_UCITAVANJA,false);
                    int idPesmeZaProvjeru = prefs.getInt(Constants.KLJUC_ID_U_BAZI_TRENUTNO_PUSTENE, 1);
                    if (faza_ucitavanja){
                        MainActivity.activityInstance.ZaustaviPesmu();//zaustavi je ako je rpimecna
                    }else if (IsBckPlayerPlaying()){
                        MainActivity.activityInstance.PauzirajPesmu();
                        playStopBtn.setImageResource(R.drawable.ic_play_button_white);
                        playStopBtnExpanded.setImageResource(R.drawable.ic_play_button_white);
                    }else{
                        prefs.edit().putInt(Constants.KLJUC_ZADNJA_PUSTENA_PESMA_ODAKLE, 0).apply();
                        MainActivity.activityInstance.NastaviPesmuIliPustiIzPocetka(idPesmeZaProvjeru);
                        playStopBtn.setImageResource(R.drawable.ic_stop_white);
                        playStopBtnExpanded.setImageResource(R.drawable.ic_stop_white);
                    }
                }
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.activityInstance.PustiSledecu();
            }
        });

        nextBtnExpanded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.activityInstance.PustiSledecu();
            }
        });

        previousExpanded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.activityInstance.PustiPrethodnu();
            }
        });

        // Cycles the repeat mode 0 → 2 → 1 → 0, and any unknown value resets to 0. Entering mode 2
        // turns shuffle off if it was 1, so repeat 2 and shuffle 1 never stay on together. For
        // example, with repeat 0 and shuffle 1, one tap gives repeat 2 and shuffle 0.
        repeatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences((AppClass.GetApplicationContext()));
                int trenutniRepeatStatus = prefs.getInt(Constants.KLJUC_REPEAT_MODE,0);
               switch (trenutniRepeatStatus){
                    case 0:
                        prefs.edit().putInt(Constants.KLJUC_REPEAT_MODE,2).apply();
                        if (prefs.getInt(Constants.KLJUC_SHUFFLE_MODE,0)==1){
                            prefs.edit().putInt(Constants.KLJUC_SHUFFLE_MODE,0).apply();
                        }
                        break;
                    case 1:
                        prefs.edit().putInt(Constants.KLJUC_REPEAT_MODE,0).apply();
                        break;
                    case 2:
                        prefs.edit().putInt(Constants.KLJUC_REPEAT_MODE,1).apply();
                        break;
                    default:
                        prefs.edit().putInt(Constants.KLJUC_REPEAT_MODE,0).apply();
                        break;
                }
                // Redraws both icons because this tap may have changed the shuffle mode as well.
                RefreshSongControlComands();
            }
        });

        // Toggles shuffle 0 ↔ 1, and any other value resets to 0. Turning shuffle on clears repeat
        // mode 2, which mirrors the repeat handler.
        shuffleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences((AppClass.GetApplicationContext()));
                int trenutniShuffleStatus = prefs.getInt(Constants.KLJUC_SHUFFLE_MODE,0);
                switch (trenutniShuffleStatus){
                    case 0:
                        prefs.edit().putInt(Constants.KLJUC_SHUFFLE_MODE,1).apply();
                        if (prefs.getInt(Constants.KLJUC_REPEAT_MODE,0)==2){
                            prefs.edit().putInt(Constants.KLJUC_REPEAT_MODE,0).apply();
                        }
                        break;
                    case 1:
                        prefs.edit().putInt(Constants.KLJUC_SHUFFLE_MODE,0).apply();
                        break;

                    default:
                        prefs.edit().putInt(Constants.KLJUC_SHUFFLE_MODE,0).apply();
                        break;
                }
                RefreshSongControlComands();
            }
        });

        favoritesBtnWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the favourite state of the current song. "1" in the database means
                // favourite. The icon flips at once, before UpdaterFavorites persists the change.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences((AppClass.GetApplicationContext()));
                int id_pesme= prefs.getInt(Constants.KLJUC_ID_U_BAZI_TRENUTNO_PUSTENE,1);
                String status=MainActivity.activityInstance.dataBase.returnSongById(id_pesme).getFavorite();
                if (status.equals("1")){
                    favoritesBtn.setImageResource(R.drawable.ic_favorite_inactive);
                    MainActivity.activityInstance.UpdaterFavorites(id_pesme,false, Constants.ID_SONGS_FRAGMENT);
                }else{
                    favoritesBtn.setImageResource(R.drawable.ic_favorite_active);
                    MainActivity.activityInstance.UpdaterFavorites(id_pesme,true,Constants.ID_SONGS_FRAGMENT);
                }
            }
        });

        Refresh();
    }

    /**
     * Sets the heart icon from the database row of the stored song ID (default 1). Any value other
     * than "1" shows the inactive icon.
     */
    private void SetFavorites(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppClass.GetApplicationContext());
        int id_pesme= prefs.getInt(Constants.KLJUC_ID_U_BAZI_TRENUTNO_PUSTENE,1);
        String status=MainActivity.activityInstance.dataBase.returnSongById(id_pesme).getFavorite();
        if (status.equals("1")){
            favoritesBtn.setImageResource(R.drawable.ic_favorite_active);
        }else{
            favoritesBtn.setImageResource(R.drawable.ic_favorite_inactive);
        }
    }

    /**
     * Draws both control icons from the stored modes. Repeat 0 uses ic_repeat_all_inactive, 1 uses
     * ic_repeat_all_active and 2 uses ic_repeat_active. Shuffle 0 or 1 picks the inactive or
     * active icon. Any other value leaves the current icon unchanged.
     */
    public void RefreshSongControlComands(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences((AppClass.GetApplicationContext()));
        int trenutniStatus= prefs.getInt(Constants.KLJUC_REPEAT_MODE,0);

        switch (trenutniStatus){
            case 0:
                repeatBtn.setImageResource(R.drawable.ic_repeat_all_inactive);
                break;
            case 1:
                repeatBtn.setImageResource(R.drawable.ic_repeat_all_active);
                break;
            case 2:
                repeatBtn.setImageResource(R.drawable.ic_repeat_active);
                break;
        }

        int shuffleModeStatus=prefs.getInt(Constants.KLJUC_SHUFFLE_MODE,0);
        switch (shuffleModeStatus){
            case 0:
                shuffleBtn.setImageResource(R.drawable.ic_shuffle_inactive);
                break;
            case 1:
                shuffleBtn.setImageResource(R.drawable.ic_shuffle_active);
                break;
            case 2:
                break;
        }
    }


    public void Refresh(){//osvezava ikonice favoriti i play dugmadi
        SetFavorites();//setuje ikonicu favoriti
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppClass.GetApplicationContext());
        boolean faza_ucitavanja = prefs.getBoolean(Constants.KLJUC_FAZA_UCITAVANJA,false);
        // Any loader spin is cleared first, so a button that was animating during loading does not
        // keep spinning under its new icon.
        ZaustaviAnimacijuLoaderGlavniPlay(playStopBtn);//zaustavi animaciju na playBtnu
        ZaustaviAnimacijuLoaderGlavniPlay(playStopBtnExpanded);

        if (Constants.bckPlayer !=null && Constants.bckPlayer.isPlaying()){//ako je pusta ikona treba biti stop
            playStopBtn.setImageResource(R.drawable.ic_stop_white);
            playStopBtnExpanded.setImageResource(R.drawable.ic_stop_white);
        }else{
            // Playback is not running but a player exists and the loading flag is set. Both
            // buttons show the spinning loader icon, and the method returns early so no play icon
            // overwrites it.
            if (Constants.bckPlayer!=null && faza_ucitavanja){//ako ucitava ikonica treba da se vrti
                PokreniAnimacijuLoaderGlavniPlay(playStopBtn);
                PokreniAnimacijuLoaderGlavniPlay(playStopBtnExpanded);
                return;
            }else{//ako nista vrlti dugme za play ikonicu
                playStopBtn.setImageResource(R.drawable.ic_play_button_white);
                playStopBtnExpanded.setImageResource(R.drawable.ic_play_button_white);
            }
        }
    }

    /**
     * Swaps the icon for the loop drawable and starts the loader animation. A null view is
     * ignored.
     */
    public void PokreniAnimacijuLoaderGlavniPlay(ImageView playBtn){
        Animation animacija;
        if(playBtn!=null){
            playBtn.setImageResource(R.drawable.ic_loop_black_24dp);
            animacija= AnimationUtils.loadAnimation(AppClass.GetApplicationContext(),R.anim.loader_animation);
            playBtn.startAnimation(animacija);
        }
    }

    /**
     * Removes both the running and the pending animation so the view returns to a static icon.
     * Null is ignored.
     */
    public void ZaustaviAnimacijuLoaderGlavniPlay(ImageView playBtn){
        if(playBtn!=null){
            playBtn.clearAnimation();
            playBtn.setAnimation(null);
        }
    }

    private boolean IsBckPlayerPlaying(){
        return (Constants.bckPlayer!=null && Constants.bckPlayer.isPlaying());
    }


    /**
     * Only seeks made by the user reach the player. Changes made in code, such as the runnable's
     * setProgress, arrive with fromUser false and are ignored, so the bar does not seek to where
     * it already is.
     */
    private void SetSeekBar() {
        seekBar.setMax(100);
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (Constants.bckPlayer == null) return;
                if (fromUser) {
                    // Maps the 0–100 bar onto the track length in the player's duration units. For
                    // example, progress 25 on a 200000-long track gives 0.25 × 200000 = 50000.
                    int moveTo = (int) ((1.0f * progress / 100) * Constants.bckPlayer.getDuration());
                    Constants.bckPlayer.seekTo(moveTo);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void stopCheckingprogress() {
        hn.removeCallbacks(runnable);
    }

    private void checkprogress() {
        hn.postDelayed(runnable,100);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The interface text and cover go first, then the play/favourite icons, then the
        // repeat/shuffle icons. Each part reads its own state from preferences.
        SetPlayerInterface();

        Refresh();
        RefreshSongControlComands();
    }

    /**
     * Stops the progress runnable. It takes no part in the lifecycle callback, because its name
     * differs from onPause, so it runs only when a caller invokes it.
     */
    public void OnPause() {
        stopCheckingprogress();
    }



    public void SetPlayerInterface(){
        Log.i("player_fragment","SetPlayerInterface called ");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppClass.GetApplicationContext());
        // Reads the song ID before the null check on the activity. The default of 1 is used when
        // no song has been stored yet.
        int zadnja_pusetna_pesma_id=preferences.getInt(Constants.KLJUC_ID_U_BAZI_TRENUTNO_PUSTENE,1);

        if (MainActivity.activityInstance==null) return;
        // Creates the database on demand so returnSongById below has something to query.
        if (MainActivity.activityInstance.dataBase==null) MainActivity.activityInstance.InitDataBase();

        SongModel pesmaPlayer=MainActivity.activityInstance.dataBase.returnSongById(zadnja_pusetna_pesma_id);
        songNameBottom.setText(pesmaPlayer.getName());
        songNameExpanded.setText(pesmaPlayer.getName());
        // A TextView marquee only scrolls while the view is selected, so setSelected(true) lets
        // long titles scroll in the collapsed bar.
        songNameBottom.setSelected(true);
        songNameBottom.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        authorTxt.setText(pesmaPlayer.getSongPerformer());
        authorTxtExpanded.setText(pesmaPlayer.getSongPerformer());
        // The photo field holds a drawable resource name, not a URL. getIdentifier returns 0 when
        // no drawable has that name, and Picasso refuses 0, so the placeholder is loaded instead.
        int id = MainActivity.activityInstance.getResources().getIdentifier(pesmaPlayer.getPhotoUrl(), "drawable", MainActivity.activityInstance.getPackageName());
        if (id == 0) id = R.drawable.placeholder;
        Picasso.get()
                .load(id)
                .placeholder(R.drawable.placeholder)
                .transform(new PicassoRoundCorner())
                .resize(512,512)
                .into(coverAlbumImage);

    }

    /**
     * Lets the host activity route Back here first. An expanded player animates back to its start
     * state and reports true, meaning the press was handled. Otherwise it returns false so the
     * activity handles Back normally.
     */
    public boolean OnBackPressed(){
        if (motionLayout.getCurrentState()== R.id.expanded){
            motionLayout.transitionToStart();
            return true;//pojeo back event
        }else{
            return false;
        }
    }

}
