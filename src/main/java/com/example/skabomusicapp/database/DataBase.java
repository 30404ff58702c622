/*
 * Stores a song catalogue in one SQLite table through Android's SQLiteOpenHelper, which creates
 * the table in onCreate and patches older tables in onUpgrade. Read methods run a SELECT, walk the
 * cursor row by row and copy columns into new SongModel or CategoryModel objects, returning them
 * in insertion order of ID unless noted. Flag setters write the text "1" or "0" into the favourite
 * and downloaded columns, and the matching readers and list queries compare against that same
 * value. Every method opens the database through getWritableDatabase on this helper, so they all
 * share the one connection the helper keeps.
 */
package com.example.skabomusicapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.example.skabomusicapp.model.CategoryModel;
import com.example.skabomusicapp.model.SongModel;

import java.util.ArrayList;

/*
 *Entitet predstavlja sve pesme u bazi,koja ujedno predstavlja sve pesme koje 
 vidimo na ekranu, predstavlja stubove u bazi podataka
 */

public class DataBase extends SQLiteOpenHelper {

	/**
	 * Taken from the runtime class, so a subclass would log under its own simple name; used only
	 * by LogToConsole.
	 */
	private final String LOG_TAG = this.getClass().getSimpleName();

	// static variable
	private static final int DATABASE_VERSION = 1;

	// private Context
	private Context context;

	// Database name
	private static final String DATABASE_NAME = "music";

	// Music table name
	public static final String TABLE_MUSIC = "table_music";

	/**
	 * Each constant's value is the real column name in SQL, and some raw queries below spell names
	 * such as ID, FAVORIT, LOKALNA_ADRESA and KEY_SONG_DOWNLOADED as literals, so renaming a value
	 * here means editing those strings too.
	 */
	public static final String KEY_ID = "ID"; // Kolona bazi podataka
	public static final String KEY_IME = "IME"; // Kolona bazi podataka
	public static final String KEY_ALBUM = "ALBUM"; // Kolona bazi podataka
	public static final String KEY_STREAM = "STREAM"; // Kolona bazi podataka
	public static final String KEY_DUZINA = "DUZINA"; // Kolona bazi podataka
	public static final String KEY_AUTOR = "AUTOR"; // Kolona bazi podataka
	public static final String KEY_WEBSAJT = "WEBSAJT"; // Kolona bazi podataka
	public static final String KEY_LYRICS = "LYRICS"; // Kolona bazi podataka
	public static final String KEY_LICENCA = "LICENCA"; // Kolona bazi podataka
	public static final String KEY_LICENCA_URL = "LICENCA_URL"; // Kolona bazi
																// podataka
	public static final String KEY_PHOTO_URL = "KEY_PHOTO_URL"; // Kolona bazi
																// podataka
	public static final String KEY_JEZIK = "JEZIK"; // Kolona bazi podataka
	/**
	 * Holds the text "1" or "0" written by setFavorite, or NULL for rows never flagged.
	 */
	public static final String KEY_FAVORIT = "FAVORIT"; // Kolona bazi podataka
	/**
	 * Holds a string written by setLokalnaAdresa and read back as-is by getLokalnaAdresa.
	 */
	public static final String KEY_LOKALNA_ADRESA = "LOKALNA_ADRESA"; // Kolona
																		// bazi
																		// podataka
	public static final String KEY_JEDINSTVEN_ID_SA_SERVERA = "KEY_JEDINSTVEN_ID_SA_SERVERA"; // Kolona
																								// bazi
																								// podataka
	public static final String KEY_SONG_DOWNLOADED = "KEY_SONG_DOWNLOADED"; // Kolona
																			// bazi
																			// podataka
	public static final String KEY_SONG_DOWNLOAD_ALLOWED = "KEY_SONG_DOWNLOAD_ALLOWED"; // Kolona
																						// bazi
																						// podataka
	public static final String KEY_SONG_PERFORMER = "KEY_SONG_PERFORMER"; // Kolona
																			// bazi
																			// podataka

	public static final String KEY_YEAR_ALBUM = "KEY_YEAR_ALBUM";

