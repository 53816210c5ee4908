/*
 * Exercises the settings screen and the pickers it opens, starting from a launched gallery that
 * holds four imported albums. openSettings reaches the screen with remote keys. preference and
 * click reach GeneralSettingsFragment entries directly by key. downTo moves focus by the visible
 * text of the focused row, and pickListEntry clicks an item in the latest list dialog. The tests
 * then assert on preference summaries, stored values, toasts, shared files and the activity on
 * top.
 */
package com.alremex.tvphoto.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.alremex.tvphoto.R;
import com.alremex.tvphoto.fragment.GeneralSettingsFragment;
import com.alremex.tvphoto.helper.GetMedia;
import com.alremex.tvphoto.host.Device;
import com.alremex.tvphoto.host.MediaScanner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, the directory picker and the favorites import / export / clear. */
public class SettingsTest extends ReturningUserTest {

    @Before
    public void setUp() throws Exception {
        for (String album : new String[]{"A1", "B2", "C3", "D4"}) {
            MediaScanner.importFile(device.app.getContentResolver(), album, album + ".jpg", new byte[]{1}, 1000);
        }
        device.run(device::launch);
    }

    private void openSettings() {
        // UP, then three RIGHTs, reach the settings entry from the launch focus; the assert fails
        // at once if that path changes.
        keys(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(GeneralSettingsActivity.class, device.top().getClass());
    }

    private Preference preference(String key) {
        // The fragment is found by its layout id through the framework fragment manager, not the
        // support one.
        GeneralSettingsFragment settings = (GeneralSettingsFragment) device.top().getFragmentManager()
                .findFragmentById(R.id.settings_fragment);
        return settings.findPreference(key);
    }

    private void click(String key) {
        device.run(() -> preference(key).performClick());
    }

    /** Presses DOWN until the focused row shows text. */
    private void downTo(String text) {
        // At most 30 presses, so a row that never shows ends in the assert failing rather than an
        // endless loop.
        for (int i = 0; i < 30 && !focusShows(text); i++) {
            device.key(KeyEvent.KEYCODE_DPAD_DOWN, false);
        }
        assertTrue(text, focusShows(text));
    }

    private boolean focusShows(String text) {
        return Device.texts(device.top().getWindow().getDecorView().findFocus()).contains(text);
    }

    private void pickListEntry(int index) {
        // performItemClick needs the child view at that index, so the index must be among the rows
        // the dialog has laid out; the same number serves as both position and id.
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        device.run(() -> list.performItemClick(list.getChildAt(index), index, index));
    }

    @Test
    public void largeTilesReloadTheGridWithThreeColumns() {
        openSettings();
        // Four DOWNs reach the tile size entry; CENTER opens its list, and entry 2 is Large.
        keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        pickListEntry(2);
        assertEquals("Large", preference("settings_tile_size").getSummary().toString());
        device.key(KeyEvent.KEYCODE_BACK, false);
        assertEquals(MainActivity.class, device.top().getClass());
        // Back in the gallery, the new size is read from the static tileSize field.
        assertEquals("large", MainActivity.tileSize);
    }

    @Test
    public void manualIntervalTakesWholePositiveSecondsOnly() {
        openSettings();
        click("settings_slideshow_interval");
        // Entry 0 of the interval list opens a prompt for a typed number of seconds. "12" is
        // stored as the int 12, and the summary shows "12 sec".
        pickListEntry(0);
        device.type("12");
        device.run(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertEquals("12 sec", preference("settings_slideshow_interval").getSummary().toString());
        assertEquals(12, prefs.getInt("slideshow_interval", 0));

        click("settings_slideshow_interval");
        pickListEntry(0);
        // Text that is not a number is refused with the incorrect_value toast, and the stored 12
        // stays.
        device.type("abc");
        device.run(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertEquals(device.app.getString(R.string.incorrect_value), ShadowToast.getTextOfLatestToast());
        assertEquals(12, prefs.getInt("slideshow_interval", 0));
    }

    @Test
    public void withoutExtrasOnlyTheScreensaverEntriesShowAndTheOverlayIsItsOwnScreen() {
        // When opened with no extras, gallery entries such as tile size are hidden and the
        // screensaver entries show.
        device.run(() -> device.start(new Intent(device.app, GeneralSettingsActivity.class), null, -1));
        assertTrue(screen().contains(device.app.getString(R.string.screensaver_settings)));
        assertTrue(!preference("settings_tile_size").isVisible());
        assertTrue(preference("settings_screensaver_source").isVisible());

        // The overlay entry opens its own screen. The extension toggle appears there only after
        // the file name switch is turned on.
        click("settings_screensaver_overlay");
        assertTrue(screen().contains("Show the file name"));
        assertTrue(!screen().contains("Hide the extension"));
        click("settings_screensaver_filename_switch");
        assertTrue(screen().contains("Hide the extension"));
        device.key(KeyEvent.KEYCODE_BACK, false);
        // BACK returns to the main list, recognised by the unlock entry.
        assertTrue(screen().contains("Unlock all functions"));

        // A list setting opened from the remote after the sub-screen still takes its choice:
        // favorites, of which there are none.
        downTo("Pictures of the screensaver");
        device.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        pickListEntry(1);
        assertEquals(device.app.getString(R.string.no_favorites), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedAlbumPathLimitsTheGalleryToThatFolder() throws Exception {
        // A sibling folder whose name starts with A1 checks that the chosen path does not also
        // match other folders beginning with the same name.
        MediaScanner.importFile(device.app.getContentResolver(), "A1 Old", "old.jpg", new byte[]{1}, 1000);
        openSettings();
        // The switch enables the album path limit; clicking the path entry then opens the
        // directory picker.
        click("settings_switch_album_path");
        click("settings_album_path");
        assertEquals(DirectoryPickerActivity.class, device.top().getClass());
        // Volume, then Pictures, then A1, then Select.
        keys(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(screen().toString(), screen().contains("Pictures"));
        downTo("Pictures");
        keys(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(GeneralSettingsActivity.class, device.top().getClass());
        // The empty default makes endsWith fail if nothing was stored. The stored path ends with a
        // slash after A1.
        String path = prefs.getString("settings_album_path", "");
        assertTrue(path, path.endsWith("/Pictures/A1/"));

        device.key(KeyEvent.KEYCODE_BACK, false);
        assertEquals(MainActivity.class, device.top().getClass());
        assertTrue(screen().contains("A1"));
        // Only A1 shows: B2 and "A1 Old" are outside the picked folder.
        assertTrue(!screen().contains("B2"));
        assertTrue(!screen().contains("A1 Old"));
    }

    @Test
    public void pickersLeftAndReturnedToHoldOnePicker() {
        for (Class<? extends FragmentActivity> picker : List.of(DirectoryPickerActivity.class, FavoritesImportExportActivity.class)) {
            // Each picker is stopped and restarted. If a fragment were added again on restart, the
            // count would be 2.
            FragmentActivity activity = Robolectric.buildActivity(picker).setup().pause().stop().restart().start().resume().get();
            assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        }
    }

    @Test
    public void favoritesExportClearAndImportBack() throws Exception {
        // The favorites are the first picture of each of the first two albums, saved directly
        // before the screen opens.
        GetMedia media = new GetMedia(device.app);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            paths.add(media.getAllImagesByFolder(media.getAlbums("image").get(i).getPath(), "image").get(0).getPicturePath());
        }
        media.saveFavoritesList(new ArrayList<>(paths));
        openSettings();
        click("settings_favorites");
        assertEquals(FavoritesImportExportActivity.class, device.top().getClass());

        // DOWN then CENTER exports the list, which starts a share intent whose stream the test
        // reads back.
        keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent shared = shadowOf(device.app).getNextStartedActivity();
        // Other starts may sit ahead in the queue, so the queue is drained until the ACTION_SEND
        // intent appears.
        while (shared != null && !Intent.ACTION_SEND.equals(shared.getAction())) {
            shared = shadowOf(device.app).getNextStartedActivity();
        }
        Uri uri = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        String exported = new String(device.app.getContentResolver().openInputStream(uri).readAllBytes());
        // The export holds one path per line, each ending in a newline, in saved order.
        assertEquals(paths.get(0) + "\n" + paths.get(1) + "\n", exported);

        click("settings_favorites");
        // Two DOWNs pick the clear entry, which then asks for confirmation in a dialog.
        keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        device.run(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertEquals(device.app.getString(R.string.favs_cleared), ShadowToast.getTextOfLatestToast());

        // The user has the exported list, plus a path that is gone, on the storage.
        Files.write(new File(Environment.getExternalStorageDirectory(), "favs.txt").toPath(),
                (exported + "/gone/x.jpg\n").getBytes());
        click("settings_favorites");
        // After CENTER twice, downTo walks the file list to favs.txt.
        keys(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_CENTER);
        downTo("favs.txt");
        device.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        String message = String.join(" ", Device.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()));
        // Of the three lines, the two exported paths are added, none were already present after
        // the clear, and /gone/x.jpg is counted as not found.
        assertTrue(message, message.contains("2 items added. 0 items already there. 1 item not found."));
        // The import puts the favorites back in the exported order.
        assertEquals(paths, new GetMedia(device.app).getFavoritesList());
    }
}
