package com.alremex.tvphoto.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.service.dreams.DreamActivity;
import android.view.KeyEvent;

import com.alremex.tvphoto.R;
import com.alremex.tvphoto.helper.GetMedia;
import com.alremex.tvphoto.helper.PictureFacer;
import com.alremex.tvphoto.host.Device;
import com.alremex.tvphoto.host.MediaScanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J13 screensaver, started by the device as the dream manager would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class DayDreamTest {
    private Device device;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        device.setUp(null);
        device.grantStorage();
        prefs = device.app.getSharedPreferences(device.app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    private String screen() {
        return String.join(" | ", Device.texts(device.top().getWindow().getDecorView()));
    }

    @Test
    public void dreamShowsPicturesWithClockAndNameThenEndsOnCentre() throws Exception {
        for (int i = 1; i <= 5; i++) {
            MediaScanner.importFile(device.app.getContentResolver(), "Album", "pic" + i + ".jpg", new byte[]{1}, 1000 + i);
        }
        prefs.edit().putBoolean("settings_screensaver_clock_switch", true)
                .putBoolean("settings_screensaver_filename_switch", true)
                .putBoolean("settings_screensaver_filename_extension_hide", true).commit();
        device.dream();
        assertEquals(DreamActivity.class, device.top().getClass());
        DayDream dream = (DayDream) device.top().getWindow().getCallback();
        // Five pictures between the two placeholder pages.
        assertEquals(7, dream.count);
        assertTrue(screen().contains(device.app.getString(R.string.buy_screensaver_description)));
        assertTrue(screen(), screen().matches(".*\\| \\d{1,2}:\\d\\d$"));

        device.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        assertNull(device.top());
    }

    @Test
    public void withoutPicturesTheFourSamplesShow() {
        device.dream();
        DayDream dream = (DayDream) device.top().getWindow().getCallback();
        assertEquals(6, dream.count);
        assertEquals("demo1_lena_brook.jpg", dream.allpictures.get(1).getPictureName());
    }

    @Test
    public void sourceDirectoryKeepsToThatFolder() throws Exception {
        MediaScanner.importFile(device.app.getContentResolver(), "Keep", "a.jpg", new byte[]{1}, 1000);
        MediaScanner.importFile(device.app.getContentResolver(), "Other", "b.jpg", new byte[]{1}, 1000);
        assertEquals(2, new GetMedia(device.app).getDayDreamPictures().size());
        String keep = new GetMedia(device.app).getAlbums("image").get(0).getPath();
        prefs.edit().putString("settings_screensaver_source", "directory").putString("settings_daydream_path", keep).commit();
        List<PictureFacer> pictures = new GetMedia(device.app).getDayDreamPictures();
        assertEquals(1, pictures.size());
        assertEquals("a.jpg", pictures.get(0).getPictureName());
    }
}
