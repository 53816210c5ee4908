/*
 * Drives the gallery only with D-pad keys on a 960x540 landscape TV configuration, each test on a
 * fresh Device with storage granted. Media is imported as album/name pairs. start() skips the
 * welcome flow through ReturningUserTest.returningUser before launching. The assertions read the
 * visible texts of the top activity or of the focused view. The scenarios cover the album grid,
 * album contents and favorites, the title orbs, the sample albums, the Back behavior, the
 * first-run welcome steps and storage changes.
 */
package com.alremex.tvphoto.activity;

import android.view.KeyEvent;
import android.view.View;

import com.alremex.tvphoto.R;
import com.alremex.tvphoto.host.Device;
import com.alremex.tvphoto.host.MediaScanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Album grid, album contents, welcome flow and storage change. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class GalleryTest {
    /**
     * Created again in each setUp. Its top() is the activity whose texts the assertions read.
     */
    private Device device;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        device.setUp(null);
        device.grantStorage();
    }

    /**
     * Arguments go in pairs, album first, then file name. An odd count would fail on
     * albumAndNames[i + 1]. Because i steps by 2, the last argument runs 1000, 1002, 1004 and so
     * on.
     */
    private void media(String... albumAndNames) throws Exception {
        for (int i = 0; i < albumAndNames.length; i += 2) {
            MediaScanner.importFile(device.app.getContentResolver(), albumAndNames[i], albumAndNames[i + 1],
                    new byte[]{1, 2, 3}, 1000 + i);
        }
    }

    /** Starts the app as a user who has been through the welcome flow before. */
    private void start() {
        ReturningUserTest.returningUser(device);
        device.run(device::launch);
    }

    private List<String> screen() {
        return Device.texts(device.top().getWindow().getDecorView());
    }

    private String focus() {
        // Joins the focused view's texts with spaces, so a tile reads like "A1 2 items".
        return String.join(" ", Device.texts(device.top().getWindow().getDecorView().findFocus()));
    }

    @Test
    public void gridShowsOneTilePerFolderCountingPicturesAndVideos() throws Exception {
        // Six folders, A1 holds one picture and one video.
        media("A1", "a.jpg", "A1", "b.mp4", "B2", "c.jpg", "C3", "d.jpg", "D4", "e.jpg", "E5", "f.jpg");
        start();
        assertEquals(MainActivity.class, device.top().getClass());
        // Focus starts on the first tile. "2 items" counts both the jpg and the mp4.
        assertEquals("A1 2 items", focus());
        // The sixth tile is on screen too.
        assertTrue(screen().contains("E5"));
    }

    @Test
    public void albumListsItsFilesAndLongPressMarksAFavorite() throws Exception {
        media("Trip", "a.jpg", "Trip", "b.jpg", "Home", "h.jpg");
        start();
        // RIGHT moves from the Home tile to Trip, and CENTER opens it with focus on its first
        // file.
        device.key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
        device.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        assertEquals("a.jpg", focus());
        assertTrue(screen().contains("b.jpg"));

        device.key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
        // The second argument true makes this a long press, which marks b.jpg a favorite without
        // leaving the gallery.
        device.key(KeyEvent.KEYCODE_DPAD_CENTER, true);
        assertEquals(device.app.getString(R.string.added_to_favorites), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class, device.top().getClass());

        device.key(KeyEvent.KEYCODE_BACK, false);
        // The first Back inside the album jumps focus back to its first file.
        assertEquals("a.jpg", focus());
        device.key(KeyEvent.KEYCODE_BACK, false);
        // The second Back leaves the album with focus on its tile.
        assertEquals("Trip 2 items", focus());
        device.waitMs(1100);
        // After the wait, a Favorites tile heads the grid.
        assertEquals("Favorites", screen().get(0));
    }

    @Test
    public void titleOrbsOpenTheSlideshowSearchAndSettings() throws Exception {
        media("A", "a.jpg", "A", "b.jpg");
        start();
        // UP reaches the orb row and RIGHT lands on the slideshow orb. After each Back the focus
        // stays put, so one more RIGHT reaches the next orb: search, then settings.
        device.key(KeyEvent.KEYCODE_DPAD_UP, false);
        device.key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
        device.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        assertEquals("generalSlideshow", device.top().getIntent().getStringExtra("pagerMode"));
        device.key(KeyEvent.KEYCODE_BACK, false);
        device.key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
        device.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        assertEquals(SearchActivity.class, device.top().getClass());
        device.key(KeyEvent.KEYCODE_BACK, false);
        device.key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
        device.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        assertEquals(GeneralSettingsActivity.class, device.top().getClass());
    }

    @Test
    public void albumSlideshowOrbLongPressShuffles() throws Exception {
        media("A", "a.jpg", "A", "b.jpg");
        // The one-time slideshow tip has been shown before.
        ReturningUserTest.prefs(device).edit().putBoolean("first_album_slideshow", true).commit();
        start();
        // CENTER opens album A; UP and RIGHT reach its slideshow orb; the long press picks the
        // shuffled mode.
        device.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        device.key(KeyEvent.KEYCODE_DPAD_UP, false);
        device.key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
        device.key(KeyEvent.KEYCODE_DPAD_CENTER, true);
        assertEquals("albumSlideshowShuffle", device.top().getIntent().getStringExtra("pagerMode"));
    }

    @Test
    public void recreatedGalleryRestoresItsGrid() throws Exception {
        media("A", "a.jpg");
        ReturningUserTest.returningUser(device);
        MainActivity gallery = ReturningUserTest.restored(MainActivity.class);
        // The first fragment's view is the grid being checked.
        View grid = gallery.getSupportFragmentManager().getFragments().get(0).getView();
        // The restored grid sits in the screen's layout.
        assertSame(grid, gallery.findViewById(grid.getId()));
    }

    @Test
    public void noMediaShowsFourSampleAlbumsThatOpen() {
        // No media is imported, so only the sample albums exist.
        start();
        List<String> texts = screen();
        assertTrue(texts.contains("Sample 1"));
        assertTrue(texts.contains("Sample 4"));
        // CENTER opens Sample 1 and focuses its first file; the fourth sample's file is listed as
        // well.
        device.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        assertEquals("demo1_lena_brook.jpg", focus());
        assertTrue(screen().contains("demo4_mara_vale.jpg"));
    }

    @Test
    public void backJumpsToTheFirstTileThenCloses() throws Exception {
        media("A", "a.jpg", "B", "b.jpg");
        start();
        device.key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
        // Back from the second tile moves focus to the first and shows the back-again toast.
        device.key(KeyEvent.KEYCODE_BACK, false);
        assertEquals(device.app.getString(R.string.backAgain), ShadowToast.getTextOfLatestToast());
        assertEquals("A 1 item", focus());
        // Back on the first tile closes the app, leaving no top activity.
        device.key(KeyEvent.KEYCODE_BACK, false);
        assertNull(device.top());
    }

    @Test
    public void firstRunWritesDefaultsAndWalksTheWelcomeSteps() {
        // Without returningUser the first-run welcome flow starts.
        device.run(device::launch);
        device.waitMs(1100);
        assertEquals(WelcomeActivity.class, device.top().getClass());
        assertTrue(screen().contains(device.app.getString(R.string.transition_preview)));
        // Without media the welcome text goes on with the no-media sentence.
        assertTrue(screen().toString(), screen().toString().contains("screensaver. No pictures"));
        // Each CENTER moves one welcome step on: the features page, then the gallery.
        device.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        assertTrue(screen().contains(device.app.getString(R.string.features)));
        device.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        assertEquals(MainActivity.class, device.top().getClass());
        // The flow wrote 5 for slideshow_interval. 0 would only come from the getInt fallback.
        assertEquals(5, ReturningUserTest.prefs(device).getInt("slideshow_interval", 0));
    }

    @Test
    public void storageChangeOpensTheStorageScreen() throws Exception {
        media("A", "a.jpg");
        start();
        // A new-storage change brings the storage screen on top of the gallery.
        device.storage(true);
        assertEquals(StorageActivity.class, device.top().getClass());
        assertTrue(screen().contains(device.app.getString(R.string.new_storage)));
        // Refresh starts the app again.
        device.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        assertEquals(MainActivity.class, device.top().getClass());

        // One change sends several broadcasts and opens one screen, which Cancel closes.
        device.storage(false);
        assertTrue(screen().contains(device.app.getString(R.string.removed_storage)));
        // DOWN moves focus from Refresh to Cancel.
        device.key(KeyEvent.KEYCODE_DPAD_DOWN, false);
        device.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        assertEquals(MainActivity.class, device.top().getClass());
        // Cancel returns to the gallery with focus on its only tile.
        assertEquals("A 1 item", focus());
    }
}
