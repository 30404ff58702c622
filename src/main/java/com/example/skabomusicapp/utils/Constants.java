/*
 * Gathers app-wide string keys for broadcast actions, intent extras, fragment tags and
 * SharedPreferences entries, along with sleep-timer durations and a JSON recheck interval. It also
 * holds mutable static playback state, namely the two MediaPlayer fields, the paused flag and the
 * online flag, which classes such as NotifClickBroadcastReceiver read to decide what to broadcast.
 * Senders and receivers match broadcasts only by these strings, so a key must be used unchanged on
 * both sides. PronadjiIndeksNaosnovuIdjaUBazi maps the stored current-song ID back to a list
 * position.
 */
package com.example.skabomusicapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import com.example.skabomusicapp.model.SongModel;

import java.util.ArrayList;

public final class Constants {


        // Base URL of the api
        public static final String BASE_URL = "https://archive.org/download/skabo_link_20200623/skabo_link.json";
        public static final String DOWNLOAD_FOLDER_NAME = "Skabo download";

        public static String KLJUC_INDEKS_IZABRANOG_JEZIKA = "KLJUC_INDEKS_IZABRANOG_JEZIKA";

        // Intent kljucevi
        public static String KLJUC_INTENT_GLAVNA_AKTIVNOST_SERVIS = "KLJUC_INTENT_GLAVNA_AKTIVNOST_SERVIScom.skaboapp.music";
        public static String KLJUC_INTENT_SERVIS_GLAVNA_AKTIVNOST = "KLJUC_INTENT_SERVIS_GLAVNA_AKTIVNOSTcom.skaboapp.music";

        // Filter identifikatori
        public static String FILTER_SERVIS_GLAVNA_AKTIVNOST = "FILTER_SERVIS_GLAVNA_AKTIVNOSTcom.skaboapp.music";
        /**
         * Each filter value is the constant's own name plus the same suffix, so two filters differ
         * exactly when their names do.
         */
        public static String FILTER_GLAVNA_AKTIVNOST_SERVIS_PAUSE = "FILTER_GLAVNA_AKTIVNOST_SERVIS_PAUSEcom.skaboapp.music";
        public static String FILTER_GLAVNA_AKTIVNOST_SERVIS_PLAY = "FILTER_GLAVNA_AKTIVNOST_SERVIS_PLAYcom.skaboapp.music";
        public static String FILTER_GLAVNA_AKTIVNOST_SERVIS_CONTINUE_PLAY_AGAIN = "FILTER_GLAVNA_AKTIVNOST_SERVIS_CONTINUE_PLAY_AGAINcom.skaboapp.music";
        public static String FILTER_GLAVNA_AKTIVNOST_SERVIS_STOP = "FILTER_GLAVNA_AKTIVNOST_SERVIS_STOPcom.skaboapp.music";
        public static String FILTER_GLAVNA_AKTIVNOST_TIMER_UPDATE = "FILTER_GLAVNA_AKTIVNOST_TIMER_UPDATEcom.skaboapp.music";
        public static String FILTER_SERVIS_GLAVNA_UGASI_LYRICS_VIEW = "FILTER_SERVIS_GLAVNA_UGASI_LYRICS_VIEWcom.skaboapp.music";
        public static String FILTER_ZAUSTAVI_SERVIS_GASI_NOTIF = "FILTER_ZAUSTAVI_SERVIS_GASI_NOTIFcom.skaboapp.music";
        public static String FILTER_POKRENI_PRETHODNU = "FILTER_POKRENI_PRETHODNUcom.skaboapp.music";
        public static String FILTER_POKRENI_SLEDECU = "FILTER_POKRENI_SLEDECUcom.skaboapp.music";
        public static String FILTER_POKRENI_TRENUTNU = "FILTER_POKRENI_TRENUTNUcom.skaboapp.music";
        public static String FILTER_KILL_THE_APP = "FILTER_KILL_THE_APPcom.skaboapp.music";

        //Fragment tagovi
        public static String TAG_FAVORITES_FRAGMENT = "TAG_FAVORITES_FRAGMENT";
        public static String TAG_SONGS_FRAGMENT = "TAG_SONGS_FRAGMENT";
        public static String TAG_SINGLESONG_FRAGMENT = "TAG_SINGLESONG_FRAGMENT";
        public static String TAG__MOREOPTIONS_DIALOG__FRAGMENT = "TAG__MOREOPTIONS_DIALOG__FRAGMENT";
        public static String TAG__MOREAPPS__FRAGMENT = "TAG__MOREAPPS__FRAGMENT";

