/*
 * Exercises MainActivity's browsing screens after a full launch. It covers the albums tab, an
 * opened album's song list and header, and going back by the header button or system back. It also
 * covers the more-options dialog moving favourites into and out of the my-list tab, the cover
 * fallback for unknown image names, and row renumbering after a favourite is removed. Helpers read
 * one view's text from every laid-out row, check a cover by its bitmap width, and replay a
 * right-to-left drag to see whether the pager lets a swipe through. Each action is followed by
 * Host.idle so fragment changes, adapters and image loads settle before the asserts.
 */
package com.example.skabomusicapp.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.skabomusicapp.Host;
import com.example.skabomusicapp.MainActivity;
import com.example.skabomusicapp.R;
import com.example.skabomusicapp.database.DataBase;
import com.example.skabomusicapp.utils.Constants;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    private final Host host = new Host();
    private MainActivity main;

    @Before
    public void start() {
        host.launch();
        main = host.openMain();
    }

    @Test
    public void albumsTabShowsTheAlbumsNewestFirstWithNamePerformerAndCover() {
        RecyclerView albums = main.findViewById(R.id.categories_recycler_view);
        // The order puts Morning Lights first; the second list holds each album's performer in the
        // same order.
        assertEquals(Arrays.asList("Morning Lights", "Quiet Harbour"), texts(albums, R.id.category_name));
        assertEquals(Arrays.asList("The Paper Boats", "Mila Stone"), texts(albums, R.id.category_description));
        // getChildCount counts only rows that are laid out, which here means both albums.
        for (int i = 0; i < albums.getChildCount(); i++) {
            assertCover(albums.getChildAt(i).findViewById(R.id.categories_image));
        }
    }

    @Test
    public void anOpenedAlbumListsItsSongsAndHeaderBackOrSystemBackReturnToTheAlbums() {
        // Kept so the return checks can show the same fragment instance is back and wasn't
        // recreated.
        Fragment albumsScreen = FragmentManager.findFragment(main.findViewById(R.id.categories_recycler_view));
        RecyclerView songs = openAlbum(1);
        assertEquals(Arrays.asList("Low Tide", "Lanterns", "Last Ferry"), texts(songs, R.id.songName));
        assertEquals(Arrays.asList("0:03", "0:03", "0:03"), texts(songs, R.id.songLenght));
        assertEquals("Quiet Harbour", ((TextView) main.findViewById(R.id.album_name)).getText().toString());
        assertEquals("Mila Stone", ((TextView) main.findViewById(R.id.album_author)).getText().toString());
        assertCover(main.findViewById(R.id.album_cover));
        assertEquals(View.VISIBLE, main.findViewById(R.id.back_icon).getVisibility());
        // While an album is open the tabs are hidden and the swipe to my list is refused.
        assertEquals(View.GONE, main.findViewById(R.id.tab_layout).getVisibility());
        assertFalse(swipeToMyList());

        main.findViewById(R.id.back_button_wrap).performClick();
        Host.idle(500);
        assertShowsAlbums(albumsScreen);

        openAlbum(0);
        main.onBackPressed();
        Host.idle(500);
        assertShowsAlbums(albumsScreen);
        // Back at the albums, swiping works again and leaves the pager on page 1.
        assertTrue(swipeToMyList());

        main.onBackPressed();
        // Nothing is left to go back to, so system back finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFavouriteAddedFromTheSongsListJoinsMyListAndLeavesItFromMyList() {
        View empty = main.findViewById(R.id.NoFavWrap);
        // The my-list RecyclerView is reached through the fragment that holds the empty-state
        // view.
        RecyclerView myList = FragmentManager.findFragment(empty).requireView().findViewById(R.id.songs_recycler_view);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // Row 1 of album 0 is song id 2, Second Coffee.
        moreOptions(openAlbum(0), 1);
        Fragment dialog = dialog();
        tap(dialog, R.id.AddFavLL);
        assertTrue(main.dataBase.isFavorite(2));
        assertEquals(Arrays.asList("Second Coffee"), texts(myList, R.id.songName));
        assertEquals(View.GONE, empty.getVisibility());
        // Adding keeps the same dialog instance open, with its label switched to removal.
        assertSame(dialog, dialog());
        assertEquals(main.getString(R.string.remove_from_fav), ((TextView) dialog.requireView().findViewById(R.id.ad_remove_fav_text)).getText().toString());

        tap(dialog, R.id.colider_btn_more_options);
        // System back leaves the album, and tab 1 then opens the my-list page.
        main.onBackPressed();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).view.performClick();
        Host.idle(500);
        moreOptions(myList, 0);
        tap(dialog(), R.id.AddFavLL);
        // Removing from my list closes the dialog, so no fragment is found under its tag.
        assertNull(dialog());
        assertFalse(main.dataBase.isFavorite(2));
        // The adapter count checks the data itself, not just the rows that are laid out.
        assertEquals(0, myList.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    /** Every cover view keeps showing its placeholder, and nothing throws. */
    @Test
    public void anUnknownCoverNameShowsThePlaceholderInTheAlbumsTheHeaderAndThePlayer() {
        ContentValues unknown = new ContentValues();
        unknown.put(DataBase.KEY_PHOTO_URL, "no_such_cover");
        // A null where clause updates every row, so each song now names a cover that doesn't
        // exist.
        main.dataBase.vratiPokazivacNaBazu().update(DataBase.TABLE_MUSIC, unknown, null, null);
        // The activity is recreated so it loads the changed rows from the database.
        main = host.main.recreate().get();
        Host.idle(500);
        RecyclerView albums = main.findViewById(R.id.categories_recycler_view);
        assertNotNull(((ImageView) albums.getChildAt(0).findViewById(R.id.categories_image)).getDrawable());
        assertNotNull(((ImageView) main.findViewById(R.id.cover_image)).getDrawable());
        openAlbum(0);
        assertNotNull(((ImageView) main.findViewById(R.id.album_cover)).getDrawable());
    }

    @Test
    public void removingAFavouriteFromTheMiddleRenumbersTheRowsAfterIt() {
        RecyclerView myList = FragmentManager.findFragment(main.findViewById(R.id.NoFavWrap)).requireView().findViewById(R.id.songs_recycler_view);
        // Songs 1 to 3 become favourites, as if marked from the songs screen.
        for (int id = 1; id <= 3; id++) {
            main.UpdaterFavorites(id, true, Constants.ID_SONGS_FRAGMENT);
        }
        Host.idle(500);
        main.UpdaterFavorites(2, false, Constants.ID_SONGS_FRAGMENT);
        Host.idle(500);
        // After song 2 is removed, the former third row, once "03", is numbered "02".
        assertEquals(Arrays.asList("01", "02"), texts(myList, R.id.song_number));
        // Row 1 now plays song 3, so the row-to-song mapping moved along with the numbers.
        myList.getChildAt(1).findViewById(R.id.rootView).performClick();
        Host.idle(100);
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(main).getInt(Constants.KLJUC_ID_U_BAZI_TRENUTNO_PUSTENE, -1));
    }

    private RecyclerView openAlbum(int index) {
        RecyclerView songs = host.openAlbum(index);
        assertTrue(FragmentManager.findFragment(songs) instanceof SongsFragment);
        return songs;
    }

    private void assertShowsAlbums(Fragment albumsScreen) {
        assertSame(albumsScreen, FragmentManager.findFragment(main.findViewById(R.id.categories_recycler_view)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_layout).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.back_icon).getVisibility());
    }

    /** A cover Picasso has delivered (512 px, rounded), not the grey placeholder shape. */
    private static void assertCover(ImageView cover) {
        // A 512-pixel width tells a loaded cover apart from the placeholder. A drawable that isn't
        // a BitmapDrawable fails the cast instead.
        assertEquals(512, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
    }

    /** A finger drag from right to left across the pager; true when it moved to the my-list tab. */
    private boolean swipeToMyList() {
        ViewPager pager = main.findViewById(R.id.pager);
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        // Fourteen moves from x=280 to 20 in steps of 20, at times t+2 to t+28 ms, then the up at
        // t+30: a 280-pixel leftward drag in 30 ms, quick enough to count as a fling.
        for (int x = 280; x >= 20; x -= 20) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + (300 - x) / 10, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 20, 100, 0));
        Host.idle(500);
        // Page 1 of the pager is the my-list tab.
        return pager.getCurrentItem() == 1;
    }

    private void moreOptions(RecyclerView list, int row) {
        list.getChildAt(row).findViewById(R.id.more_options).performClick();
        Host.idle(100);
    }

    private Fragment dialog() {
        // Returns null while the more-options dialog isn't shown.
        return main.getSupportFragmentManager().findFragmentByTag(Constants.TAG__MOREOPTIONS_DIALOG__FRAGMENT);
    }

    private static void tap(Fragment dialog, int id) {
        dialog.requireView().findViewById(id).performClick();
        Host.idle(100);
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every laid-out row must hold a TextView under id; a row without one throws.
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
