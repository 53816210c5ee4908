/*
 * Starts the DayDream screensaver the way the dream manager would, then inspects the DayDream
 * instance's count, allpictures, photoPager and title switcher. importPictures adds numbered
 * pictures with rising modification times to one album. Preferences set before dream() choose the
 * clock, the file name overlay and the picture source. Tests advance time with waitMs to watch
 * paging, fading texts and batch changes. They also check the sample pictures and notices shown
 * when there is no media or no storage permission.
 */
package com.alremex.tvphoto.system;

import android.Manifest;
import android.provider.Settings;
import android.service.dreams.DreamActivity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alremex.tvphoto.R;
import com.alremex.tvphoto.activity.ReturningUserTest;
import com.alremex.tvphoto.helper.GetMedia;
import com.alremex.tvphoto.helper.PictureFacer;
import com.alremex.tvphoto.host.MediaScanner;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screensaver, started by the device as the dream manager would. */
public class DayDreamTest extends ReturningUserTest {

    private DayDream dream() {
        device.dream();
        // The dream runs inside a DreamActivity, so the DayDream is reached as that window's
        // callback.
        return (DayDream) device.top().getWindow().getCallback();
    }

    private static String shownName(DayDream dream) {
        // mTitleView switches between views; the current one holds the name that is shown.
        return ((TextView) dream.mTitleView.getCurrentView()).getText().toString();
    }

    private void importPictures(int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            MediaScanner.importFile(device.app.getContentResolver(), "Album", "pic" + i + ".jpg", new byte[]{1}, 1000 + i);
        }
    }

    @Test
    public void dreamShowsPicturesWithClockAndNameThenEndsOnCentre() throws Exception {
        importPictures(5);
        prefs.edit().putBoolean("settings_screensaver_clock_switch", true)
                .putBoolean("settings_screensaver_filename_switch", true)
                .putBoolean("settings_screensaver_filename_extension_hide", true).commit();
        DayDream dream = dream();
        assertEquals(DreamActivity.class, device.top().getClass());
        // Five pictures between the two placeholder pages.
        assertEquals(7, dream.count);
        String first = shownName(dream);
        // Extension hiding is on, so the name is "pic" plus one digit with no ".jpg".
        assertTrue(first, first.matches("pic\\d"));
        String description = device.app.getString(R.string.buy_description);
        assertTrue(screen().contains(description));
        // A time such as 9:05 or 21:05 must be one whole text of the window, alone or between
        // others.
        assertTrue(screen(), screen().matches("(.* \\| )?\\d{1,2}:\\d\\d( \\| .*)?"));

        // The next picture after the 5 s interval and the scroll.
        device.waitMs(6000);
        assertNotEquals(first, shownName(dream));
        // The shown name plus ".jpg" equals the name of the picture at the pager's current page,
        // so the title follows the pager.
        assertEquals(dream.allpictures.get(dream.photoPager.getCurrentItem()).getPictureName(), shownName(dream) + ".jpg");
        // The buy description fades out after 10 s; the banner stays.
        device.waitMs(7000);
        // 6 s plus 7 s is past the 10 s mark at which the buy description fades.
        assertFalse(screen().contains(description));
        assertTrue(screen().contains(device.app.getString(R.string.buy_screensaver_description)));

        // CENTER ends the dream, leaving nothing on top.
        device.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        assertNull(device.top());
    }

    @Test
    public void atTheBatchEndTheNextBatchStartsWithItsLastPicture() throws Exception {
        importPictures(2);
        DayDream dream = dream();
        List<PictureFacer> first = dream.allpictures;
        // With two pictures the batch has four pages: index 0 and 3 are the placeholders, so index
        // 2 is the last real picture.
        String last = first.get(2).getPictureName();
        // After 8 s the pager has passed the batch end, and a new list is loaded that starts with
        // that picture and again counts 4.
        device.waitMs(8000);
        assertNotSame(first, dream.allpictures);
        assertEquals(last, dream.allpictures.get(0).getPictureName());
        assertEquals(4, dream.count);
    }

    @Test
    public void clockFollowsTheTwentyFourHourSetting() throws Exception {
        importPictures(1);
        prefs.edit().putBoolean("settings_screensaver_clock_switch", true).commit();
        Settings.System.putString(device.app.getContentResolver(), Settings.System.TIME_12_24, "24");
        // The expected time is taken both before and after the dream starts, so a minute change in
        // between still passes.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        String before = format.format(new Date());
        dream();
        String shown = ((TextView) device.top().findViewById(R.id.hours_minutes)).getText().toString();
        assertTrue(shown, shown.equals(before) || shown.equals(format.format(new Date())));
    }

    @Test
    public void withoutPicturesTheFourSamplesAndTheNoticeShow() {
        DayDream dream = dream();
        // Four samples plus the two placeholders make 6; index 1 is the first sample.
        assertEquals(6, dream.count);
        assertEquals("demo1_lena_brook.jpg", dream.allpictures.get(1).getPictureName());
        String notice = device.app.getString(R.string.no_media);
        assertTrue(screen().contains(notice));
        // The notice fades out after 3 s.
        device.waitMs(6000);
        assertFalse(screen().contains(notice));
    }

    @Test
    public void withoutStorageAccessTheDeniedTipShows() {
        shadowOf(device.app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        DayDream dream = dream();
        // Without read permission nothing is loaded, so no pages are built.
        assertEquals(0, dream.count);
        assertTrue(screen().contains(device.app.getString(R.string.access_denied)));
    }

    @Test
    public void favoritesSourceShowsTheSavedFilesThatStillExist() throws Exception {
        // One saved favorite exists and one does not. Only the existing one is paged, and with the
        // two placeholders the count is 3.
        File kept = new File(device.app.getExternalFilesDir(null), "kept.jpg");
        Files.write(kept.toPath(), new byte[]{1});
        new GetMedia(device.app).saveFavoritesList(new ArrayList<>(Arrays.asList(
                kept.getPath(), new File(kept.getParentFile(), "gone.jpg").getPath())));
        prefs.edit().putString("settings_screensaver_source", "favorites").commit();
        DayDream dream = dream();
        assertEquals(3, dream.count);
        assertEquals("kept.jpg", dream.allpictures.get(1).getPictureName());
    }
}
