/*
 * Plays an intro video while a background task downloads the song catalogue JSON and compares its
 * version with the one kept in preferences. When the server version is newer, or the database was
 * never filled, the task rebuilds songsList, carrying over favourite and download marks from
 * existing rows by matching song titles. A second task then replaces the song table in one
 * transaction. The main screen opens only after both the video and the relevant task have
 * finished; animacijaZavrsena and the task statuses coordinate this. Preferences hold the filled
 * flag, the stored JSON version and the time of the last successful check.
 */
package com.example.skabomusicapp.view;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.example.skabomusicapp.MainActivity;
import com.example.skabomusicapp.R;
import com.example.skabomusicapp.database.DataBase;
import com.example.skabomusicapp.model.SongModel;
import com.example.skabomusicapp.utils.Constants;
import com.example.skabomusicapp.utils.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class InitDataBaseActivity extends AppCompatActivity
{
    JsonParser jParserNovi;
    VideoView mvideo;
    /**
     * Filled on the parse task's background thread and read by the write task. ParseMainJson
     * replaces it with a new list, so a retry starts from empty, while a write retry reuses the
     * list already parsed.
     */
    ArrayList<SongModel> songsList;
    DataBase songsDataBase;

    /**
     * Read from preferences in onCreate before parsing starts. While it is false, the version
     * check is bypassed and an import always runs.
     */
    private boolean bazaPopunjena = false; //flag koji ukazuje da li je uradjen upis u bazu
    private boolean potrebanUpdate = true;
    /**
     * Holds -1 when nothing has been stored yet, so any server version of 0 or more counts as
     * newer on first run.
     */
    int verzijaJSONAAplikacije; //verzija json-a sacuvana u aplikaciji
    /**
     * Written on the parse task's background thread. It is stored in preferences only after a
     * successful database write.
     */
    int verzijaJSONASaServera;

    /**
     * Keys of the top-level catalogue object; the per-song keys follow.
     */
    private static final String TAG_VERZIJA_JSON = "version";
    private static final String TAG_SONGS_PARRENT_JSON = "songs";
    private static final String TAG_JEDINSTVEN_ID_SA_SERVERA = "id";

    private static final String TAG_NAME = "title";
    private static final String TAG_STREAM = "url";
    private static final String TAG_LENGHT = "lenght";
    private static final String TAG_ALBUM = "category";
    private static final String TAG_LICENCA = "licence";
    private static final String TAG_PHOTO_URL = "image_url";
    private static final String TAG_LICENCA_URL = "licence_url";

    private static final String TAG_AUTHOR = "author";
    private static final String TAG_YEAR = "year";
    private static final String TAG_PERFORMER = "performer";
    private static final String TAG_LYRICS = "lyrics";
    private static final String TAG_WEBSAJT = "author_website";
    private static final String TAG_JEZIK = "language";

    /**
     * Reset in upisiuBazu before each write, set by the write task's background thread on any
     * exception, and read in that task's onPostExecute.
     */
    private boolean errorwritingdb = false;
    /**
     * Set only by the video completion listener. Each task reads it to decide whether it opens the
     * main screen itself or leaves that to the listener.
     */
    private boolean animacijaZavrsena = false; //flag koji ukazuje da li je intro video zavrsen


    /**
     * Plays the bundled splash video; MainActivity opens once both the video has ended and the
     * import tasks are done, whichever comes last.
     */
    private void PlayAnim() //Intro animacija
    {
        String videoPath = "android.resource://" + getPackageName() + "/raw/splash_anim";

        mvideo = findViewById(R.id.launcherVideo);


        Uri muri = Uri.parse(videoPath);
        mvideo.setVideoURI(muri);
        mvideo.start();
        mvideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {

                // The video is hidden before the main screen starts so it does not show during the
                // switch. While the parse or write task still runs, the task opens the main screen
                // when it ends.
                mvideo.setVisibility(View.GONE);
                animacijaZavrsena = true;
                if (parseJsonAsyncTaskClass.getStatus() == AsyncTask.Status.FINISHED
                        && (storeInDataBaseAsyncTaskClass == null || storeInDataBaseAsyncTaskClass.getStatus() == AsyncTask.Status.FINISHED))
                {
                    PokreniGlavnuAktivnost();
                }

            }
        });


    }

    private void PauseAnim() //Zaustavlja animaciju pri minimizovanju
    {
        mvideo.pause();
    }

    private void StartAnim() //pokrece animaciju pri resume
    {
        mvideo.start();
    }

    /**
     * Also runs right after onCreate, so start is called again on a video PlayAnim has already
     * started.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        this.StartAnim();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        this.PauseAnim();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The order matters: dialogs are built before any task might show them, DataBase exists
        // before the parse task reads favourites from it, and both preference values are loaded
        // before doInBackground compares them.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_init_data_base);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(InitDataBaseActivity.this);

        InitAlertsBuilders();

        this.PlayAnim();

        songsDataBase = new DataBase(this);


        this.bazaPopunjena = sharedPreferences.getBoolean(Constants.KLJUC_BAZA_POPUNJENA, false);
        Log.i("init_db_tag", "bazaPopunjena " + this.bazaPopunjena);
        this.verzijaJSONAAplikacije = sharedPreferences.getInt(Constants.KLJUC_VERZIJA_JSONA_APLIKACIJE, -1);
        this.ParseMainJson();

    }


    /**
     * Also called by the retry button of the parse-error dialog. A fresh parser and list are
     * created each time. The task is stored in the field before it runs, so the completion
     * listener can query its status.
     */
    public void ParseMainJson()
    {
        Log.i("init_db_tag", "ParseMainJson ");
        jParserNovi = new JsonParser();
        songsList = new ArrayList<>();

        (parseJsonAsyncTaskClass = new InitDataBaseActivity.ParseJsonAsyncTaskClass()).execute();
    }


    /**
     * Read by the video completion listener to check whether parsing has finished.
     */
    ParseJsonAsyncTaskClass parseJsonAsyncTaskClass;

    //task u pozadini parsira glavni json sa pesmama, provera da li se njegova verzija poklada sa apliakcijskom, u suprotnom nastavlja
    class ParseJsonAsyncTaskClass extends AsyncTask<String, String, ResultFromParsing>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            Log.i("test_logike", "Pokrece parsiranje za glavni json");
        }

        /**
         * Returns one of three outcomes. goToMainActivity is true when the version is current and
         * the database is filled. errorParsing is false when songsList has been rebuilt.
         * errorParsing is true on any exception. Example: stored 3 with server 3 and filled true
         * goes to the main screen; stored 3 with server 4 imports; stored -1 on first run imports.
         */
        @Override
        protected ResultFromParsing doInBackground(String... strings)
        {
            ResultFromParsing ret_rez = new ResultFromParsing();
            try
            {

                JSONObject json = jParserNovi.getJSONFromUrl(Constants.BASE_URL);

                Log.i("test_json", "glavni link -->" + json.toString());



                verzijaJSONASaServera = json.getInt(TAG_VERZIJA_JSON);




                if (verzijaJSONAAplikacije < verzijaJSONASaServera || !bazaPopunjena) //ako ne poklapa ili prvo pokretanje nastavi
                {
                    JSONObject songs = json.getJSONObject(TAG_SONGS_PARRENT_JSON);
                    SongModel songDto;
                    // One-based counter in iteration order, so the first song read gets ID 1
                    // whatever its JSON key is.
                    int id = 0;

                    // Snapshots of the current rows, taken before the table is wiped, so user
                    // marks survive the rebuild.
                    ArrayList<SongModel> pomFavLista = songsDataBase.vratiSveFavorite();
                    ArrayList<SongModel> pomDownloadedLista = songsDataBase.vratiSveDownloadovane();

                    Log.i("test_json", "pomFavLista -->" + pomFavLista.size());
                    Log.i("test_json", "pomDownloadedLista -->" + pomDownloadedLista.size());

                    Iterator<String> it = songs.keys();

                    while (it.hasNext())
                    {

                        JSONObject song = songs.getJSONObject(it.next());
                        songDto = new SongModel();
                        id++;
                        // getString and getInt throw when a key is missing, which sends the whole
                        // parse to the error result. Only lyrics and performer fall back to
                        // Constants placeholders.
                        String name = song.getString(TAG_NAME);
                        String stream = song.getString(TAG_STREAM);
                        String lenght = song.getString(TAG_LENGHT);
                        String album = song.getString(TAG_ALBUM);
                        int year = song.getInt(TAG_YEAR);

                        String lyrics = Constants.identifikator_pesma_nema_lyrics;

                        try
                        {
                            lyrics = song.getString(TAG_LYRICS);
                        } catch (Exception ex)
                        {

                        }
                        String photoUrl = song.getString(TAG_PHOTO_URL);
                        String performer = Constants.identifikator_pesma_nema_performera;
                        try
                        {
                            performer = song.getString(TAG_PERFORMER);
                        } catch (Exception ex)
                        {

                        }
                        // The title is the identity used to match old favourite and download rows.
                        // Two songs with the same title therefore both receive the same marks.
                        String jedinstvenIdSaServera = song.getString(TAG_NAME); //kao jedinstveni id se koristi naziv pesme
                        String favorite = "0";
                        String localAddress = "0";
                        String downloaded = "0";

                        // Linear scan over all favourites for each song, so the cost is songs
                        // times favourites. Any title match sets the flag to "1".
                        if (pomFavLista != null && pomFavLista.size() > 0)
                        {
                            for (int i = 0; i < pomFavLista.size(); i++)
                            {
                                if (pomFavLista.get(i).getName() != null)
                                {
                                    if (pomFavLista.get(i).getName().equals(jedinstvenIdSaServera))
                                    {
                                        favorite = "1";
                                    }
                                }

                            }
                        }
                        // Every row is checked, so when several old rows share a title, the local
                        // address comes from the last matching one.
                        if (pomDownloadedLista != null && pomDownloadedLista.size() > 0)
                        {
                            for (int i = 0; i < pomDownloadedLista.size(); i++)
                            {
                                if (pomDownloadedLista.get(i).getName() != null)
                                {
                                    if (pomDownloadedLista.get(i).getName().equals(jedinstvenIdSaServera))
                                    {
                                        localAddress = pomDownloadedLista.get(i).getLocalAddress();
                                        downloaded = "1";
                                    }
                                }

                            }
                        }

                        // ObradiLinkStreama returns its argument as is, so the stored stream
                        // equals the JSON url value.
                        String newStream = ObradiLinkStreama(stream);

                        songDto.setID(id);
                        songDto.setName(name);

                        songDto.setStream(newStream); //setuje obradjeni stream

                        songDto.setSize(lenght);

                        songDto.setLyrics(lyrics);
                        songDto.setPhotoUrl(photoUrl);
                        songDto.setFavorite(favorite);
                        songDto.setLocalAddress(localAddress);
                        songDto.setUniqueIdFromServer(jedinstvenIdSaServera);


                        songDto.setSongDownloaded(downloaded);
                        songDto.setSongPerformer(performer);
                        songDto.setAlbum(album);
                        songDto.setYear(year);
                        songsList.add(songDto);
                    }

                    // goToMainActivity stays false, which steers onPostExecute to the write
                    // branch.
                    ret_rez.setErrorParsing(false);
                    return ret_rez;

                }
                else //ako poklapa ,sledi komanda za prelazak
                {

                    ret_rez.setGoToMainActivity(true);
                    return ret_rez;
                }



            } catch (Exception e)
            {
                // Any failure in download or parsing ends here. songsList may hold a partial set,
                // but onPostExecute does not write it on the error branch.
                Log.i("test_json", "error" + e.getMessage());
                ret_rez.setErrorParsing(true);
                return ret_rez;
            }
        }

        @Override
        protected void onPostExecute(ResultFromParsing s)
        {
            super.onPostExecute(s);
            // On a matching version the main screen opens here only if the intro video has already
            // ended; otherwise the video's end opens it, so a short network check never cuts the
            // animation short.
            if (s.isGoToMainActivity()) //ako poklapa verzije aplikacije ,nece se spustiti u bazu, goToMain na true
            {
                if (animacijaZavrsena)
                {
                    PokreniGlavnuAktivnost();
                }
                return;

            }
            else //ako nije error pokusava upisivati u bazu
            {
                // If an earlier import filled the database, a parse error just keeps the old data
                // and moves on. Only a never-filled database shows the retry dialog. If the video
                // is still playing, its listener opens the main screen, since this task is then
                // finished and no write task exists.
                if (!s.isErrorParsing())
                {
                    upisiuBazu();
                }
                else if (!bazaPopunjena)
                {
                    builderLoseParsiranjeGlavniJson.show();
                }
                else if (animacijaZavrsena)
                {
                    PokreniGlavnuAktivnost();
                }
            }


        }
    }



    /**
     * Stays null until the first write starts. The completion listener treats null as meaning no
     * write is pending.
     */
    StoreInDataBaseAsyncTaskClass storeInDataBaseAsyncTaskClass;

    //ubacuje celu listu jednom u bazu
    public void upisiuBazu()
    {

        PodesiVremeZadnjeIspravneProvereJsonVerzije();
        errorwritingdb = false;
        (storeInDataBaseAsyncTaskClass = new InitDataBaseActivity.StoreInDataBaseAsyncTaskClass()).execute();

    }

    class StoreInDataBaseAsyncTaskClass extends AsyncTask<String, String, String>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings)
        {

            try
            {
                // The delete and the inserts run in one transaction, so a failure anywhere rolls
                // back to the previous songs. The error flag then clears the filled flag so the
                // next start re-imports.
                songsDataBase.vratiPokazivacNaBazu().beginTransaction();
                try
                {
                    songsDataBase.vratiPokazivacNaBazu().delete(DataBase.TABLE_MUSIC, null, null);

                    for (int i = 0; i < songsList.size(); i++)
                    {
                        ContentValues values = new ContentValues();
                        values.put(DataBase.KEY_IME, songsList.get(i).getName());
                        values.put(DataBase.KEY_STREAM, songsList.get(i).getStream());
                        values.put(DataBase.KEY_DUZINA, songsList.get(i).getSize());
                        values.put(DataBase.KEY_AUTOR, songsList.get(i).getAuthor());
                        values.put(DataBase.KEY_WEBSAJT, songsList.get(i).getWebsite());
                        values.put(DataBase.KEY_LYRICS, songsList.get(i).getLyrics());
                        values.put(DataBase.KEY_LICENCA, songsList.get(i).getLicense());
                        values.put(DataBase.KEY_LICENCA_URL, songsList.get(i).getLicenseurl());
                        values.put(DataBase.KEY_PHOTO_URL, songsList.get(i).getPhotoUrl());
                        values.put(DataBase.KEY_FAVORIT, songsList.get(i).getFavorite());
                        values.put(DataBase.KEY_LOKALNA_ADRESA, songsList.get(i).getLocalAddress());
                        values.put(DataBase.KEY_JEDINSTVEN_ID_SA_SERVERA, songsList.get(i).getUniqueIdFromServer());
                        values.put(DataBase.KEY_SONG_DOWNLOADED, songsList.get(i).getSongDownloaded());
                        values.put(DataBase.KEY_SONG_PERFORMER, songsList.get(i).getSongPerformer());
                        values.put(DataBase.KEY_ALBUM, songsList.get(i).getAlbum());
                        values.put(DataBase.KEY_YEAR_ALBUM, songsList.get(i).getYear());


                        // insertOrThrow throws on a failed row instead of returning -1. One bad
                        // row therefore aborts the loop and rolls the whole transaction back.
                        songsDataBase.vratiPokazivacNaBazu().insertOrThrow(DataBase.TABLE_MUSIC,
                                null,
                                values);
                    }

                    songsDataBase.vratiPokazivacNaBazu().setTransactionSuccessful();
                }
                finally
                {
                    // Ended on every path; without setTransactionSuccessful this rolls back.
                    songsDataBase.vratiPokazivacNaBazu().endTransaction();
                }
            } catch (Exception ex)
            {
                errorwritingdb = true;
            }

            return null;
        }

        /**
         * Success stores the filled flag and the new version. Failure clears the filled flag and
         * shows a dialog that offers to retry the write or exit.
         */
        @Override
        protected void onPostExecute(String s)
        {

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!errorwritingdb)
                    {

                        //SACUVAJ PREFERENCE
                        SetujLokalnePromenljiveNakonObradeBaze(false); //izmene u false ako nije error
                        // If the video has not ended yet, its completion listener sees this task
                        // finished and opens the main screen.
                        if (animacijaZavrsena)
                        {
                            PokreniGlavnuAktivnost();
                        }

                    }
                    else
                    {
                        SetujLokalnePromenljiveNakonObradeBaze(true); //izmene u true ako je error

                        builderLosUpisBaza.show();
                    }
                }
            });
            super.onPostExecute(s);
        }
    }




    /**
     * Reached from the video listener or from a task's end, and each caller first checks the other
     * condition. finish removes the splash from the back stack, so Back from the main screen does
     * not return here.
     */
    public void PokreniGlavnuAktivnost()
    {

        Intent intent = new Intent(InitDataBaseActivity.this, MainActivity.class);

        startActivity(intent);
        finish();

    }

    public String ObradiLinkStreama(String linkToObr)
    {
        return linkToObr;

    }

    /**
     * Falls back to the current time when no check has been stored, so a missing value reads as a
     * check made just now.
     */
    public long VratiVremeZadnjeUspesneProvere()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(InitDataBaseActivity.this);
        return sharedPreferences.getLong(Constants.KLJUC_VREME_USPESNE_PROVERE_JSON, System.currentTimeMillis());
    }

    /**
     * Stores the current time in milliseconds under the successful-check key.
     */
    public void PodesiVremeZadnjeIspravneProvereJsonVerzije()
    {
        Log.i("test_logike", "Podesava vreme provre jsona na trenutno ");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(InitDataBaseActivity.this);
        sharedPreferences.edit().putLong(Constants.KLJUC_VREME_USPESNE_PROVERE_JSON, System.currentTimeMillis()).apply();
    }

    /**
     * The version is saved only on success. Example: stored 3, server 4, failed write leaves
     * version 3 with the filled flag false, so the next start imports again whatever the versions
     * are.
     */
    public void SetujLokalnePromenljiveNakonObradeBaze(boolean resultErrorWritingDb)
    {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(InitDataBaseActivity.this);

        if (!resultErrorWritingDb)
        {
            sharedPreferences.edit().putBoolean(Constants.KLJUC_BAZA_POPUNJENA, true).apply();


            //update verzije nakon uspesnog upisivanja
            sharedPreferences.edit().putInt(Constants.KLJUC_VERZIJA_JSONA_APLIKACIJE, this.verzijaJSONASaServera).apply();

        }
        else
        {
            sharedPreferences.edit().putBoolean(Constants.KLJUC_BAZA_POPUNJENA, false).apply();

        }
    }


    AlertDialog.Builder builderLoseParsiranjeGlavniJson;
    AlertDialog.Builder builderLosUpisBaza;

    /**
     * The parse-error dialog cannot be cancelled, so the user must retry the whole download or
     * exit. The write-error dialog can be cancelled, and its retry repeats only the write, using
     * the list already parsed.
     */
    private void InitAlertsBuilders()
    {
        builderLoseParsiranjeGlavniJson = new AlertDialog.Builder(this);
        builderLoseParsiranjeGlavniJson.setMessage(getResources().getString(R.string.probaj_ponovo))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.retry_txt), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {

                        ParseMainJson();

                    }
                })
                .setNegativeButton(getResources().getString(R.string.exit_txt), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        finish();
                    }
                });


        builderLosUpisBaza = new AlertDialog.Builder(this);
        builderLosUpisBaza.setMessage(getResources().getString(R.string.probaj_ponovo))
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.retry_txt), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        upisiuBazu();

                    }
                })
                .setNegativeButton(getResources().getString(R.string.exit_txt), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        finish();

                    }
                });


    }

    @Override
    protected void onDestroy()
    {
        // Close errors are swallowed so super.onDestroy always runs.
        try
        {
            songsDataBase.close();
        }
        catch (Exception ex)
        {

        }

        super.onDestroy();
    }

    /**
     * Both flags start false. doInBackground sets at most one of them before returning, so
     * onPostExecute's branches never both apply.
     */
    class ResultFromParsing
    {
        boolean goToMainActivity = false;
        boolean errorParsing = false;

        public boolean isGoToMainActivity()
        {
            return goToMainActivity;
        }

        public boolean isErrorParsing()
        {
            return errorParsing;
        }

        public void setGoToMainActivity(boolean goToMainActivity)
        {
            this.goToMainActivity = goToMainActivity;
        }

        public void setErrorParsing(boolean errorParsing)
        {
            this.errorParsing = errorParsing;
        }
    }


}
