/*
 * Runs a photo slideshow as an Android screensaver dream. onDreamingStarted reads the preferences,
 * builds the views and calls startAnimate. startAnimate fills allpictures from GetMedia (gallery
 * or directory source) or from the favorites list, then hands it to a SlideshowViewPager that
 * scrolls on its own. Each list gets one shared placeholder at both ends, and the front slot is
 * filled with the previous list's last picture. So when the pager reaches the last real picture,
 * the list is reloaded and the pager jumps without animation to slot 0, which shows the same
 * image. Page changes drive an optional blurred background, album and file name captions, and a
 * per-cycle random transition.
 */
package com.alremex.tvphoto.system;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.service.dreams.DreamService;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alremex.tvphoto.R;
import com.alremex.tvphoto.helper.GetMedia;
import com.alremex.tvphoto.helper.Photo;
import com.alremex.tvphoto.helper.PictureFacer;
import com.alremex.tvphoto.helper.Sample;
import com.alremex.tvphoto.helper.SharedPrefs;
import com.alremex.tvphoto.transforms.AccordionTransformer;
import com.alremex.tvphoto.transforms.BackgroundToForegroundTransformer;
import com.alremex.tvphoto.transforms.CubeInTransformer;
import com.alremex.tvphoto.transforms.CubeOutTransformer;
import com.alremex.tvphoto.transforms.DefaultTransformer;
import com.alremex.tvphoto.transforms.DepthPageTransformer;
import com.alremex.tvphoto.transforms.DrawerTransformer;
import com.alremex.tvphoto.transforms.FlipHorizontalTransformer;
import com.alremex.tvphoto.transforms.FlipVerticalTransformer;
import com.alremex.tvphoto.transforms.ForegroundToBackgroundTransformer;
import com.alremex.tvphoto.transforms.RotateDownTransformer;
import com.alremex.tvphoto.transforms.RotateUpTransformer;
import com.alremex.tvphoto.transforms.ScaleInOutTransformer;
import com.alremex.tvphoto.transforms.SimpleFadeTransformer;
import com.alremex.tvphoto.transforms.StackTransformer;
import com.alremex.tvphoto.transforms.TabletTransformer;
import com.alremex.tvphoto.transforms.ZoomInTransformer;
import com.alremex.tvphoto.transforms.ZoomOutSlideTransformer;
import com.alremex.tvphoto.transforms.ZoomOutTransformer;
import com.alremex.tvphoto.ui.OverlayContainer;
import com.alremex.tvphoto.viewpager.SlideshowPagerAdapter;
import com.alremex.tvphoto.viewpager.SlideshowViewPager;
import uk.co.senab.photoview.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import jp.wasabeef.glide.transformations.BlurTransformation;

@SuppressWarnings( "deprecation" )
public class DayDream extends DreamService {
    /**
     * Both stores are static and rebuilt on every dream start; the keys read from prefs decide the
     * source, layout, timing and overlays.
     */
    private static SharedPrefs prefs;
    private static SharedPrefs favs;
    private DisplayMetrics mMetrics;

    String daydreampath;

    SlideshowViewPager photoPager;
    PagerAdapter adapter;
    Boolean fitScreen;

    String path = Environment.getExternalStorageDirectory().toString();

    ArrayList<PictureFacer> allpictures;
    int picID;
    /**
     * Size of allpictures as set in startAnimate; onPageScrolled compares the page position with
     * count - 2 to detect the last real picture.
     */
    int count = 0;
    /**
     * Milliseconds between automatic page changes; startAnimate replaces this default with the
     * stored seconds times 1000.
     */
    int pagerInterval = 3000;

    TextView buyScreensaverDescription;
    Boolean enableAlbumPath = false;

    String screensaverSource = "gallery";
    String albumPath = Environment.getExternalStorageDirectory().toString();
    Boolean photoBG = true;
    PhotoView photoView;
    PhotoView photoViewBG;
    PhotoView photoViewBG2;
    private GetMedia getMedia;

    Boolean screensaverLocked;

    LinearLayout noMedia;
    TextView noMediaTitle;
    TextView noMediaTip;

    LinearLayout buyScreensaver;

    ViewSwitcher bgSwitch;

