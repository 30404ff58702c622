/*
 * Turns presses on the custom notification's controls into the app's own broadcasts: onReceive
 * matches the incoming action against four notification action strings and sends exactly one
 * matching filter broadcast. The play/stop action picks its broadcast from the shared static
 * player state in Constants. An action that matches none of the four sends nothing.
 */
package com.example.skabomusicapp.servis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.example.skabomusicapp.utils.Constants;

public class NotifClickBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(Constants.NOTIF_ACTION_PLAY_STOP)){

            // Checks run in this order: a player that is playing is paused; otherwise the
            // playerPaused flag asks for a resume; otherwise a missing player asks to start the
            // current song; a player that exists but is neither playing nor flagged as paused is
            // stopped.
            if(Constants.bckPlayer != null && Constants.bckPlayer.isPlaying()){
                Intent intentZaPause = new Intent();
                intentZaPause.setAction(Constants.FILTER_GLAVNA_AKTIVNOST_SERVIS_PAUSE);
                context.sendBroadcast(intentZaPause);
            }else if(Constants.playerPaused){

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // The resumed song is the ID stored under the current-song preference key, falling
                // back to 1 when none is saved.
                int ID = sharedPreferences.getInt(Constants.KLJUC_ID_U_BAZI_TRENUTNO_PUSTENE, 1);

                Intent i = new Intent();
                i.setAction(Constants.FILTER_GLAVNA_AKTIVNOST_SERVIS_CONTINUE_PLAY_AGAIN);
                i.putExtra(Constants.KLJUC_INTENT_GLAVNA_AKTIVNOST_SERVIS, ID);
                context.sendBroadcast(i);

            }else if(Constants.bckPlayer == null){

                Intent iPokreniTrenutnu = new Intent();
                iPokreniTrenutnu.setAction(Constants.FILTER_POKRENI_TRENUTNU);
                context.sendBroadcast(iPokreniTrenutnu);

            }else{
                Intent intentZaStop = new Intent();
                intentZaStop.setAction(Constants.FILTER_GLAVNA_AKTIVNOST_SERVIS_STOP);
                context.sendBroadcast(intentZaStop);
            }


        }else if (action.equals(Constants.NOTIF_ACTION_CLOSE)){

            Intent intentZaKillService = new Intent();
            intentZaKillService.setAction(Constants.FILTER_ZAUSTAVI_SERVIS_GASI_NOTIF);
            context.sendBroadcast(intentZaKillService);

        }else if (action.equals(Constants.NOTIF_ACTION_NEXT)){



            Intent iPokreniSledecu = new Intent();
            iPokreniSledecu.setAction(Constants.FILTER_POKRENI_SLEDECU);
            context.sendBroadcast(iPokreniSledecu);

        }else if (action.equals(Constants.NOTIF_ACTION_PREVIOUS)){

            Intent iPokreniPrethodnu = new Intent();
            iPokreniPrethodnu.setAction(Constants.FILTER_POKRENI_PRETHODNU);
            context.sendBroadcast(iPokreniPrethodnu);

        }


    }
}
