/*
 * Checks the search screen. A query lists matching albums and matching files in separate rows, and
 * picking an album returns to the gallery focused on its picture. Leaving early and matching
 * nothing are also covered. setUp imports three pictures so that "cafe" matches the accented album
 * Café and the file cafe_table.jpg, but not sand.jpg. search() waits while the screen starts
 * speech input, moves RIGHT, types the query, then waits for the rows.
 */
package com.alremex.tvphoto.activity;

import android.view.KeyEvent;

import com.alremex.tvphoto.host.Device;
import com.alremex.tvphoto.host.MediaScanner;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Search: album and file rows, opening a result. */
public class SearchTest extends ReturningUserTest {

    @Before
    public void setUp() throws Exception {
        MediaScanner.importFile(device.app.getContentResolver(), "Café", "x.jpg", new byte[]{1}, 1000);
        MediaScanner.importFile(device.app.getContentResolver(), "Beach", "cafe_table.jpg", new byte[]{1}, 1000);
        MediaScanner.importFile(device.app.getContentResolver(), "Beach", "sand.jpg", new byte[]{1}, 1000);
    }

    private void search(String query) {
        // The search screen starts listening for speech first; the user types after that.
        device.waitMs(500);
        device.key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
        device.type(query);
        // 1.5 s lets the typed query run and its result rows appear before the caller reads the
        // screen.
        device.waitMs(1500);
    }

    @Test
    public void searchShowsAlbumAndFileRowsAndOpensTheAlbum() {
        device.run(device::launch);
        // UP, then two RIGHTs, reach the search entry from the launch focus; CENTER opens it.
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER}) {
            device.key(key, false);
        }
        assertEquals(SearchActivity.class, device.top().getClass());
        search("cafe");
        List<String> texts = Device.texts(device.top().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Albums for \"cafe\""));
        assertTrue(texts.contains("Café"));
        assertTrue(texts.contains("cafe_table.jpg"));
        assertTrue(!texts.contains("sand.jpg"));

        // DOWN moves to the first album row, Café. Opening it returns to MainActivity focused on
        // x.jpg, the only picture in that album.
        device.key(KeyEvent.KEYCODE_DPAD_DOWN, false);
        device.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        device.waitMs(300);
        assertEquals(MainActivity.class, device.top().getClass());
        assertEquals("x.jpg", String.join("", Device.texts(device.top().getWindow().getDecorView().findFocus())));
    }

    @Test
    public void leavingBeforeTheRowsShowDropsTheSearch() {
        device.run(device::launch);
        // Back right after the search key, then back after the query went out but before its rows.
        for (int wait : new int[]{0, 700}) {
            keys(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
                    KeyEvent.KEYCODE_DPAD_CENTER);
            device.waitMs(500);
            device.key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
            device.type("cafe");
            device.waitMs(wait);
            device.key(KeyEvent.KEYCODE_BACK, false);
            // The wait after BACK gives any late result time to arrive; the gallery must still be
            // on top afterwards.
            device.waitMs(1500);
            assertEquals(MainActivity.class, device.top().getClass());
        }
    }

    @Test
    public void queryInAnotherScriptFindsNoLatinNames() {
        // Starts the search screen directly, without going through the gallery.
        device.run(() -> device.start(new android.content.Intent(device.app, SearchActivity.class), null, -1));
        // No imported name is written in this script, so neither albums nor files match and both
        // no-result headers show.
        search("東京");
        assertTrue(screen(), screen().contains("No album results for \"東京\""));
        assertTrue(screen().contains("No file results for \"東京\""));
    }

    @Test
    public void noMatchShowsBothNoResultHeaders() {
        device.run(() -> device.start(new android.content.Intent(device.app, SearchActivity.class), null, -1));
        search("zzz");
        assertTrue(screen().contains("No album results for \"zzz\""));
        assertTrue(screen().contains("No file results for \"zzz\""));
    }
}
