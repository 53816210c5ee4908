/*
 * Refreshes two Android TV home-screen preview channels, recent and random, from a periodic
 * JobScheduler job. scheduleSyncingChannel registers the job, and onStartJob reads settings and
 * channel ids from preferences and throttles itself with a stored timestamp. For each enabled
 * channel it then deletes the channel's preview programs, rebuilds up to 20 from GetMedia's
 * picture list, and records each inserted program's image path and id under indexed preference
 * keys. The static arrays and counters are shared by both channel passes, and the random pass
 * overwrites what the recent pass left in them. Each poster URI is granted to the launcher
 * packages before the program is inserted.
 */
package com.alremex.tvphoto;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat;

import com.alremex.tvphoto.activity.PhotoPagerActivity;
import com.alremex.tvphoto.activity.SplashActivity;
import com.alremex.tvphoto.helper.GetMedia;
import com.alremex.tvphoto.helper.PictureFacer;
import com.alremex.tvphoto.helper.SharedPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class ChannelUpdate extends JobService {

    /**
     * Generic preview-program table; which channel a program lands in is decided by the channel id
     * set on the program, not by this URI.
     */
    private static final Uri PREVIEW_PROGRAMS_CONTENT_URI =
            Uri.parse("content://android.media.tv/preview_program");
    private static final String TAG = ChannelUpdate.class.getSimpleName();
    /**
     * Time of the last run, read from preferences in onStartJob and used for the ten-minute
     * throttle.
     */
    Long lastHomeScreenJob;
    /**
     * Number of programs built for a channel, capped at 20 to match the 20 preference slots
     * cleared on each run.
     */
    static int randomLoop = 20;
    static int recentLoop = 20;
    /**
     * Paths and names copied from allpictures for the current pass; the random pass replaces
     * whatever the recent pass stored here.
     */
    static String[] albumImages, albumImageTitles;
    static int ImagesCount, imageCount = 0;
    Boolean showRecentChannel = false, showRandomChannel = false;
    /**
     * Channel ids loaded from preferences; 0 when none has been stored.
     */
    long recentChannel = 0, randomChannel = 0;
    String albumPath = Environment.getExternalStorageDirectory().toString();
    Boolean enableAlbumPath = false;
    /**
     * Set when GetMedia returns no pictures for that channel, which skips its rebuild and leaves
     * the existing programs in place.
     */
    static Boolean recentError = false, randomError = false;
    private static SharedPrefs prefs;
    private GetMedia getMedia;
    private DisplayMetrics mMetrics;
    static ArrayList<PictureFacer> allpictures;

    // Run the channel update job periodically, every 15 minutes.
    public static void scheduleSyncingChannel(Context context) {
        // Looking up JobScheduler by class needs API 23, so the job is never scheduled on older
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A fixed job id means scheduling again replaces the pending job instead of adding a
            // second one.
            context.getSystemService(JobScheduler.class)
                    .schedule(new JobInfo.Builder(9323,
                            new ComponentName(context, ChannelUpdate.class))
                            .setPeriodic(TimeUnit.MINUTES.toMillis(15))
                            .setRequiresDeviceIdle(false)
                            .setRequiresCharging(false)
                            .build());
            Log.d(TAG, "Scheduled channel update.");
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        mMetrics = new DisplayMetrics();
        // Same preference file name as TVPhotoApplication uses, so both read the same settings.
        prefs = new SharedPrefs(this, getPackageName() + "_preferences");

        getMedia = new GetMedia(this);

        long current = System.currentTimeMillis();
        // Defaulting to 15 minutes ago lets the very first run pass the throttle check below.
        lastHomeScreenJob = prefs.getLong("last_homescreen_job", current - 15 * 60000);
        // Do some simple checks so this job doesnt run multiple times
        if (current - lastHomeScreenJob < 60000 * 10) {
            // Returning false tells the scheduler the work is already finished on this thread.
            return false;
        }
        enableAlbumPath = prefs.getBoolean("settings_switch_album_path", false);
        albumPath = prefs.getString("settings_album_path", Environment.getExternalStorageDirectory().toString());
        showRecentChannel = prefs.getBoolean("settings_recent", false);
        showRandomChannel = prefs.getBoolean("settings_random", false);
        recentChannel = prefs.getLong("channelRecent", 0);
        randomChannel = prefs.getLong("channelRandom", 0);
        // Saved before any channel work, so a run that fails partway still blocks reruns for ten
        // minutes.
        prefs.putLong("last_homescreen_job", current);

        Intent intent = new Intent(getBaseContext(), SplashActivity.class);

        //Update recently viewed channel
        if (showRecentChannel) {
            allpictures = new ArrayList<>();
            if (allpictures.isEmpty()) {
                allpictures = getMedia.getChannelPictures("recent");
                recentError = allpictures.size() == 0;
            }

            if (!recentError) {
                int size = allpictures.size();
                // Remove all programs from channel
                this.getContentResolver().delete(TvContractCompat.buildPreviewProgramsUriForChannel(recentChannel), null, null);

                // After reversal, index 0 is the last picture GetMedia returned, so the programs
                // come from the tail of its list.
                Collections.reverse(allpictures);
                albumImages = new String[size];
                albumImageTitles = new String[size];
                imageCount = albumImages.length;
                for (int i = 0; i < imageCount; i++) {
                    // Check all images from pictures album folder //////////////
                    PictureFacer objAllPictures = allpictures.get(i);

                    String album = objAllPictures.getPicturePath();
                    String album_Name = objAllPictures.getPictureName();

                    albumImages[i] = album;
                    albumImageTitles[i] = album_Name;
                }
                ImagesCount = albumImages.length;
                // Example: 7 pictures gives 7 programs; 35 pictures gives 20.
                recentLoop = ImagesCount < 20 ? ImagesCount : 20;
                // All 20 slots are cleared, not just recentLoop of them, so shrinking from 20
                // pictures to 7 leaves no stale recent_pic7 to recent_pic19 entries.
                for (int i = 0; i < 20; i++) {
                    prefs.remove("recent_pic" + i);
                }
                for (int i = 0; i < recentLoop; i++) {
                    String imagePath = albumImages[i];
                    // Example: for /x/Camera/a.jpg, albumName ends up as Camera and pictureName as
                    // a.jpg.
                    String albumName = imagePath.substring(0, imagePath.lastIndexOf('/'));

                    albumName = albumName.substring(
                            albumName.lastIndexOf("/") + 1);
                    String pictureName = imagePath.substring(
                            imagePath.lastIndexOf("/") + 1);
                    Uri uri = null;

                    try {
                        File media = new File(imagePath);
                        // If the file lies outside the roots configured for this FileProvider
                        // authority, getUriForFile throws and uri stays null, so no permission
                        // grant is made for it.
                        uri = FileProvider.getUriForFile(getBaseContext(), getPackageName() + ".fileprovider", media);

                        // .mpg files get a bundled drawable as the poster instead of the file
                        // itself.
                        if (pictureName.endsWith(".mpg")) {
                            uri = Uri.parse("android.resource://com.alremex.tvphoto/drawable/photo");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Launchers load the poster in their own process, so each needs an explicit
                    // read grant on this content URI.
                    grantUriPermissionToApp("com.google.android.apps.tv.launcherx", uri);
                    grantUriPermissionToApp("com.google.android.tvlauncher", uri);
                    Intent intent1 = new Intent(getBaseContext(), PhotoPagerActivity.class);
                    intent1.putExtra("pagerMode", "recentIntent");
                    // photoId is the index into the reversed list, the same index used for the
                    // recent_pic slot saved below.
                    intent1.putExtra("photoId", i);
                    PreviewProgram program =
                            new PreviewProgram.Builder()
                                    .setChannelId(recentChannel)
                                    .setPosterArtUri(uri)
                                    .setPosterArtAspectRatio(TvContractCompat.PreviewPrograms.ASPECT_RATIO_1_1)
                                    .setIntentUri(Uri.parse(intent1.toUri(Intent.URI_INTENT_SCHEME)))
                                    .setTitle(albumName)
                                    .setAuthor(pictureName)
                                    .setType(TvContractCompat.PreviewPrograms.TYPE_CLIP)
                                    .build();

                    Uri programUri =
                            getBaseContext()
                                    .getContentResolver()
                                    .insert(PREVIEW_PROGRAMS_CONTENT_URI, program.toContentValues());
                    // A slot is recorded only when its insert returns a usable URI, so a failed
                    // insert leaves that index empty.
                    if (programUri != null && !programUri.equals(Uri.EMPTY)) {
                        long programId = ContentUris.parseId(programUri);
                        // For photo i, recent_pic i holds the image path and recent i holds the
                        // inserted program id.
                        prefs.putString("recent_pic" + i, imagePath);
                        prefs.putLong("recent" + i, programId);
                    }
                }
            }
        }

        // Update random photos channel
        if (showRandomChannel) {
            allpictures = new ArrayList<>();
            if (allpictures.isEmpty()) {
                // Same flow as the recent pass, except the list is not reversed, so slot order
                // follows GetMedia's order directly.
                allpictures = getMedia.getChannelPictures("random");
                randomError = allpictures.size() == 0;
            }

            if (!randomError) {
                int size = allpictures.size();
                this.getContentResolver().delete(TvContractCompat.buildPreviewProgramsUriForChannel(randomChannel), null, null);

                albumImages = new String[size];
                albumImageTitles = new String[size];
                imageCount = albumImages.length;
                for (int i = 0; i < imageCount; i++) {
                    PictureFacer objAllPictures = allpictures.get(i);

                    String album = objAllPictures.getPicturePath();
                    String album_Name = objAllPictures.getPictureName();

                    albumImages[i] = album;
                    albumImageTitles[i] = album_Name;
                }
                ImagesCount = albumImages.length;
                // Same cap as the recent pass: at most 20 programs, one per random_pic slot.
                randomLoop = ImagesCount < 20 ? ImagesCount : 20;
                for (int i = 0; i < 20; i++) {
                    prefs.remove("random_pic" + i);
                }
                for (int i = 0; i < randomLoop; i++) {
                    String imagePath = albumImages[i];
                    String albumName = imagePath.substring(0, imagePath.lastIndexOf('/'));

                    albumName = albumName.substring(
                            albumName.lastIndexOf("/") + 1);
                    String pictureName = imagePath.substring(
                            imagePath.lastIndexOf("/") + 1);

                    Uri uri = null;

                    try {
                        File media = new File(imagePath);
                        uri = FileProvider.getUriForFile(getBaseContext(), getPackageName() + ".fileprovider", media);

                        if (pictureName.endsWith(".mpg")) {
                            uri = Uri.parse("android.resource://com.alremex.tvphoto/drawable/photo");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    grantUriPermissionToApp("com.google.android.apps.tv.launcherx", uri);
                    grantUriPermissionToApp("com.google.android.tvlauncher", uri);
                    Intent intent1 = new Intent(getBaseContext(), PhotoPagerActivity.class);
                    intent1.putExtra("pagerMode", "randomIntent");
                    intent1.putExtra("photoId", i);
                    PreviewProgram program =
                            new PreviewProgram.Builder()
                                    .setChannelId(randomChannel)
                                    .setPosterArtUri(uri)
                                    .setPosterArtAspectRatio(TvContractCompat.PreviewPrograms.ASPECT_RATIO_1_1)
                                    .setIntentUri(Uri.parse(intent1.toUri(Intent.URI_INTENT_SCHEME)))
                                    .setTitle(albumName)
                                    .setAuthor(pictureName)
                                    .setType(TvContractCompat.PreviewPrograms.TYPE_CLIP)
                                    .build();

                    Uri programUri =
                            getBaseContext()
                                    .getContentResolver()
                                    .insert(PREVIEW_PROGRAMS_CONTENT_URI, program.toContentValues());
                    // Stores random_pic i and random i only for programs the provider accepted.
                    if (programUri != null && !programUri.equals(Uri.EMPTY)) {
                        long programId = ContentUris.parseId(programUri);
                        prefs.putString("random_pic" + i, imagePath);
                        prefs.putLong("random" + i, programId);
                    }
                }
            }
        }

        return false;
    }

    /**
     * The null check covers posters whose URI lookup threw earlier.
     */
    private void grantUriPermissionToApp(String packageName, Uri uri) {
        if (uri != null) {
            getBaseContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the scheduler to run the job again if it is stopped before it
        // completes.
        return true;
    }
}