	// Constructor
	public DataBase(Context context) {
		// A null cursor factory makes SQLite use its default cursor type; the file is opened
		// lazily on the first getWritableDatabase call, not here.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	/**
	 * Runs only when the database file does not exist yet. ID is INTEGER PRIMARY KEY, so it
	 * aliases SQLite's rowid and gets a value when an insert omits it; every other column is TEXT
	 * except the album year, which is INTEGER so it sorts numerically.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Create Table
		db.execSQL("CREATE TABLE " + TABLE_MUSIC + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY," + KEY_IME + " TEXT," + KEY_ALBUM
				+ " TEXT," + KEY_STREAM + " TEXT," + KEY_DUZINA + " TEXT,"
				+ KEY_AUTOR + " TEXT," + KEY_WEBSAJT + " TEXT," + KEY_LYRICS
				+ " TEXT," + KEY_LICENCA + " TEXT," + KEY_LICENCA_URL
				+ " TEXT," + KEY_PHOTO_URL + " TEXT," + KEY_JEZIK + " TEXT,"
				+ KEY_FAVORIT + " TEXT," + KEY_LOKALNA_ADRESA + " TEXT,"
				+ KEY_JEDINSTVEN_ID_SA_SERVERA + " TEXT,"
				+ KEY_SONG_DOWNLOADED + " TEXT," + KEY_SONG_DOWNLOAD_ALLOWED
				+ " TEXT," + KEY_SONG_PERFORMER + " TEXT," + KEY_YEAR_ALBUM
				+ " INTEGER)");
		// Logs through LogToConsole, so the tag is LOG_TAG.
		LogToConsole("prolazi kroz on create");

	}

	// Dodaje kolone koje nedostaju u tabeli
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Each block opens a SELECT * cursor only to read the table's column names, closes it, and
		// adds the column with ALTER TABLE if getColumnIndex returned -1; checking first keeps the
		// upgrade from failing on a duplicate column when the table already has it.
		String selectQuery = "SELECT  * FROM " + TABLE_MUSIC + " ORDER BY "
				+ KEY_ID;

		Cursor sa_cursor = db.rawQuery(selectQuery, null);

		boolean download_allowed_key_found = false;
		// The column check needs no row: the cursor knows its columns even on an empty table.
		try {
			if (sa_cursor
					.getColumnIndex(DataBase.KEY_SONG_DOWNLOAD_ALLOWED) != -1) {
				download_allowed_key_found = true;
			}
		} catch (Exception e) {
		}
		sa_cursor.close();

		// The added column is empty (NULL) in every existing row, which the readers treat as not
		// allowed or not set.
		if (!download_allowed_key_found) {
			db.execSQL("ALTER TABLE " + TABLE_MUSIC + " ADD COLUMN "
					+ KEY_SONG_DOWNLOAD_ALLOWED + " TEXT");
		}

		// Queried again after the ALTER so the new cursor sees the current column list.
		String selectQuery1 = "SELECT  * FROM " + TABLE_MUSIC + " ORDER BY "
				+ KEY_ID;

		Cursor sa_cursor1 = db.rawQuery(selectQuery1, null);

		boolean song_downloaded_key_found = false;
		try {
			if (sa_cursor1.getColumnIndex(DataBase.KEY_SONG_DOWNLOADED) != -1) {
				song_downloaded_key_found = true;
			}
		} catch (Exception e) {
		}
		sa_cursor1.close();

		if (!song_downloaded_key_found) {
			db.execSQL("ALTER TABLE " + TABLE_MUSIC + " ADD COLUMN "
					+ KEY_SONG_DOWNLOADED + " TEXT");
		}

		// Same check for the performer column, the last of the three columns this upgrade adds.
		String selectQuery2 = "SELECT  * FROM " + TABLE_MUSIC + " ORDER BY "
				+ KEY_ID;

		Cursor sa_cursor2 = db.rawQuery(selectQuery2, null);

		boolean song_performer_key_found = false;
		try {
			if (sa_cursor2.getColumnIndex(DataBase.KEY_SONG_PERFORMER) != -1) {
				song_performer_key_found = true;
			}
		} catch (Exception e) {
		}
		sa_cursor2.close();

