/*
 * Checks DataBase queries under Robolectric by inserting rows straight into TABLE_MUSIC with song,
 * then comparing what the query methods return. Each test builds its own DataBase on the
 * Robolectric application. Ids, album names and years are chosen so that neither insertion order
 * nor id order matches the expected result.
 */
package com.example.skabomusicapp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.example.skabomusicapp.model.CategoryModel;
import com.example.skabomusicapp.model.SongModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {

    private final DataBase db = new DataBase(RuntimeEnvironment.getApplication());

    @Test
    public void albumsComeOnceEachNewestYearFirstWithPerformerCoverAndYear() {
        // neither the names nor the ids follow the years
        song(1, "Beta", 2010);
        song(2, "Alpha", 2001);
        song(3, "Gamma", 2022);
        // Song 4 repeats album Beta, so a result that lists Beta twice fails the name check below.
        song(4, "Beta", 2010);

        List<CategoryModel> albums = db.returnAllCategories();

        List<String> names = new ArrayList<>();
        for (CategoryModel album : albums) {
            names.add(album.getCategoryName());
        }
        // Years 2022, 2010 and 2001 give Gamma, Beta, Alpha; alphabetical order or id order would
        // give something else.
        assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), names);
        // The album's fields come from its songs' rows: performer is the album name plus " band",
        // and the cover is "cover_" plus the lowercased name.
        assertEquals("Gamma band", albums.get(0).getCategoryPerformer());
        assertEquals("cover_gamma", albums.get(0).getCategoryCoverPhotoUrl());
        assertEquals(2022, albums.get(0).getYear());
    }

    @Test
    public void anAlbumsSongsAreItsOwnInIdOrder() {
        song(4, "Beta", 2010);
        song(2, "Alpha", 2001);
        song(1, "Beta", 2010);

        List<SongModel> songs = db.returnAllSongsFromCategory("Beta");

        // The songs went in as 4, 2, 1; the expected [1, 4] leaves out Alpha's song 2 and is
        // sorted by id.
        assertEquals(Arrays.asList(1, 4), ids(songs));
        // song stores "3:" plus the id under KEY_DUZINA, so song 1 reads back as "3:1".
        assertEquals("3:1", songs.get(0).getSize());
    }

    @Test
    public void favouritesAreTheSongsMarkedFavouriteInIdOrder() {
        song(1, "Alpha", 2001);
        song(2, "Alpha", 2001);
        song(3, "Alpha", 2001);

        assertTrue(db.setFavorite(3, true));
        db.setFavorite(1, true);
        // Song 1 turned on and then off is not among the favourites.
        db.setFavorite(1, false);

        assertEquals(Arrays.asList(3), ids(db.vratiSveFavorite()));
        assertTrue(db.isFavorite(3));
        assertFalse(db.isFavorite(1));
        // Id 9 was never inserted, so setFavorite reports false.
        assertFalse(db.setFavorite(9, true));
    }

    @Test
    public void notDownloadedSongsIncludeThoseWhoseFlagWasNeverSet() {
        song(1, "Alpha", 2001);
        song(2, "Alpha", 2001);
        song(3, "Alpha", 2001);
        db.setDownloaded(2, true);
        // Song 3's flag is set to false explicitly while song 1's is never set; both must count as
        // not downloaded.
        db.setDownloaded(3, false);

        assertEquals(Arrays.asList(1, 3), ids(db.vratiSveNeDownloadovane()));
    }

    @Test
    public void upgradeOfAnEmptyTableThatHasTheColumnsKeepsIt() {
        // Upgrades from 1 to 2 on a table that already has every column song writes; the insert
        // and the count of 1 afterwards show the table still works.
        db.onUpgrade(db.vratiPokazivacNaBazu(), 1, 2);

        song(1, "Alpha", 2001);
        assertEquals(1, db.VratiSvePesme().size());
    }

    private void song(int id, String album, int year) {
        ContentValues values = new ContentValues();
        values.put(DataBase.KEY_ID, id);
        values.put(DataBase.KEY_IME, "Song " + id);
        values.put(DataBase.KEY_DUZINA, "3:" + id);
        values.put(DataBase.KEY_ALBUM, album);
        values.put(DataBase.KEY_YEAR_ALBUM, year);
        values.put(DataBase.KEY_SONG_PERFORMER, album + " band");
        values.put(DataBase.KEY_PHOTO_URL, "cover_" + album.toLowerCase());
        values.put(DataBase.KEY_FAVORIT, "0");
        // Inserts through the handle that vratiPokazivacNaBazu returns, so only these columns get
        // values; the others, such as the downloaded flag, are left to the table's defaults.
        db.vratiPokazivacNaBazu().insert(DataBase.TABLE_MUSIC, null, values);
    }

    private static List<Integer> ids(List<SongModel> songs) {
        List<Integer> ids = new ArrayList<>();
        for (SongModel song : songs) {
            ids.add(song.getID());
        }
        return ids;
    }
}