        public static String KLJUC_ODAKLE_JE_OTVOREN_MORE_OPTIONS = "KLJUC_ODAKLE_JE_OTVOREN_MORE_OPTIONS";

        public static String FILTER_UPALI_NO_INTERNET_DIJALOG = "FILTER_UPALI_NO_INTERNET_DIJALOGcom.skaboapp.music";
        public static String FILTER_NETWORK_RECEIVER_STATE_CHANGED = "FILTER_NETWORK_RECEIVER_STATE_CHANGEDcom.skaboapp.music";
        public static String FILTER_SERVIS_GLAVNA_AKTIVNOST_NETWORK_STATE_CHANGED = "FILTER_SERVIS_GLAVNA_AKTIVNOST_NETWORK_STATE_CHANGEDcom.skaboapp.music";

        //Fragment identifikatori
        public static String ID_SONGS_FRAGMENT = "ID_SONGS_FRAGMENT";
        public static String ID_FAVORITES_FRAGMENT = "ID_FAVORITES_FRAGMENT";



        public static final String BUNDLE_KEY_SONGS_LIST = "BUNDLE_KEY_SONGS_LIST";



        /**
         * Final actions that RemoveControlWidget puts on notification clicks and that
         * NotifClickBroadcastReceiver compares with equals to choose a broadcast.
         */
        public static final String NOTIF_ACTION_PLAY_STOP = "NOTIF_ACTION_PLAY_STOPcom.skaboapp.music";
        public static final String NOTIF_ACTION_CLOSE = "NOTIF_ACTION_CLOSEcom.skaboapp.music";
        public static final String NOTIF_ACTION_NEXT = "NOTIF_ACTION_NEXTcom.skaboapp.music";
        public static final String NOTIF_ACTION_PREVIOUS = "NOTIF_ACTION_PREVIOUScom.skaboapp.music";
        public static final String NOTIF_ACTION_BG = "NOTIF_ACTION_BGcom.skaboapp.music";
        public static final int NOTIF_ID = 12345;

        public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
        public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";


        /**
         * Shared player instance: NotifClickBroadcastReceiver treats null as no player and sends a
         * pause while isPlaying is true; an assignment here is seen by every class that reads the
         * field.
         */
        public static MediaPlayer bckPlayer;
        public static MediaPlayer pomBckPlayer;
        public static AnimationDrawable animacijaSongElementPlay;

        /**
         * Starts false; NotifClickBroadcastReceiver consults it only after finding the player not
         * playing, and then asks for a resume instead of a stop.
         */
        public static boolean playerPaused;

        /**
         * Starts false until other code sets it.
         */
        public static boolean systemIsOnline = false;

        public static String identifikator_pesma_nema_lyrics = "none";
        public static String identifikator_pesma_nema_performera = "none";

        public static String PLAYER_PUSTEN = "PLAYER_PUSTEN";
        public static String PLAYER_ZAUSTAVLJEN = "PLAYER_ZAUSTAVLJEN";


        // wifi & wake lockovi
        public static String TAG_WAKE_LOCK = "TAG_WAKE_LOCK";
        public static String TAG_WIFI_LOCK = "TAG_WIFI_LOCK";



        // shared preferences konstante
        public static String KLJUC_ID_U_BAZI_TRENUTNO_PUSTENE = "KLJUC_ID_U_BAZI_TRENUTNO_PUSTENE";

        public static String KLJUC_VERZIJA_JSONA_APLIKACIJE = "KLJUC_VERZIJA_JSONA_APLIKACIJE";
        public static String KLJUC_VREME_USPESNE_PROVERE_JSON = "KLJUC_VREME_USPESNE_PROVERE_JSON";
        public static String KLJUC_BAZA_POPUNJENA = "KLJUC_BAZA_POPUNJENA";