		if (!song_performer_key_found) {
			db.execSQL("ALTER TABLE " + TABLE_MUSIC + " ADD COLUMN "
					+ KEY_SONG_PERFORMER + " TEXT");
		}

	}

	// Vraca sve pesme iz jedne kategorije
	public ArrayList<SongModel> returnAllSongsFromCategory(String Album) {

		// Copies a subset of columns: lyrics, license URL, photo URL and performer are not read
		// here, so those SongModel fields keep their defaults.
		ArrayList<SongModel> list = new ArrayList<SongModel>();

		SQLiteDatabase db = this.getWritableDatabase();

		String selectQuery = "SELECT  * FROM " + TABLE_MUSIC + " WHERE "
				+ KEY_ALBUM + " =?  ORDER BY " + KEY_ID;

		// The album is passed as a bound argument, so quotes in the name need no escaping; a row
		// whose album is NULL never matches "=?".
		Cursor cursor = db.rawQuery(selectQuery, new String[] { Album });

		// moveToFirst returns false on an empty result, so an unknown album gives an empty list
		// rather than null.
		if (cursor.moveToFirst()) {
			do {

				SongModel tmp = new SongModel();
				tmp.setID(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				tmp.setName(cursor.getString(cursor.getColumnIndex(KEY_IME)));

				tmp.setStream(cursor.getString(cursor.getColumnIndex(KEY_STREAM)));
				tmp.setSize(cursor.getString(cursor.getColumnIndex(KEY_DUZINA)));
				tmp.setAuthor(cursor.getString(cursor.getColumnIndex(KEY_AUTOR)));
				tmp.setWebsite(cursor.getString(cursor
						.getColumnIndex(KEY_WEBSAJT)));
				tmp.setLicense(cursor.getString(cursor
						.getColumnIndex(KEY_LICENCA)));

				tmp.setFavorite(cursor.getString(cursor
						.getColumnIndex(KEY_FAVORIT)));
				tmp.setLocalAddress(cursor.getString(cursor
						.getColumnIndex(KEY_LOKALNA_ADRESA)));

				tmp.setUniqueIdFromServer(cursor.getString(cursor
						.getColumnIndex(KEY_JEDINSTVEN_ID_SA_SERVERA)));

				tmp.setSongDownloaded(cursor.getString(cursor
						.getColumnIndex(KEY_SONG_DOWNLOADED)));

				tmp.setAlbum(cursor.getString(cursor.getColumnIndex(KEY_ALBUM)));
				list.add(tmp);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return list;
	}

	// Vraca broj pesama u kategoriji
	public int returnSongsNumberForCategory(String Album) {

		// Counts with the same filter as returnAllSongsFromCategory, so the two agree on how many
		// songs an album has.
		SQLiteDatabase db = this.getWritableDatabase();

		String selectQuery = "SELECT  * FROM " + TABLE_MUSIC + " WHERE "
				+ KEY_ALBUM + " =?  ORDER BY " + KEY_ID;

		Cursor cursor = db.rawQuery(selectQuery, new String[] { Album });

		// getCount forces the whole result to be read before the count is known.
		int number_of_songs = cursor.getCount();
		cursor.close();

		return number_of_songs;
	}

	// Vraca bazu podataka
	public SQLiteDatabase vratiPokazivacNaBazu() {

		// Used by the flag and address setters so their updates go through the same helper-held
		// connection as the reads.
		return this.getWritableDatabase();

	}

	// Vraca sve pesme iz tabele
	public ArrayList<SongModel> vratiSveUspavanke() {

		// Reads every row and fills every column except download permission, in the same order as
		// VratiSvePesme.
		ArrayList<SongModel> list = new ArrayList<SongModel>();

		String selectQuery = "SELECT  * FROM " + TABLE_MUSIC + " ORDER BY "
				+ KEY_ID;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {

				SongModel tmp = new SongModel();
				tmp.setID(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				tmp.setName(cursor.getString(cursor.getColumnIndex(KEY_IME)));

				tmp.setStream(cursor.getString(cursor.getColumnIndex(KEY_STREAM)));
				tmp.setSize(cursor.getString(cursor.getColumnIndex(KEY_DUZINA)));
				tmp.setAuthor(cursor.getString(cursor.getColumnIndex(KEY_AUTOR)));
				tmp.setWebsite(cursor.getString(cursor
						.getColumnIndex(KEY_WEBSAJT)));
				tmp.setLyrics(cursor.getString(cursor.getColumnIndex(KEY_LYRICS)));
				tmp.setLicense(cursor.getString(cursor
						.getColumnIndex(KEY_LICENCA)));
				tmp.setLicenseurl(cursor.getString(cursor
						.getColumnIndex(KEY_LICENCA_URL)));
				tmp.setPhotoUrl(cursor.getString(cursor
						.getColumnIndex(KEY_PHOTO_URL)));
				tmp.setFavorite(cursor.getString(cursor
						.getColumnIndex(KEY_FAVORIT)));
				tmp.setLocalAddress(cursor.getString(cursor
						.getColumnIndex(KEY_LOKALNA_ADRESA)));

				tmp.setUniqueIdFromServer(cursor.getString(cursor
						.getColumnIndex(KEY_JEDINSTVEN_ID_SA_SERVERA)));

				tmp.setSongDownloaded(cursor.getString(cursor
						.getColumnIndex(KEY_SONG_DOWNLOADED)));
				tmp.setSongPerformer(cursor.getString(cursor
						.getColumnIndex(KEY_SONG_PERFORMER)));

				tmp.setAlbum(cursor.getString(cursor.getColumnIndex(KEY_ALBUM)));
				list.add(tmp);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return list;

	}

	// Vraca sve pesme
	public ArrayList<SongModel> VratiSvePesme() {

		// Identical mapping to vratiSveUspavanke, including performer, lyrics, license URL and
		// photo URL.
		ArrayList<SongModel> list = new ArrayList<SongModel>();

		String selectQuery = "SELECT  * FROM " + TABLE_MUSIC + " ORDER BY "
				+ KEY_ID;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {

				SongModel tmp = new SongModel();
				tmp.setID(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				tmp.setName(cursor.getString(cursor.getColumnIndex(KEY_IME)));

				tmp.setStream(cursor.getString(cursor.getColumnIndex(KEY_STREAM)));
				tmp.setSize(cursor.getString(cursor.getColumnIndex(KEY_DUZINA)));
				tmp.setAuthor(cursor.getString(cursor.getColumnIndex(KEY_AUTOR)));
				tmp.setWebsite(cursor.getString(cursor
						.getColumnIndex(KEY_WEBSAJT)));
				tmp.setLyrics(cursor.getString(cursor.getColumnIndex(KEY_LYRICS)));
				tmp.setLicense(cursor.getString(cursor
						.getColumnIndex(KEY_LICENCA)));
				tmp.setLicenseurl(cursor.getString(cursor
						.getColumnIndex(KEY_LICENCA_URL)));
				tmp.setPhotoUrl(cursor.getString(cursor
						.getColumnIndex(KEY_PHOTO_URL)));
				tmp.setFavorite(cursor.getString(cursor
						.getColumnIndex(KEY_FAVORIT)));
				tmp.setLocalAddress(cursor.getString(cursor
						.getColumnIndex(KEY_LOKALNA_ADRESA)));

				tmp.setUniqueIdFromServer(cursor.getString(cursor
						.getColumnIndex(KEY_JEDINSTVEN_ID_SA_SERVERA)));

				tmp.setSongDownloaded(cursor.getString(cursor
						.getColumnIndex(KEY_SONG_DOWNLOADED)));
				tmp.setSongPerformer(cursor.getString(cursor
						.getColumnIndex(KEY_SONG_PERFORMER)));

				tmp.setAlbum(cursor.getString(cursor.getColumnIndex(KEY_ALBUM)));
				list.add(tmp);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return list;

	}

	// Vraca sve kategorije uspavanki/vraca sve kategorije
	public ArrayList<CategoryModel> returnAllCategories() {

		ArrayList<CategoryModel> list = new ArrayList<CategoryModel>();

		SQLiteDatabase db = this.getWritableDatabase();

		// GROUP BY collapses all songs of one album into a single row; the performer, photo and
		// year read below come from one arbitrary song of that album, as SQLite allows for columns
		// not aggregated. Rows with a NULL album form one group of their own.
		String selectQuery = "SELECT  * FROM " + TABLE_MUSIC + " GROUP BY "
				+ KEY_ALBUM + " ORDER BY " + KEY_YEAR_ALBUM + " DESC ";

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {

				CategoryModel tmp = new CategoryModel();

				tmp.setCategoryName(cursor.getString(cursor
						.getColumnIndex(KEY_ALBUM)));
				tmp.setCategoryPerformer(cursor.getString(cursor
						.getColumnIndex(KEY_SONG_PERFORMER)));
				tmp.setCategoryCoverPhotoUrl(cursor.getString(cursor
						.getColumnIndex(KEY_PHOTO_URL)));
				// Sorting is by this year, newest first; for example albums from 2015 and 2012
				// come back in that order.
				tmp.setYear(cursor.getInt(cursor.getColumnIndex(KEY_YEAR_ALBUM)));

				list.add(tmp);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return list;
	}

	// Vraca pesme iz kategorije po imenu
	public ArrayList<SongModel> returnCategoryByName(String Album) {

		// Only the album name is copied into each SongModel, so the list's size is the number of
		// matching songs and every other field stays at its default.
		ArrayList<SongModel> list = new ArrayList<SongModel>();

		// Both lines log the album being looked up and the column name, under the tag test_db.
		Log.i("test_db", "returnCategoryByName" + Album);
		Log.i("test_db", "returnCategoryByName key " + KEY_ALBUM);

		String selectQuery = "SELECT  * FROM " + TABLE_MUSIC + " WHERE "
				+ KEY_ALBUM + " =?";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { Album });

		if (cursor.moveToFirst()) {
			do {

				SongModel tmp = new SongModel();
				tmp.setAlbum(cursor.getString(cursor.getColumnIndex(KEY_ALBUM)));
				list.add(tmp);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return list;
	}

	// vraca on jednu stavku
	public SongModel returnSongById(int SongID) {

		// The model is created before the query, so a missing ID returns an empty SongModel rather
		// than null.
		SongModel tmp = new SongModel();

		// The ID is concatenated as an int, so no quoting is needed; ID is the primary key, so at
		// most one row matches and the loop body runs once or not at all.
		String selectQuery = "SELECT  * FROM " + TABLE_MUSIC + " WHERE "
				+ KEY_ID + "=" + SongID;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {

				tmp.setID(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				tmp.setName(cursor.getString(cursor.getColumnIndex(KEY_IME)));

				tmp.setStream(cursor.getString(cursor.getColumnIndex(KEY_STREAM)));
				tmp.setSize(cursor.getString(cursor.getColumnIndex(KEY_DUZINA)));
				tmp.setAuthor(cursor.getString(cursor.getColumnIndex(KEY_AUTOR)));
				tmp.setWebsite(cursor.getString(cursor
						.getColumnIndex(KEY_WEBSAJT)));
				tmp.setLyrics(cursor.getString(cursor.getColumnIndex(KEY_LYRICS)));
				tmp.setLicense(cursor.getString(cursor
						.getColumnIndex(KEY_LICENCA)));
				tmp.setLicenseurl(cursor.getString(cursor
						.getColumnIndex(KEY_LICENCA_URL)));
				tmp.setPhotoUrl(cursor.getString(cursor
						.getColumnIndex(KEY_PHOTO_URL)));
				tmp.setFavorite(cursor.getString(cursor
						.getColumnIndex(KEY_FAVORIT)));
				tmp.setLocalAddress(cursor.getString(cursor
						.getColumnIndex(KEY_LOKALNA_ADRESA)));

				tmp.setUniqueIdFromServer(cursor.getString(cursor
						.getColumnIndex(KEY_JEDINSTVEN_ID_SA_SERVERA)));

				tmp.setSongDownloaded(cursor.getString(cursor
						.getColumnIndex(KEY_SONG_DOWNLOADED)));

				tmp.setSongPerformer(cursor.getString(cursor
						.getColumnIndex(KEY_SONG_PERFORMER)));

				// If several rows did match, later rows would overwrite these setters and the last
				// one would be kept.
				tmp.setAlbum(cursor.getString(cursor.getColumnIndex(KEY_ALBUM)));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return tmp;
	}

	// Brise sve stavke iz tabele
	public void izbrisiSveUspavanke() {

		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause deletes every row in the table; the table itself and its columns
		// remain.
		db.delete(TABLE_MUSIC, null, null);

		// The connection is closed afterwards, so the next call to getWritableDatabase reopens the
		// database.
		db.close();
	}

	// Postavlja pesmu favortie
	public boolean setFavorite(long id, boolean value) {

		/* vrednosti */
		String vrednost = "";

		// Stores text because the column is TEXT; isFavorite and vratiSveFavorite both compare
		// against "1".
		if (value == true) {
			vrednost = "1";
		} else {
			vrednost = "0";
		}

		ContentValues sa_values = new ContentValues();
		sa_values.put(DataBase.KEY_FAVORIT, vrednost);

		// update returns the number of changed rows, so the result is false when no song has this
		// ID, e.g. id 999 on a table of 10 songs returns false.
		return (vratiPokazivacNaBazu().update(DataBase.TABLE_MUSIC, sa_values,
				KEY_ID + "=" + id, null) > 0);

	}

	// Da li je pesma favorit
	public boolean isFavorite(int id) {

		// Selecting a single column makes it index 0 for getString below.
		String selectQuery = "SELECT FAVORIT FROM " + TABLE_MUSIC
				+ " WHERE ID = " + id;

		String broj = "";

		// Pokazivacna bazu
		SQLiteDatabase sa_db = this.getWritableDatabase();
		Cursor cursor = sa_db.rawQuery(selectQuery, null);

		// looping through all rows
		if (cursor.moveToFirst()) {
			do {

				// A NULL flag, never set since insert or upgrade, counts as not favourite and
				// returns at once after closing.
				if (cursor.getString(0) == null) {
					cursor.close();
					sa_db.close();
					return false;
				}

				broj = cursor.getString(0);

			} while (cursor.moveToNext());
		}

		// Close pokazivac i baza
		cursor.close();
		sa_db.close();

		// With no matching row broj stays "", so a missing ID also gives false; only the exact
		// text "1" gives true.
		if (broj.equals("1")) {
			return true;

		} else {
			return false;

		}

	}

	// Postavlja preuzetu pesmu
	public boolean setDownloaded(long id, boolean value) {

		/* vrednosti */
		String vrednost = "";

		// Same "1"/"0" encoding as setFavorite, read back by isDownloaded and the downloaded
		// lists.
		if (value == true) {
			vrednost = "1";
		} else {
			vrednost = "0";
		}

		ContentValues sa_values = new ContentValues();
		sa_values.put(DataBase.KEY_SONG_DOWNLOADED, vrednost);

		// Returns true only if a row with this ID exists and was updated.
		return (vratiPokazivacNaBazu().update(DataBase.TABLE_MUSIC, sa_values,
				KEY_ID + "=" + id, null) > 0);

	}

	// Da li je pesma preuzeta
	public boolean isDownloaded(int id) {

		// The column is named by its literal value, which equals KEY_SONG_DOWNLOADED's value.
		String selectQuery = "SELECT KEY_SONG_DOWNLOADED FROM " + TABLE_MUSIC
				+ " WHERE ID = " + id;

		String broj = "";

		// Pokazivac na bazu
		SQLiteDatabase sa_db = this.getWritableDatabase();
		Cursor cursor = sa_db.rawQuery(selectQuery, null);

		// Petlja
		if (cursor.moveToFirst()) {
			do {

				// NULL means the flag was never set, so the song counts as not downloaded.
				if (cursor.getString(0) == null) {
					cursor.close();
					sa_db.close();
					return false;
				}

				broj = cursor.getString(0);

			} while (cursor.moveToNext());
		}

		// Close pokazivac i baza
		cursor.close();
		sa_db.close();

		// For example a stored "0", an empty string or a missing row all give false.
		if (broj.equals("1")) {
			return true;

		} else {
			return false;

		}

	}

	// Postavlja lokalnu adresu pesme
	public boolean setLokalnaAdresa(long id, String address) {

		// A null address is stored as SQL NULL by ContentValues.
		ContentValues sa_values = new ContentValues();
		sa_values.put(DataBase.KEY_LOKALNA_ADRESA, address);

		// Returns false when no row has this ID, leaving the table unchanged.
		return (vratiPokazivacNaBazu().update(DataBase.TABLE_MUSIC, sa_values,
				KEY_ID + "=" + id, null) > 0);

	}

	// Vraca lokalnu adresu pesme
	public String getLokalnaAdresa(int id) {

		// Reads the one address column for this ID.
		String selectQuery = "SELECT LOKALNA_ADRESA FROM " + TABLE_MUSIC
				+ " WHERE ID = " + id;

		String broj = "";

		// Pokazivac na bazu
		SQLiteDatabase sa_db = this.getWritableDatabase();
		Cursor cursor = sa_db.rawQuery(selectQuery, null);

		// Petlja
		if (cursor.moveToFirst()) {
			do {

				// With the ID as primary key this runs at most once; if it runs zero times the
				// result stays "".
				broj = cursor.getString(0);

			} while (cursor.moveToNext());
		}

		// Close pokazivac i baza
		cursor.close();
		sa_db.close();

		// Returns "" when no row matches and null when the row exists but no address was set.
		return broj;

	}

	// vraca sve favorite pesme
	public ArrayList<SongModel> vratiSveFavorite() {

		ArrayList<SongModel> list = new ArrayList<SongModel>();

		// FAVORIT has TEXT affinity, so SQLite turns the literal 1 into the text '1' before
		// comparing, which matches the "1" setFavorite writes; NULL and "0" rows are left out.
		String selectQuery = "SELECT  * FROM " + TABLE_MUSIC
				+ " where FAVORIT=1" + " ORDER BY " + KEY_ID;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {

				SongModel tmp = new SongModel();
				tmp.setID(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				tmp.setName(cursor.getString(cursor.getColumnIndex(KEY_IME)));

				tmp.setStream(cursor.getString(cursor.getColumnIndex(KEY_STREAM)));
				tmp.setSize(cursor.getString(cursor.getColumnIndex(KEY_DUZINA)));
				tmp.setAuthor(cursor.getString(cursor.getColumnIndex(KEY_AUTOR)));
				tmp.setWebsite(cursor.getString(cursor
						.getColumnIndex(KEY_WEBSAJT)));
				tmp.setLyrics(cursor.getString(cursor.getColumnIndex(KEY_LYRICS)));
				tmp.setLicense(cursor.getString(cursor
						.getColumnIndex(KEY_LICENCA)));
				tmp.setLicenseurl(cursor.getString(cursor
						.getColumnIndex(KEY_LICENCA_URL)));
				tmp.setPhotoUrl(cursor.getString(cursor
						.getColumnIndex(KEY_PHOTO_URL)));
				tmp.setFavorite(cursor.getString(cursor
						.getColumnIndex(KEY_FAVORIT)));
				tmp.setLocalAddress(cursor.getString(cursor
						.getColumnIndex(KEY_LOKALNA_ADRESA)));

				tmp.setUniqueIdFromServer(cursor.getString(cursor
						.getColumnIndex(KEY_JEDINSTVEN_ID_SA_SERVERA)));

				tmp.setSongDownloaded(cursor.getString(cursor
						.getColumnIndex(KEY_SONG_DOWNLOADED)));

				tmp.setSongPerformer(cursor.getString(cursor
						.getColumnIndex(KEY_SONG_PERFORMER)));

				tmp.setAlbum(cursor.getString(cursor.getColumnIndex(KEY_ALBUM)));
				list.add(tmp);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return list;

	}

	// vraca sve donwloadovane pesme
	public ArrayList<SongModel> vratiSveDownloadovane() {

		ArrayList<SongModel> list = new ArrayList<SongModel>();

		// Same affinity rule as vratiSveFavorite: the literal 1 is compared as the text '1' that
		// setDownloaded writes.
		String selectQuery = "SELECT  * FROM " + TABLE_MUSIC
				+ " where KEY_SONG_DOWNLOADED=1" + " ORDER BY " + KEY_ID;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {

				SongModel tmp = new SongModel();
				tmp.setID(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				tmp.setName(cursor.getString(cursor.getColumnIndex(KEY_IME)));

				tmp.setStream(cursor.getString(cursor.getColumnIndex(KEY_STREAM)));
				tmp.setSize(cursor.getString(cursor.getColumnIndex(KEY_DUZINA)));
				tmp.setAuthor(cursor.getString(cursor.getColumnIndex(KEY_AUTOR)));
				tmp.setWebsite(cursor.getString(cursor
						.getColumnIndex(KEY_WEBSAJT)));
				tmp.setLyrics(cursor.getString(cursor.getColumnIndex(KEY_LYRICS)));
				tmp.setLicense(cursor.getString(cursor
						.getColumnIndex(KEY_LICENCA)));
				tmp.setLicenseurl(cursor.getString(cursor
						.getColumnIndex(KEY_LICENCA_URL)));
				tmp.setPhotoUrl(cursor.getString(cursor
						.getColumnIndex(KEY_PHOTO_URL)));
				tmp.setFavorite(cursor.getString(cursor
						.getColumnIndex(KEY_FAVORIT)));
				tmp.setLocalAddress(cursor.getString(cursor
						.getColumnIndex(KEY_LOKALNA_ADRESA)));

				tmp.setUniqueIdFromServer(cursor.getString(cursor
						.getColumnIndex(KEY_JEDINSTVEN_ID_SA_SERVERA)));

				tmp.setSongDownloaded(cursor.getString(cursor
						.getColumnIndex(KEY_SONG_DOWNLOADED)));

				tmp.setSongPerformer(cursor.getString(cursor
						.getColumnIndex(KEY_SONG_PERFORMER)));

				tmp.setAlbum(cursor.getString(cursor.getColumnIndex(KEY_ALBUM)));
				list.add(tmp);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return list;

	}

	// vraca sve pesme koje nisu downloadovane
	public ArrayList<SongModel> vratiSveNeDownloadovane() {

		ArrayList<SongModel> list = new ArrayList<SongModel>();

		// IS NOT treats a NULL KEY_SONG_DOWNLOADED as not downloaded, so songs whose flag was never
		// set are returned together with those holding "0".
		String selectQuery = "SELECT  * FROM " + TABLE_MUSIC
				+ " where KEY_SONG_DOWNLOADED IS NOT 1" + " ORDER BY " + KEY_ID;

		// Together with vratiSveDownloadovane this covers every row once, since each row's flag is
		// either 1 or not.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {

				SongModel tmp = new SongModel();
				tmp.setID(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				tmp.setName(cursor.getString(cursor.getColumnIndex(KEY_IME)));

				tmp.setStream(cursor.getString(cursor.getColumnIndex(KEY_STREAM)));
				tmp.setSize(cursor.getString(cursor.getColumnIndex(KEY_DUZINA)));
				tmp.setAuthor(cursor.getString(cursor.getColumnIndex(KEY_AUTOR)));
				tmp.setWebsite(cursor.getString(cursor
						.getColumnIndex(KEY_WEBSAJT)));
				tmp.setLyrics(cursor.getString(cursor.getColumnIndex(KEY_LYRICS)));
				tmp.setLicense(cursor.getString(cursor
						.getColumnIndex(KEY_LICENCA)));
				tmp.setLicenseurl(cursor.getString(cursor
						.getColumnIndex(KEY_LICENCA_URL)));
				tmp.setPhotoUrl(cursor.getString(cursor
						.getColumnIndex(KEY_PHOTO_URL)));
				tmp.setFavorite(cursor.getString(cursor
						.getColumnIndex(KEY_FAVORIT)));
				tmp.setLocalAddress(cursor.getString(cursor
						.getColumnIndex(KEY_LOKALNA_ADRESA)));

				tmp.setUniqueIdFromServer(cursor.getString(cursor
						.getColumnIndex(KEY_JEDINSTVEN_ID_SA_SERVERA)));

				tmp.setSongDownloaded(cursor.getString(cursor
						.getColumnIndex(KEY_SONG_DOWNLOADED)));

				tmp.setSongPerformer(cursor.getString(cursor
						.getColumnIndex(KEY_SONG_PERFORMER)));

				tmp.setAlbum(cursor.getString(cursor.getColumnIndex(KEY_ALBUM)));
				list.add(tmp);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return list;

	}

	/**
	 * Writes at info level under LOG_TAG, the runtime class's simple name.
	 */
	private void LogToConsole(String message) {

		Log.i(LOG_TAG, message);

	}

}
