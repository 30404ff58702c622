/*
 * Starts and tracks song downloads: downloadSongWithId builds a target path in the download
 * folder, creates a DownloadFileAsync for the song's stream and keeps it in listaTaskovaZaDownload
 * until it finishes, fails or is cancelled. Each task's callbacks drop it from that list and
 * forward the event to the registered callbackDownloadManager, while the progress and in-progress
 * queries search the list by song id. setCallBack must be called before any download starts,
 * because callback is used without a null check.
 */
package com.example.skabomusicapp.download.helper;

import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.example.skabomusicapp.MainActivity;
import com.example.skabomusicapp.utils.Constants;

import java.io.File;
import java.util.ArrayList;

public class SongsDownloadManager {
    /**
     * Receives the forwarded task events plus the start and cancel notices this class sends
     * itself.
     */
    public interface callbackDownloadManager{
        void downloadProgressFinishedSuccsesfully(int id);
        void downloadProgressErrorocured(int id );
        void downloadProgressChanged(int id,int progress);
        void downloadStarted(int id);
        void downloadCanceled(int id);
    }
    MainActivity roditelj;

    public SongsDownloadManager(MainActivity roditeljf){
        roditelj=roditeljf;
        listaTaskovaZaDownload = new ArrayList<DownloadFileAsync>();
    }
    /**
     * Tasks started and not yet removed; every lookup scans it by idUbazi and keeps the last
     * match.
     */
    public ArrayList<DownloadFileAsync> listaTaskovaZaDownload;

    callbackDownloadManager callback = null;
    public void setCallBack(callbackDownloadManager callbackf){
        callback = callbackf;
    }

    /**
     * Returns 0 when no task has the id; the value lags the real download because currentProgress
     * only moves when a new percentage exceeds it by more than 2.
     */
    public int VratiTrenutniProgress(int id){
        int rez = 0;
        try {
            int index = -1;
            for (int i = 0; i < listaTaskovaZaDownload.size(); i++) {
                if (listaTaskovaZaDownload.get(i).idUbazi == id) {
                    index = i;
                }
            }
            if(index!=-1)rez = listaTaskovaZaDownload.get(index).currentProgress;
        }catch (Exception e){

        }
        return rez;
    }

    public void downloadSongWithId(int id_f) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Constants.DOWNLOAD_FOLDER_NAME);
        file.mkdirs();
        // Slashes become underscores so the song name stays a single file name, e.g. "Live/Remix"
        // is saved as "Live_Remix.mp3".
        String songFileName = roditelj.dataBase.returnSongById(id_f).getName()
                .replace('/', '_')
                .replace(File.separatorChar, '_');
        String filePath = file.getAbsolutePath() + File.separator + songFileName + ".mp3";

        DownloadFileAsync downloadFileAsync = new DownloadFileAsync(roditelj.getApplicationContext(), roditelj.dataBase.returnSongById(id_f).getStream(), id_f, filePath);
        downloadFileAsync.setCallback(new DownloadFileAsync.DownloadCallback() {
            @Override
            public void downloadProgressFinishedSuccsesfully(int id) {
                Log.i("test_download","Test za download downloadProgressFinishedSuccsesfully with id: "+id);
                // On success the task leaves the list before the UI is told, so
                // isDownloadInProgrees already returns false inside that callback.
                IzbaciIzListeTaskova(id);
                callback.downloadProgressFinishedSuccsesfully(id);
            }

            @Override
            public void downloadProgressErrorocured(int id) {
                Log.i("test_download","Test za download error occured for song with id: "+id);
                int index = -1;
                //izbaci iz liste taskova
                for (int i = 0; i < listaTaskovaZaDownload.size(); i++) {
                    if (listaTaskovaZaDownload.get(i).idUbazi == id) {
                        index = i;
                    }
                }
                if (index != -1) {
                    try {
                    listaTaskovaZaDownload.remove(index);
                    }catch (Exception e){

                    }
                }

                callback.downloadProgressErrorocured(id);
            }

            @Override
            public void downloadProgressChanged(int id, int progress) {
                callback.downloadProgressChanged(id, progress);
            }
        });
        // Added before execute so isDownloadInProgrees is true at once; execute uses AsyncTask's
        // serial executor, so several downloads run one after another.
        listaTaskovaZaDownload.add(downloadFileAsync);
        callback.downloadStarted(id_f);
        downloadFileAsync.execute();
    }

    public void IzbaciIzListeTaskova(int id) {
        int index = -1;
        //izbaci iz liste taskova
        for (int i = 0; i < listaTaskovaZaDownload.size(); i++) {
            if (listaTaskovaZaDownload.get(i).idUbazi == id) {
                index = i;
            }
        }
        if (index != -1) {
            try {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so neither the
            // finished nor the error callback fires for it.
            listaTaskovaZaDownload.get(index).cancel(true);
            listaTaskovaZaDownload.remove(index);
            }catch (Exception e){

            }
        }
    }

    public void PrekiniDownload(int idUBaziF){
        IzbaciIzListeTaskova(idUBaziF);
        //cekamo 0.3 sekunde pre javljanja da je download prekinut
        android.os.Handler handler = new Handler();
        // downloadCanceled arrives 300 ms later on the looper of the calling thread, which
        // therefore must have one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.downloadCanceled(idUBaziF);
            }
        }, 300);
    }

    public boolean isDownloadInProgrees(int id){
        boolean rez = false;
        //PRONADJI TASK DOWNLOAD CELOG
        for (int i = 0; i < listaTaskovaZaDownload.size(); i++) {
            if (listaTaskovaZaDownload.get(i).idUbazi == id) {
                rez = true;
            }
        }
        return rez;
    }

    public void PrekiniDownloadSvihPesama(){
        for (int i = 0; i < listaTaskovaZaDownload.size(); i++) {
            try {
                listaTaskovaZaDownload.get(i).cancel(true);
            }catch (Exception e){

            }
        }
        // A fresh list replaces the old one after each task is cancelled, and no cancel notice is
        // sent for any of them.
        listaTaskovaZaDownload = new ArrayList<DownloadFileAsync>();
    }
}