        public static String KLJUC_INDEKS_AKTIVNOG_SLEEP_TIMERA = "KLJUC_INDEKS_AKTIVNOG_SLEEP_TIMERA";
        public static String KLJUC_SLEEP_TIMER_AKTIVAN = "KLJUC_SLEEP_TIMER_AKTIVAN";
        public static String KLJUC_INDEKS_SELEKTOVANE_SLEEEP_TIMER_OPCIJE = "KLJUC_INDEKS_SELEKTOVANE_SLEEEP_TIMER_OPCIJE";
        public static String KLJUC_ZA_KADA_JE_ZAKAZAN_SLEEP_TIMER = "KLJUC_ZA_KADA_JE_ZAKAZAN_SLEEP_TIMER";
        /**
         * Unlike the preference keys around it, this value carries the same suffix as the
         * broadcast filters.
         */
        public static String KLJUC_INTENT_SLEEP_TIMER_BROADCAST = "KLJUC_INTENT_SLEEP_TIMER_BROADCASTcom.skaboapp.music";
        public static String FILTER_POKRENI_SLEEP_TIMER_SERVISA = "FILTER_POKRENI_SLEEP_TIMER_SERVISAcom.skaboapp.music";

        public static String KLJUC_ZADNJA_PUSTENA_PESMA_ODAKLE = "KLJUC_ZADNJA_PUSTENA_PESMA_ODAKLE";
        public static String KLJUC_INDEKS_U_BAZI_SLEDECE_POM_PLAYER = "KLJUC_INDEKS_U_BAZI_SLEDECE_POM_PLAYER";

        public static String KLJUC_SHUFFLE_MODE = "KLJUC_SHUFFLE_MODE";
        public static String KLJUC_REPEAT_MODE = "KLJUC_REPEAT_MODE";





        public static String KLJUC_FAZA_UCITAVANJA = "KLJUC_FAZA_UCITAVANJA";
        public static String KLJUC_ID_U_BAZI_KLIKNUTE_ZA_MORE_OPTIONS = "KLJUC_ID_U_BAZI_KLIKNUTE_ZA_MORE_OPTIONS";
        public static String KLJUC_RANDOM_INDEKS_SLEDECE= "KLJUC_RANDOM_INDEKS_SLEDECE";

        // sleep timer konstante
        public static int brojOpcijaZaSleepTimer = 6;
        public static String vremeDoGasenja = "";
        // milisekunde
        public static long prvaOpcijaMilisekunde = 1 * 60 * 1000;
        /**
         * Sleep-timer durations in milliseconds, six in all counting the one above, the same count
         * as brojOpcijaZaSleepTimer; for example 30 * 60 * 1000 = 1,800,000 and 10 * 60 * 60 *
         * 1000 = 36,000,000.
         */
        public static long drugaOpcijaMilisekunde = 10 * 60 * 1000;
        public static long trecaOpcijaMilisekunde = 30 * 60 * 1000;
        public static long cetvrtaOpcijaMilisekunde = 60 * 60 * 1000;
        public static long petaOpcijaMilisekunde = 5 * 60 * 60 * 1000;
        public static long sestaOpcijaMilisekunde = 10 * 60 * 60 * 1000;

        /**
         * 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms, two days; the product is computed in int
         * before widening to long, so it stays correct only while below Integer.MAX_VALUE, about
         * 24.8 days.
         */
        public static long vremeZaProveruJsona = 2 * 24 * 60 * 60 * 1000;


        // vraca indeks trenutno pustene pesme u listi, ili -1 ako je nema
        public static int PronadjiIndeksNaosnovuIdjaUBazi(Context mContext, ArrayList<SongModel> lista){

            // Reads the default SharedPreferences of the given context, the same store
            // NotifClickBroadcastReceiver reads for the resume ID.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            // An absent current-song key reads as ID 1, so the result can point at the song with
            // ID 1 even when nothing has been stored.
            final int ID_PUSTENE_PESME = sharedPreferences.getInt(KLJUC_ID_U_BAZI_TRENUTNO_PUSTENE, 1);

            int indeksRezultat = -1;
            // The loop does not stop at a match, so with duplicate IDs the last one wins: IDs [4,
            // 7, 7] with stored 7 give index 2; an empty list or no match gives -1.
            for(int i = 0; i < lista.size(); i++){
                if(lista.get(i).getID() == ID_PUSTENE_PESME){
                    indeksRezultat = i;
                }
            }

            return indeksRezultat;
        }


    }