    Boolean clockSwitch;
    Boolean albumSwitch;
    Boolean filenameSwitch;
    Boolean hideExtension;

    OverlayContainer overlayContainer;
    TextSwitcher mAlbumView;
    TextSwitcher mTitleView;

    /**
     * Factor passed to the pager to stretch each page scroll; derived in startAnimate from the
     * stored setting times 6.
     */
    int scrollDuration;

    /**
     * These three carry the last real picture of the previous list into the next one, whose front
     * placeholder takes these values, so the jump back to slot 0 shows the picture already on
     * screen.
     */
    String lastRandomPictureName = "";
    String lastRandomPicturePath = "";
    String lastRandomPictureSize = "";

    /**
     * Wall-clock time in milliseconds at which the current dream started.
     */
    long tStart;
    /**
     * Runs the screensaver-off timer; onDreamingStopped removes anything still queued on it.
     */
    Handler offHandler = new Handler();

    /**
     * Minutes until the slideshow is paused and the off layout is shown; 0 turns the timer off.
     */
    int ssOff;

    LinearLayout ssOffLayout;

    /**
     * Interactive mode stops key presses from ending the dream at once and routes them to
     * dispatchKeyEvent, which decides which keys exit.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setInteractive(true);
        setFullscreen(true);
    }

    @Override
    public void onDreamingStarted() {
        super.onDreamingStarted();
        tStart = System.currentTimeMillis();

        // Clears any off-timer callback still queued from an earlier start before a new one may be
        // posted below.
        onDreamingStopped();
        // Hides the status and navigation bars and lays the content out beneath them; immersive
        // mode keeps them hidden until the user swipes from an edge.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                View.SYSTEM_UI_FLAG_IMMERSIVE);

        // Get shared preferences
        prefs = new SharedPrefs(this, getPackageName() + "_preferences");
        favs = new SharedPrefs(this, getPackageName() + "_favorites");

        getMedia = new GetMedia(this);

        // All settings are read once per dream start, so changes made while the dream runs take
        // effect only on the next start.
        enableAlbumPath = prefs.getBoolean("settings_switch_album_path", false);
        screensaverSource = prefs.getString("settings_screensaver_source", "gallery");
        albumPath = prefs.getString("settings_album_path", Environment.getExternalStorageDirectory().toString());

        fitScreen = prefs.getBoolean("settings_screensaver_fit_screen", false);
        photoBG = prefs.getBoolean("settings_photo_background", false);

        mMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

        clockSwitch = prefs.getBoolean("settings_screensaver_clock_switch", false);
        albumSwitch = prefs.getBoolean("settings_screensaver_album_switch", false);
        filenameSwitch = prefs.getBoolean("settings_screensaver_filename_switch", false);
        hideExtension = prefs.getBoolean("settings_screensaver_filename_extension_hide", false);

        // The value is stored as a string, so Integer.parseInt throws NumberFormatException if it
        // does not hold a whole number.
        ssOff = Integer.parseInt(prefs.getString("screensaver_off", "0"));

        setContentView(R.layout.activity_daydream);
        FrameLayout layout = findViewById(R.id.activity_photo_pager);
        // Fades the whole slideshow layout in from transparent over two seconds.
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(2000L);
        layout.startAnimation(fadeInAnimation);

        // The album path is the default source folder; only the directory source overrides it with
        // its own stored path.
        daydreampath = albumPath;
        if (screensaverSource.equals("directory"))
            daydreampath = prefs.getString("settings_daydream_path", albumPath);

        picID = 0;

        photoPager = findViewById(R.id.photo_pager);

        buyScreensaverDescription = findViewById(R.id.buy_screensaver_description);

        noMedia = findViewById(R.id.no_media_layout);
        noMediaTitle = findViewById(R.id.no_media);
        noMediaTip = findViewById(R.id.no_media_tip);
        noMediaTitle.setShadowLayer(3.0F, 1.0F, 1.0F, getResources().getColor(R.color.shadow));
        noMediaTip.setShadowLayer(3.0F, 1.0F, 1.0F, getResources().getColor(R.color.shadow));

        buyScreensaver = findViewById(R.id.buy_screensaver_layout);

        ssOffLayout = findViewById(R.id.screensaver_off);

        // The background switcher and its two views are looked up only when photoBG is on;
        // otherwise they stay null, which is why every background load below is guarded by
        // photoBG.
        if (photoBG) {
            bgSwitch = findViewById(R.id.switcher);
            bgSwitch.setVisibility(View.VISIBLE);
            photoViewBG = findViewById(R.id.photo_view_bg);
            photoViewBG2 = findViewById(R.id.photo_view_bg2);
        }

        // A missing key counts as locked, so the purchase banner shows by default.
        screensaverLocked = prefs.getBoolean("screensaverLocked", true);

        // The overlay is added only when at least one caption or the clock is wanted; otherwise
        // mAlbumView and mTitleView stay null and onPageSelected skips them.
        if (clockSwitch || albumSwitch || filenameSwitch) {
            overlayContainer = new OverlayContainer(this);
            layout.addView(overlayContainer);
            mAlbumView = findViewById(R.id.album_name);
            mTitleView = findViewById(R.id.photo_name);
        }
        // The purchase description stays on screen for ten seconds, fades out over two, and is
        // then set to GONE so it no longer takes space.
        if (screensaverLocked) {
            buyScreensaver.setVisibility(View.VISIBLE);
            buyScreensaverDescription.setVisibility(View.VISIBLE);
            buyScreensaverDescription.animate()
                    .alpha(0f)
                    .setStartDelay(10000)
                    .setDuration(2000)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            buyScreensaverDescription.setVisibility(View.GONE);
                        }
                    });
        }

        // Must run after every view above is found, because it touches noMedia, noMediaTip,
        // photoPager and, with photoBG, the background switcher.
        startAnimate();

        // Converts minutes to milliseconds for the delay; for example 30 minutes gives 30 * 60 *
        // 1000 = 1,800,000 ms.
        if (ssOff > 0) {
            offHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (overlayContainer != null) {
                        overlayContainer.setVisibility(View.INVISIBLE);
                    }

                    // Only auto-scrolling is paused; the dream stays open until a key ends it, and
                    // the off layout fades in over two seconds.
                    photoPager.pauseAutoScroll();
                    ssOffLayout.setAlpha(0f);
                    ssOffLayout.setVisibility(View.VISIBLE);
                    ssOffLayout.animate().alpha(1f).setDuration(2000);
                }
            }, ssOff * 60 * 1000);
        }
    }

    /**
     * Builds the next list for the gallery and directory sources from GetMedia, falling back to
     * sample photos when it finds none. It then wraps the list in the placeholder slots that make
     * the endless loop work, and updates the last-picture fields as a side effect.
     */
    public ArrayList<PictureFacer> getRandomPictures() {
        List<Photo> albumPhotos;
        ArrayList<PictureFacer> dayDreamPictures = getMedia.getDayDreamPictures();

        // With no pictures found, four sample photos are used; the loop reads indices 0 through 3,
        // so the sample list must hold at least four entries.
        if (dayDreamPictures.isEmpty()) {
            albumPhotos = Sample.getSamplePhotos(1);
            for (int i = 0; i < 4; i++) {
                PictureFacer obj = new PictureFacer();
                obj.setPictureName(albumPhotos.get(i).getTitle());
                obj.setPicturePath(albumPhotos.get(i).getImageUrl());
                File file = new File(albumPhotos.get(i).getImageUrl());
                Date lastModDate = new Date(file.lastModified());
                DateFormat formatter = new DateFormat();
                // The file's modification time is stored as a string in the yyyyMMddhhmmss
                // pattern.
                obj.setPictureDate(String.valueOf(formatter.format("yyyyMMddhhmmss", lastModDate)));
                dayDreamPictures.add(obj);
            }

            // With the purchase banner showing, the no-media notice is moved up by setting its Y
            // to -140 pixels.
            if (screensaverLocked)
                noMedia.setY(-140);

            // The notice stays visible for three seconds, fades over two, and is then removed from
            // layout.
            noMedia.setVisibility(View.VISIBLE);
            noMedia.animate()
                    .alpha(0f)
                    .setStartDelay(3000)
                    .setDuration(2000)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            noMedia.setVisibility(View.GONE);
                        }
                    });
        }

        // One shared instance is put at both ends, so setting its fields also fills the last slot.
        // For example [A, B, C] becomes [P, A, B, C, P]; P takes the previous list's last picture,
        // and index size - 2 = 3 is C.
        PictureFacer dummyObject = new PictureFacer();
        dayDreamPictures.add(0, dummyObject);
        dayDreamPictures.add(dummyObject);


        // On the first call these fields are still empty strings, which is why startAnimate starts
        // the pager at slot 1 rather than on the empty placeholder.
        dayDreamPictures.get(0).setPictureName(lastRandomPictureName);
        dayDreamPictures.get(0).setPicturePath(lastRandomPicturePath);
        dayDreamPictures.get(0).setPictureSize(lastRandomPictureSize);


        // Remembers the last real picture so the next reload can put it in its front slot.
        lastRandomPictureName = dayDreamPictures.get(dayDreamPictures.size() - 2).getPictureName();
        lastRandomPicturePath = dayDreamPictures.get(dayDreamPictures.size() - 2).getPicturePath();
        lastRandomPictureSize = dayDreamPictures.get(dayDreamPictures.size() - 2).getPictureSize();

        return dayDreamPictures;
    }

    /**
     * Builds the slideshow list from the favorites paths, dropping blank entries and files that no
     * longer exist. It shuffles the result and pads it with the same placeholder scheme as
     * getRandomPictures.
     */
    public ArrayList<PictureFacer> getFavorites() {
        ArrayList<PictureFacer> allpictures = new ArrayList<>();

        ArrayList<String> favoritesPaths = getMedia.getFavoritesList();

        // A null list is treated as no favorites; the result then holds only the placeholder at
        // both ends.
        if (favoritesPaths == null) {
            favoritesPaths = new ArrayList<>(); // Use an empty list if there are no favorites
        }

        for (String path : favoritesPaths) {
            final PictureFacer obj = new PictureFacer();
            if (path != null && !path.equals("")) {
                // The name is the part after the last slash, for example "/sdcard/DCIM/a.jpg"
                // gives "a.jpg"; a path without a slash is kept whole, because lastIndexOf returns
                // -1.
                obj.setPictureName(path.substring(path.lastIndexOf('/') + 1));
                obj.setPicturePath(path);
                File file = new File(path);
                Date lastModDate = new Date(file.lastModified());
                DateFormat formatter = new DateFormat();
                obj.setPictureDate(String.valueOf(formatter.format("yyyyMMddhhmmss", lastModDate)));
                // Paths whose file is gone are dropped, so every real entry in the result points
                // to an existing file.
                if (file.exists()) {
                    allpictures.add(obj);
                }
            }
        }

        // Shuffling happens before padding so the placeholders stay at both ends.
        Collections.shuffle(allpictures);
        PictureFacer dummyObject = new PictureFacer();
        allpictures.add(0, dummyObject);
        allpictures.add(dummyObject);

        allpictures.get(0).setPictureName(lastRandomPictureName);
        allpictures.get(0).setPicturePath(lastRandomPicturePath);
        allpictures.get(0).setPictureSize(lastRandomPictureSize);

        lastRandomPictureName = allpictures.get(allpictures.size() - 2).getPictureName();
        lastRandomPicturePath = allpictures.get(allpictures.size() - 2).getPicturePath();
        lastRandomPictureSize = allpictures.get(allpictures.size() - 2).getPictureSize();

        return allpictures;
    }

    /**
     * Loads the first list, applies the timing and transition settings, and attaches the adapter
     * and page listener to the pager. It then moves to the first real picture and, with photoBG,
     * loads its blurred background.
     */
    public void startAnimate() {
        allpictures = new ArrayList<PictureFacer>();

        // Without read permission the list stays empty and the access-denied tip is shown; the
        // pager is still set up below with that empty list.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            noMediaTip.setText(R.string.access_denied);
            noMedia.setVisibility(View.VISIBLE);
        } else if (allpictures.isEmpty()) {

            if (screensaverSource.equals("gallery") || screensaverSource.equals("directory")) {
                allpictures = getRandomPictures();
            } else {
                allpictures = getFavorites();
            }
        }

        // count is set again after the adapter is built below; both reads give the same size.
        count = allpictures.size();

        int scrollDurationFactor = prefs.getInt("slideshow_scroll_duration", 1);

        // The stored factor is multiplied by 6, for example 2 gives 12; only a result of 0 is
        // raised to 6.
        scrollDuration = scrollDurationFactor * 6;

        if (scrollDuration == 0){
            scrollDuration = 6;
        }

        // The interval is stored in seconds; 0 is raised to 1, then converted, so the default of 5
        // gives 5000 ms and 0 gives 1000 ms.
        pagerInterval = prefs.getInt("slideshow_interval", 5);

        if (pagerInterval == 0){
            pagerInterval = 1;
        }

        pagerInterval = pagerInterval * 1000;

        // Used only when no transition set is stored, so a fresh install uses the zoom-out-slide
        // transition.
        Set<String> defaultAnimations = new HashSet<>();

        defaultAnimations.add("ZoomOutSlideTransformer");

        Set<String> slideshowAnimations = prefs.getStringSet("settings_slideshow_transform", defaultAnimations);

        ArrayList<String> slideshowAnimationArrayList = new ArrayList<>(slideshowAnimations);

        // Copied into a list so setAnimation can pick an entry by index; the count is cached
        // beside it.
        animationSlideshowList = slideshowAnimationArrayList;

        animationSlideshowNumber = animationSlideshowList.size();

        photoPager.setSlideshowAnimations(animationSlideshowList);

        photoPager.setAutoScroll(true);

        // The adapter receives the list created here, while its bindView reads the outer
        // allpictures field, so pictures bound after a reload come from the newest list.
        adapter = new PhotoPagerAdapter(this, allpictures);

        count = allpictures.size();

        photoPager.setAdapter(adapter);

        photoPager.setScrollDurationFactor(scrollDuration);

        photoPager.setPagerInterval(pagerInterval);

        // Updates captions and background on each page change and drives the wrap-around near the
        // end of the list.
        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                String albumName;
                // The album name is the last folder in the path: "/sdcard/DCIM/Trip/a.jpg" gives
                // "/sdcard/DCIM/Trip", then "Trip".
                String photoName = allpictures.get(position).getPictureName();
                String photoPath = allpictures.get(position).getPicturePath();
                // An empty path, as in the first placeholder, makes substring(0, -1) throw; a null
                // path throws too. Either exception is caught and leaves the album name empty.
                try {
                    photoPath = photoPath.substring(0, photoPath.lastIndexOf('/'));
                    albumName = photoPath.substring(photoPath.lastIndexOf('/') + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    albumName = "";
                }

                if (photoBG) {

                    // The background is decoded at a quarter of the screen size, for example
                    // 480x270 on a 1920x1080 display, since it is blurred anyway.
                    RequestOptions thumbRequestOptions = new RequestOptions()
                            .override(mMetrics.widthPixels / 4, mMetrics.heightPixels / 4);


                    // Slot 0 is the placeholder reached only by the silent jump, and it shows the
                    // picture already in the background, so no new background is loaded for it.
                    if (position != 0) {
                        Glide.with(getApplicationContext())
                                .load(allpictures.get(position).getPicturePath())
                                .apply(thumbRequestOptions)
                                .transform(new BlurTransformation(30, 3), new CenterCrop())

                                .into(new CustomTarget<Drawable>(mMetrics.widthPixels / 4, mMetrics.heightPixels / 4) {
                                    @Override
                                    public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {

                                        // The image goes into whichever of the two views the
                                        // switcher will show next, and showNext then cross-fades
                                        // to it; the view on screen is left untouched until the
                                        // switch.
                                        int imageViewId = bgSwitch.getNextView().getId();

                                        if (imageViewId == R.id.photo_view_bg) {
                                            photoViewBG.setImageDrawable(resource);
                                        }
                                        if (imageViewId == R.id.photo_view_bg2) {
                                            photoViewBG2.setImageDrawable(resource);
                                        }
                                        bgSwitch.showNext();
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                    }
                                });
                    }
                }


                if (albumSwitch && mAlbumView != null) {
                    mAlbumView.setText(albumName);
                }

                // Extensions are cut only when the first dot is past index 0, so a name like
                // ".hidden" is kept whole, while "a.b.jpg" becomes "a.b".
                if (filenameSwitch) {
                    if (hideExtension) {
                        if (photoName.indexOf(".") > 0) {
                            photoName = photoName.substring(0, photoName.lastIndexOf("."));
                        }
                    }
                    if (mTitleView != null) {
                        mTitleView.setText(photoName);
                    }
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Position count - 2 is the last real picture. Reaching it while auto-scrolling
                // reloads the list and jumps back to slot 0, which holds that same picture, so the
                // loop appears endless.
                if (position == count - 2) {
                    if (photoPager.getAutoScroll()) {
                        if (screensaverSource.equals("gallery") || screensaverSource.equals("directory")) {
                            allpictures = getRandomPictures();
                        } else {
                            allpictures = getFavorites();
                        }



                        // The transformer is removed first so the jump to slot 0 is not animated;
                        // setAnimation then installs a newly chosen one.
                        photoPager.setPageTransformer(false, null);
                        // Posting with no delay runs the jump after the current scroll callback
                        // returns, rather than changing the page from inside it.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                photoPager.setCurrentItem(0, false);
                                setAnimation();
                                photoPager.resumeAutoScroll();
                            }
                        }, 0);


                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        // Starts on slot 1, the first real picture, because slot 0 holds the previous list's last
        // picture, which is empty on the first load.
        photoPager.setCurrentItem(1, false);

        // The first background is loaded directly into photoViewBG2 without a switch, so it
        // appears without a fade.
        if (photoBG && allpictures.size() > 0) {
            bgSwitch.setInAnimation(getBaseContext(), android.R.anim.fade_in);
            bgSwitch.setOutAnimation(getBaseContext(), android.R.anim.fade_out);
            bgSwitch.setVisibility(View.VISIBLE);
            RequestOptions thumbRequestOptions = new RequestOptions()
                    .override(mMetrics.widthPixels / 4, mMetrics.heightPixels / 4);

            Glide.with(getApplicationContext())
                    .load(allpictures.get(1).getPicturePath())
                    .apply(thumbRequestOptions)
                    .transform(new BlurTransformation(30, 3), new CenterCrop())
                    .into(new CustomTarget<Drawable>(mMetrics.widthPixels / 4, mMetrics.heightPixels / 4) {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                            photoViewBG2.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
    }

    @Override
    public void onDreamingStopped() {
        // Cancels the pending screensaver-off callback; onDreamingStarted also calls this before
        // posting a new one.
        offHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Each of the five D-pad keys ends the dream, and only the key code is checked. So the
        // first down or up event for such a key finishes it, and any other key goes to the default
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            finish();//KEYCODE_DPAD_CENTER will exit the daydream
            return false;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            finish();//KEYCODE_DPAD_RIGHT will exit the daydream
            return false;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            finish();//KEYCODE_DPAD_LEFT will exit the daydream
            return false;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            finish();//KEYCODE_DPAD_UP will exit the daydream
            return false;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            finish();//KEYCODE_DPAD_DOWN will exit the daydream
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Pager adapter whose pages each show one picture in a PhotoView loaded with Glide; the view
     * cache and item list it resets are inherited from SlideshowPagerAdapter.
     */
    public class PhotoPagerAdapter extends SlideshowPagerAdapter<PictureFacer> {

        public PhotoPagerAdapter(Context context, ArrayList<PictureFacer> itemList){
            super(context, itemList);
        }

        @Override
        public void setItemList(List<PictureFacer> itemList) {
            // A new cache is made before the item list is replaced, so views built for the old
            // list's positions are not reused for the new one.
            viewCache = new SparseArray<View>();
            this.itemList = itemList;
            notifyDataSetChanged();
        }

        @Override
        protected View inflateView(int position, ViewGroup container, int index) {
            // The false flag inflates the page without attaching it, leaving the adding to the
            // container to the caller.
            return LayoutInflater.from(context).inflate(R.layout.photoview, container, false);
        }

        @Override
        protected void bindView(View view, int position, int index) {
            // The outer photoView field is overwritten on every bind, so it always refers to the
            // most recently bound page.
            photoView = view.findViewById(R.id.photo_view);

            RequestOptions options;

            // With fit-screen on, center-crop fills the whole view and cuts off edges; otherwise
            // Glide scales the image to the view without cropping.
            if (fitScreen) {
                options = new RequestOptions()
                        .dontAnimate()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
            } else {
                options = new RequestOptions()
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
            }

            // The picture comes from the outer allpictures field at this position;
            // DiskCacheStrategy.ALL caches both the source and the resized result for reuse on
            // later passes.
            Glide.with(context)
                    .load(allpictures.get(position).getPicturePath())
                    .apply(options)
                    .into(photoView);
            // The tag records the position each page view was bound for.
            photoView.setTag(position);
        }
    }

    /**
     * Returns a random whole number from min to max inclusive: for (0, 3), nextInt(4) gives 0 to
     * 3, plus 0. It throws when min is not below max, and setAnimation calls it only with at least
     * two entries.
     */
    private static int getRandomNumberInRange(int min, int max) {
        if (min >= max) {
            throw new IllegalArgumentException("max must be greater than min");
        }
        Random r = new Random();
        return r.nextInt((max - min) + 1) + min;
    }
    int animationSlideshowNumber;
    List<String> animationSlideshowList;

    /**
     * Picks the page transition for the next cycle: the only stored entry, the zoom-out slide when
     * the set is empty, or a random entry otherwise.
     */
    public void setAnimation() {
        String animSlideshow = "";
        if (animationSlideshowNumber == 1) {
            animSlideshow = animationSlideshowList.get(0);
        } else {
            if (animationSlideshowNumber == 0) {
                animSlideshow = "ZoomOutSlideTransformer";
            } else {
                int animRandomNumber = getRandomNumberInRange(0, animationSlideshowNumber - 1);
                animSlideshow = animationSlideshowList.get(animRandomNumber);
            }
        }

            // Each name maps to its transformer class; passing true draws pages in reverse order.
            switch (animSlideshow) {
                case "BackgroundToForegroundTransformer":
                    photoPager.setPageTransformer(true, new BackgroundToForegroundTransformer());
                    break;

                case "AccordionTransformer":
                    photoPager.setPageTransformer(true, new AccordionTransformer());
                    break;
                case "CubeInTransformer":
                    photoPager.setPageTransformer(true, new CubeInTransformer());
                    break;

                case "CubeOutTransformer":
                    photoPager.setPageTransformer(true, new CubeOutTransformer());
                    break;
                case "DefaultTransformer":
                    photoPager.setPageTransformer(true, new DefaultTransformer());
                    break;
                case "DepthPageTransformer":
                    photoPager.setPageTransformer(true, new DepthPageTransformer());
                    break;
                case "DrawerTransformer":
                    photoPager.setPageTransformer(true, new DrawerTransformer());
                    break;
                case "FlipHorizontalTransformer":
                    photoPager.setPageTransformer(true, new FlipHorizontalTransformer());
                    break;
                case "FlipVerticalTransformer":
                    photoPager.setPageTransformer(true, new FlipVerticalTransformer());
                    break;
                case "ForegroundToBackgroundTransformer":
                    photoPager.setPageTransformer(true, new ForegroundToBackgroundTransformer());
                    break;


                case "RotateDownTransformer":
                    photoPager.setPageTransformer(true, new RotateDownTransformer());
                    break;


                case "RotateUpTransformer":
                    photoPager.setPageTransformer(true, new RotateUpTransformer());
                    break;


                case "ScaleInOutTransformer":
                    photoPager.setPageTransformer(true, new ScaleInOutTransformer());
                    break;


                case "SimpleFadeTransformer":
                    photoPager.setPageTransformer(true, new SimpleFadeTransformer());
                    break;


                case "StackTransformer":
                    photoPager.setPageTransformer(true, new StackTransformer());
                    break;


                case "TabletTransformer":
                    photoPager.setPageTransformer(true, new TabletTransformer());
                    break;


                case "ZoomInTransformer":
                    photoPager.setPageTransformer(true, new ZoomInTransformer());
                    break;


                case "ZoomOutSlideTransformer":
                    photoPager.setPageTransformer(true, new ZoomOutSlideTransformer());
                    break;


                case "ZoomOutTransformer":
                    photoPager.setPageTransformer(true, new ZoomOutTransformer());
                    break;


                // Any name not listed above falls back to the zoom-out slide transition.
                default:
                    photoPager.setPageTransformer(true, new ZoomOutSlideTransformer());
                    break;
            }
    }
}
