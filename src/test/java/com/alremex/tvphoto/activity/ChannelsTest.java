/*
 * Checks the home-screen recent channel through the settings screen, using the device and prefs
 * fields inherited from ReturningUserTest. setUp imports 25 one-byte pictures split between an
 * Even and an Odd album. Clicking the recent preference alternates the channel on and off, and
 * programs() reads back every preview program as title/author pairs. The scenario checks the
 * channel size, the newest-first order, the refresh job's ten-minute pause and opening a program
 * from the launcher.
 */
package com.alremex.tvphoto.activity;

import android.app.job.JobScheduler;
import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.view.KeyEvent;

import com.alremex.tvphoto.R;
import com.alremex.tvphoto.fragment.GeneralSettingsFragment;
import com.alremex.tvphoto.host.Device;
import com.alremex.tvphoto.host.MediaScanner;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Home-screen channels: the recent channel, its refresh job and its programs. */
public class ChannelsTest extends ReturningUserTest {

    @Before
    public void setUp() throws Exception {
        // Even i go to Even (12 pictures, p2 to p24) and odd i go to Odd (13 pictures, p1 to p25).
        // p25 gets the largest value, 1025.
        for (int i = 1; i <= 25; i++) {
            MediaScanner.importFile(device.app.getContentResolver(), i % 2 == 0 ? "Even" : "Odd", "p" + i + ".jpg",
                    new byte[]{1}, 1000 + i);
        }
    }

    /**
     * Column 0 of each channel row is used as the channel id. Rows of all channels are merged in
     * channel order, then in program order.
     */
    private List<String[]> programs() {
        List<String[]> rows = new ArrayList<>();
        try (Cursor channels = device.app.getContentResolver().query(TvContract.Channels.CONTENT_URI, null, null, null, null)) {
            while (channels.moveToNext()) {
                try (Cursor cursor = device.app.getContentResolver().query(
                        TvContract.buildPreviewProgramsUriForChannel(channels.getLong(0)), null, null, null, null)) {
                    while (cursor.moveToNext()) {
                        // Each row is {title, author}; the assertions expect the album as title
                        // and the file name at the start of author, e.g. {"Odd", "p25..."}.
                        rows.add(new String[]{cursor.getString(cursor.getColumnIndexOrThrow("title")),
                                cursor.getString(cursor.getColumnIndexOrThrow("author"))});
                    }
                }
            }
        }
        return rows;
    }

    private void clickRecent() {
        // Goes through the settings fragment's own preference, the same path a user's selection
        // takes.
        device.run(() -> ((GeneralSettingsFragment) device.top().getFragmentManager()
                .findFragmentById(R.id.settings_fragment)).findPreference("settings_recent").performClick());
    }

    private void openSettings() {
        device.run(() -> device.start(new Intent(device.app, GeneralSettingsActivity.class)
                .putExtra("version", "full"), null, -1));
    }

    @Test
    public void recentChannelHoldsTheNewestPicturesAndItsJobRefreshesThem() throws Exception {
        // A 12-picture album path gives 12 programs; without it the channel holds 20 again.
        prefs.edit().putBoolean("settings_switch_album_path", true).putString("settings_album_path", "/Even/").commit();
        // Only Even's 12 pictures match /Even/, which is fewer than the 20 the channel otherwise
        // holds.
        openSettings();
        clickRecent();
        assertEquals(12, programs().size());
        // This second click switches the channel off again before the album path is turned off.
        clickRecent();
        device.key(KeyEvent.KEYCODE_BACK, false);
        prefs.edit().putBoolean("settings_switch_album_path", false).commit();

        openSettings();
        clickRecent();
        List<String[]> programs = programs();
        // All 25 pictures now qualify, but the channel is capped at 20.
        assertEquals(20, programs.size());
        // The newest picture comes first: p25 from album Odd.
        assertEquals("Odd", programs.get(0)[0]);
        assertTrue(programs.get(0)[1].startsWith("p25"));
        // Switching the channel on left exactly one pending refresh job.
        assertEquals(1, device.app.getSystemService(JobScheduler.class).getAllPendingJobs().size());

        // The job refills the channel, then leaves it alone for ten minutes.
        MediaScanner.importFile(device.app.getContentResolver(), "New", "p26.jpg", new byte[]{1}, 2000);
        device.runJobs();
        // The first run after p26 arrives puts it at the head.
        assertTrue(programs().get(0)[1].startsWith("p26"));
        MediaScanner.importFile(device.app.getContentResolver(), "New", "p27.jpg", new byte[]{1}, 3000);
        device.runJobs();
        // This run falls inside ten minutes of the last one, so p27 is not picked up yet.
        assertTrue(programs().get(0)[1].startsWith("p26"));
        // Robolectric leaves the wall clock alone, so eleven minutes pass on the stored run time.
        prefs.edit().putLong("last_homescreen_job", System.currentTimeMillis() - 11 * 60_000).commit();
        device.runJobs();
        // With the stored run time eleven minutes back, this run refreshes: p27 now leads and the
        // count stays at the cap of 20.
        assertTrue(programs().get(0)[1].startsWith("p27"));
        assertEquals(20, programs().size());

        // The TV launcher opens the first program of the channel.
        device.program(prefs.getLong("channelRecent", 0), 0);
        assertEquals(PhotoPagerActivity.class, device.top().getClass());
        device.key(KeyEvent.KEYCODE_DPAD_UP, false);
        // The pager shows position 1 of the channel's 20 pictures.
        assertTrue(Device.texts(device.top().getWindow().getDecorView()).contains("1 / 20"));

        device.key(KeyEvent.KEYCODE_BACK, false);
        device.key(KeyEvent.KEYCODE_BACK, false);
        // Two Backs leave the pager and bring settings back on top, so this click switches the
        // channel off and its programs are gone.
        clickRecent();
        assertTrue(programs().isEmpty());
    }
}
