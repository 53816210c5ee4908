/*
 * Checks the video browser and VideoPlayerActivity, started either by keys from the gallery or
 * directly by intent. setUp imports two clips into one folder, so the browser shows Clips with "2
 * items" and the player starts on a.mp4. The player test pauses playback and walks its layers with
 * BACK. The intent tests cover a missing path and a file that cannot be decoded, and both end with
 * no activity on top.
 */
package com.alremex.tvphoto.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.alremex.tvphoto.R;
import com.alremex.tvphoto.host.MediaScanner;
import com.alremex.tvphoto.video.VideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Video browser and video player. */
public class VideoTest extends ReturningUserTest {

    @Before
    public void setUp() throws Exception {
        MediaScanner.importFile(device.app.getContentResolver(), "Clips", "a.mp4", new byte[]{1}, 1000);
        MediaScanner.importFile(device.app.getContentResolver(), "Clips", "b.mp4", new byte[]{1}, 1001);
    }

    @Test
    public void videoBrowserListsFoldersAndPlaysAVideo() {
        device.run(() -> device.start(new Intent(device.app, VideoBrowserActivity.class), null, -1));
        assertTrue(screen(), screen().contains("Clips"));
        assertTrue(screen().contains("2 items"));
        // CENTER opens the folder; CENTER again plays the focused clip.
        device.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        assertTrue(screen(), screen().contains("a.mp4"));
        device.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        assertEquals(VideoPlayerActivity.class, device.top().getClass());
    }

    @Test
    public void recreatedVideoBrowserKeepsOneGrid() {
        // restored rebuilds the browser from saved state after a teardown; the rebuild must not
        // add a second grid fragment.
        VideoBrowserActivity browser = restored(VideoBrowserActivity.class);
        assertEquals(1, browser.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void playerPlaysPausesAndStepsBackThroughItsLayers() {
        device.run(device::launch);
        // From the gallery launch, CENTER twice reaches a clip and plays it.
        device.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        device.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        assertEquals(VideoPlayerActivity.class, device.top().getClass());
        VideoPlayer player = device.top().findViewById(R.id.player);
        assertTrue(player.isPlaying());
        assertTrue(player.mPhotoTile.getText().toString().startsWith("a"));

        device.key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, false);
        assertFalse(player.isPlaying());
        // Two UPs while paused show the clip's resolution and length.
        device.key(KeyEvent.KEYCODE_DPAD_UP, false);
        device.key(KeyEvent.KEYCODE_DPAD_UP, false);
        assertTrue(screen(), screen().contains("1280 x 720"));
        assertTrue(screen().contains("1:00"));

        // Each BACK steps out one layer: after the first the controls are still visible, and two
        // more leave the player.
        device.key(KeyEvent.KEYCODE_BACK, false);
        assertEquals(android.view.View.VISIBLE, player.mControlsFrame.getVisibility());
        device.key(KeyEvent.KEYCODE_BACK, false);
        device.key(KeyEvent.KEYCODE_BACK, false);
        assertEquals(MainActivity.class, device.top().getClass());
    }

    @Test
    public void missingFileClosesWithAToast() {
        // The path does not exist, so the player toasts open_file_error and finishes, leaving
        // nothing on top.
        device.run(() -> device.start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("/nowhere/x.mp4"), "video/mp4")
                .setClass(device.app, VideoPlayerActivity.class), null, -1));
        assertEquals(device.app.getString(R.string.open_file_error), ShadowToast.getTextOfLatestToast());
        assertEquals(null, device.top());
    }

    @Test
    public void fileTheDecoderDoesNotKnowOffersAnotherPlayer() throws Exception {
        // A one-byte file exists but holds no video, so the player shows a dialog offering another
        // player; its negative button closes the screen.
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "odd.mp4");
        Files.write(file.toPath(), new byte[]{1});
        device.run(() -> device.start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(file.getPath()), "video/mp4")
                .setClass(device.app, VideoPlayerActivity.class), null, -1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(device.app.getString(R.string.unable_top_play_video),
                org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
        device.run(() -> dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick());
        assertEquals(null, device.top());
    }
}
