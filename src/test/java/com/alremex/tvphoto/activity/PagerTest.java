/*
 * Drives PhotoPagerActivity from the gallery, from a view intent and from the transition preview,
 * using the returning-user setup and the key and text helpers of ReturningUserTest. Pictures are
 * real 8x8 JPEGs, optionally carrying EXIF make and ISO, so the pager can decode them and fill its
 * info panel. One video's duration is cleared through ShadowMediaMetadataRetriever, and slideshow
 * timing is checked by reading currentItem after set waits.
 */
package com.alremex.tvphoto.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;

import androidx.exifinterface.media.ExifInterface;

import com.alremex.tvphoto.helper.GetMedia;
import com.alremex.tvphoto.host.Device;
import com.alremex.tvphoto.host.MediaScanner;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Photo pager, slideshows, single picture view and transition preview. */
public class PagerTest extends ReturningUserTest {

    /**
     * All pictures go into the single album Six, as p1 to p<count>, with values 1001 upward.
     */
    private void pictures(int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            MediaScanner.importFile(device.app.getContentResolver(), "Six", "p" + i + ".jpg", jpeg(null), 1000 + i);
        }
    }

    /** A small JPEG, with the camera's make in its EXIF data when one is given. */
    private byte[] jpeg(String make) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8x8 bitmap at quality 90 gives a decodable JPEG, which the info panel later reports
        // as 8 x 8 px.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (make == null) {
            return out.toByteArray();
        }
        // ExifInterface edits a file on disk, so the bytes go through a temp file and are read
        // back after saveAttributes. ISO 200 is always written along with the make.
        File file = File.createTempFile("exif", ".jpg");
        Files.write(file.toPath(), out.toByteArray());
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_MAKE, make);
        exif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, "200");
        exif.saveAttributes();
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void pagerOpensAtTheClickedPictureAndStopsAtTheLast() throws Exception {
        pictures(6);
        device.run(device::launch);
        // CENTER opens the album, two RIGHTs move to p3, CENTER opens the pager there, and UP is
        // pressed before the texts are read.
        keys(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(PhotoPagerActivity.class, device.top().getClass());
        assertTrue(screen().contains("3 / 6"));
        assertTrue(screen().contains("p3.jpg"));

        // Four RIGHTs from picture 3 would reach 7, but the pager stays on 6 of 6.
        keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(screen().contains("6 / 6"));

        keys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        // The new favorite is stored as an entry ending in .jpg.
        assertTrue(new GetMedia(device.app).getFavoritesList().get(0).endsWith(".jpg"));

        // Back closes the first-favorite dialog, then the control bar, then the pager.
        keys(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK);
        assertEquals(MainActivity.class, device.top().getClass());
        // Back in the gallery, focus sits on p6.jpg, the picture last shown.
        assertEquals("[p6.jpg]", Device.texts(device.top().getWindow().getDecorView().findFocus()).toString());
    }

    @Test
    public void infoPanelShowsTheCameraRowsOfTheExifData() throws Exception {
        MediaScanner.importFile(device.app.getContentResolver(), "Cam", "shot.jpg", jpeg("Canon"), 1000);
        device.run(device::launch);
        keys(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_UP,
                KeyEvent.KEYCODE_DPAD_UP);
        // The EXIF make and ISO come from jpeg("Canon"), and the pixel size comes from the 8x8
        // bitmap.
        List<String> texts = Device.texts(device.top().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Canon"));
        assertTrue(texts.contains("200"));
        assertTrue(texts.contains("8 x 8 px"));
    }

    @Test
    public void infoPanelOfAVideoWithoutDurationShowsItsOtherRows() throws Exception {
        MediaScanner.importFile(device.app.getContentResolver(), "Cam", "a.jpg", jpeg(null), 1000);
        // The one-byte file is no real clip, so the metadata the pager sees comes from the shadow.
        MediaScanner.importFile(device.app.getContentResolver(), "Cam", "b.mp4", new byte[]{1}, 1001);
        // The clip's container holds no duration.
        ShadowMediaMetadataRetriever.addMetadata(new File(Environment.getExternalStorageDirectory(), "Pictures/Cam/b.mp4").getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, null);
        device.run(device::launch);
        // RIGHT moves from a.jpg to the video page.
        keys(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_RIGHT);
        device.waitMs(1000);
        keys(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(PhotoPagerActivity.class, device.top().getClass());
        // Even without a duration the panel is filled, with a 1280 px row among its texts.
        assertTrue(screen(), screen().contains("1280 px"));
    }

    @Test
    public void albumSlideshowAdvancesByItselfAndWraps() throws Exception {
        pictures(2);
        device.run(device::launch);
        // Without first_album_slideshow set, the tip dialog appears, and its positive button
        // starts the slideshow.
        keys(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_CENTER);
        device.run(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick());
        assertEquals("albumSlideshow", device.top().getIntent().getStringExtra("pagerMode"));
        PhotoPagerActivity pager = (PhotoPagerActivity) device.top();
        // With two pictures the slideshow starts at index 1.
        assertEquals(1, pager.currentItem);
        // After the interval and the scroll to the last picture, the pager jumps to index 0, which
        // holds that same picture.
        device.waitMs(6500);
        assertEquals(0, pager.currentItem);
        assertEquals("p2.jpg", pager.allpictures.get(0).getPictureName());
        device.waitMs(5600);
        // The next interval brings it back to index 1, so the show keeps cycling.
        assertEquals(1, pager.currentItem);
    }

    @Test
    public void singlePictureIntentOpensThePagerOnThatPicture() throws Exception {
        Uri uri = MediaScanner.importFile(device.app.getContentResolver(), "Cam", "one.jpg", jpeg(null), 1000);
        String path;
        // Reads the DATA column to get the file path, which is then sent to PhotoIntentActivity as
        // a file Uri.
        try (android.database.Cursor cursor = device.app.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        device.run(() -> device.start(new Intent(device.app, PhotoIntentActivity.class)
                .setData(Uri.fromFile(new File(path))), null, -1));
        assertEquals(PhotoPagerActivity.class, device.top().getClass());
        assertEquals("externalIntent", device.top().getIntent().getStringExtra("pagerMode"));
        device.key(KeyEvent.KEYCODE_DPAD_UP, false);
        // Opened alone, the picture counts as 1 of 1.
        assertTrue(screen().contains("1 / 1"));
    }

    @Test
    public void transitionPreviewStepsThroughTheTransforms() {
        device.run(() -> device.start(new Intent(device.app, AnimationSampleActivity.class), null, -1));
        assertTrue(screen().contains("Accordion"));
        // LEFT on the first transform leaves Accordion shown.
        device.key(KeyEvent.KEYCODE_DPAD_LEFT, false);
        assertTrue(screen().contains("Accordion"));
        // The first step plays the first transform; the second plays the next.
        device.key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
        device.key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
        // The wait lets the second transform play before its name is read.
        device.waitMs(400);
        assertTrue(screen().toString(), screen().contains("Background to foreground"));
    }
}
