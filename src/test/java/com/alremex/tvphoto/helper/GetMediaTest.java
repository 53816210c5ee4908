/*
 * Checks GetMedia's album and folder queries over pictures and a video imported into the media
 * store. setUp adds three pictures and one clip across two folders. The tests set the order and
 * video preferences in the same file the settings screens write, and build a new GetMedia for each
 * query.
 */
package com.alremex.tvphoto.helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.test.core.app.ApplicationProvider;

import com.alremex.tvphoto.host.MediaScanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GetMediaTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        // The folders are Beach, with two pictures, and Cafe, with one picture and one clip, so
        // image and video results can be told apart.
        add("Beach", "b.jpg", 300);
        add("Beach", "a.jpg", 100);
        add("Cafe", "c.jpg", 200);
        add("Cafe", "clip.mp4", 400);
    }

    private void add(String album, String name, long modified) throws Exception {
        MediaScanner.importFile(context.getContentResolver(), album, name, new byte[]{1, 2, 3}, modified);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    @Test
    public void albumOrderAndVideoSettingsApply() {
        // name_desc puts Cafe before Beach. With videos hidden, Cafe's image album counts only
        // c.jpg.
        prefs().edit().putString("settings_album_order_by", "name_desc").putBoolean("settings_show_videos", false).commit();
        List<ImageFolder> albums = new GetMedia(context).getAlbums("image");
        assertEquals("Cafe", albums.get(0).getFolderName());
        assertEquals(1, albums.get(0).getNumberOfPics());

        // The video query returns the Cafe clip even with the show-videos switch off.
        List<ImageFolder> videos = new GetMedia(context).getAlbums("video");
        assertEquals(1, videos.size());
        assertEquals("Cafe", videos.get(0).getFolderName());
    }

    @Test
    public void rowsWithoutBucketAreSkippedAndSiblingFoldersStayApart() throws Exception {
        // Cafes is a sibling whose name starts with Cafe; its d.jpg must not be counted in Cafe.
        add("Cafes", "d.jpg", 500);
        Uri noBucket = MediaScanner.importFile(context.getContentResolver(), "Odd", "0.jpg", new byte[]{1}, 50);
        ContentValues values = new ContentValues();
        // Clearing the bucket name of the Odd row leaves it without a bucket, so getAlbums skips
        // it and three albums remain: Beach, Cafe and Cafes.
        values.putNull(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
        context.getContentResolver().update(noBucket, values, null, null);

        GetMedia media = new GetMedia(context);
        List<ImageFolder> albums = media.getAlbums("image");
        assertEquals(3, albums.size());
        assertEquals("Cafe", albums.get(1).getFolderName());
        // Looking up Cafe by its path returns c.jpg and clip.mp4, but not d.jpg from Cafes.
        assertEquals(2, media.getAllImagesByFolder(albums.get(1).getPath(), "image").size());
    }
}
