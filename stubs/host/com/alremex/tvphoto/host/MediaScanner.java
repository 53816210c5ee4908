/*
 * Host stand-in for the TV's media scanner (part of the device, not of the app): puts files into
 * Robolectric's MediaStore the way the scanner would, so that the app finds them with its queries.
 */
package com.alremex.tvphoto.host;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

public final class MediaScanner {
    private MediaScanner() {
    }

    /**
     * The device's video decoder knows the file: Robolectric's player and metadata reader are told
     * its duration (one minute) and size (1280 x 720), under the path and file: forms of its URI.
     */
    private static void registerVideo(ContentResolver resolver, Uri uri, String mime) {
        String path;
        try (android.database.Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        for (String source : new String[]{path, Uri.fromFile(new File(path)).toString()}) {
            org.robolectric.shadows.util.DataSource dataSource = org.robolectric.shadows.util.DataSource.toDataSource(source);
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(dataSource,
                    new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60_000, 0));
            org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(dataSource,
                    android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
            org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(dataSource,
                    android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
            org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(dataSource,
                    android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
            org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(dataSource,
                    android.media.MediaMetadataRetriever.METADATA_KEY_MIMETYPE, mime);
        }
    }

    /** Imports every picture and video of each subfolder of root; the subfolder is the album. */
    public static int importFolder(ContentResolver resolver, File root) throws IOException {
        int count = 0;
        File[] albums = root.listFiles(File::isDirectory);
        if (albums == null) {
            return 0;
        }
        Arrays.sort(albums);
        for (File album : albums) {
            File[] files = album.listFiles(File::isFile);
            Arrays.sort(files);
            for (File file : files) {
                if (importFile(resolver, album.getName(), file.getName(), Files.readAllBytes(file.toPath()),
                        file.lastModified() / 1000) != null) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Inserts one file under its own name into the album's folder (Pictures/album, pictures and
     * videos alike), writes its bytes and sets what the scanner reads from the file. Returns null
     * for a file that is no media.
     */
    public static Uri importFile(ContentResolver resolver, String album, String name, byte[] data,
                                 long modifiedSeconds) throws IOException {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mime == null || !(mime.startsWith("image/") || mime.startsWith("video/"))) {
            return null;
        }
        boolean video = mime.startsWith("video/");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        String folder = "Pictures/" + album + "/";
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        Uri uri = resolver.insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        ContentValues scanned = new ContentValues();
        // Robolectric's store makes up a unique file name; the device keeps the file's own.
        scanned.put(MediaStore.MediaColumns.DATA, new File(Environment.getExternalStorageDirectory(), folder + name).getPath());
        scanned.put(MediaStore.Files.FileColumns.MEDIA_TYPE, video
                ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        scanned.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, album);
        scanned.put(MediaStore.MediaColumns.SIZE, data.length);
        scanned.put(MediaStore.MediaColumns.DATE_MODIFIED, modifiedSeconds);
        resolver.update(uri, scanned, null, null);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(data);
        }
        if (video) {
            registerVideo(resolver, uri, mime);
        }
        return uri;
    }
}
