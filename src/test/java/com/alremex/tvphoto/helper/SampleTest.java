package com.alremex.tvphoto.helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SampleTest {
    @Test
    public void photosStartAtTheOrderAndWrapAround() {
        List<Photo> photos = Sample.getSamplePhotos(3);
        assertEquals(4, photos.size());
        assertEquals(932388143, photos.get(0).getId());
        assertEquals(932388141, photos.get(2).getId());
        assertEquals("demo2_tom_fields.jpg", photos.get(3).getTitle());
        assertTrue(Sample.getSamplePhotos(5).isEmpty());
    }

    @Test
    public void fourAlbumsOfFourPictures() {
        List<Photo> albums = Sample.getSampleAlbums();
        assertEquals(4, albums.size());
        assertEquals("Sample 4", albums.get(3).getTitle());
        assertEquals(4, albums.get(3).getCount());
        assertTrue(albums.get(0).getImageUrl().startsWith("android.resource://com.alremex.tvphoto/"));
    }
}
