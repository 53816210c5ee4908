/*
 * Shows a full-screen pager of photos and videos that is driven by a TV remote. The pagerMode
 * extra picks where the list comes from: a folder, favorites, built-in samples, a random pick,
 * stored recent or random paths, or a JSON list passed in the intent. Every list is padded with
 * one leading and one trailing placeholder, so real items sit at indices 1 to count-2. Index 0
 * holds the picture shown just before the list starts, which lets a slideshow loop by jumping
 * silently to 0. Key handling and the button listener share the current index, mime type, zoom
 * state and panel visibility through fields, and the nested adapter tags each page's views so key
 * handling can find them. Favorite changes are saved at once and also returned to the caller as
 * index lists when BACK leaves the screen.
 */
package com.alremex.tvphoto.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityOptionsCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.alremex.tvphoto.R;
import com.alremex.tvphoto.helper.BackgroundHelper;
import androidx.exifinterface.media.ExifInterface;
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
import com.alremex.tvphoto.video.Util;
import com.alremex.tvphoto.viewpager.SlideshowPagerAdapter;
import com.alremex.tvphoto.viewpager.SlideshowViewPager;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import uk.co.senab.photoview.PhotoView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/**
 * Most state lives in package-private fields written from onCreate, the page listener, key
 * handling and the adapter's bindView, so the order in which those run decides which page the
 * photoView and zoomView fields point at.
 */
public class PhotoPagerActivity extends Activity {
    /**
     * Set as the pager's transition name in onCreate, so the shared-element enter transition
     * animates the pager under this name.
     */
    public static final String SHARED_ELEMENT_NAME = "photo";

    /**
     * Index 0 and the last index are placeholders, not real media; every builder below adds them,
     * and the navigation guards against 1 and count-2 rely on that layout.
     */
    ArrayList<PictureFacer> allpictures;
    GetMedia getMedia;
    PagerAdapter adapter;
    private BackgroundHelper bgHelper;

    String folderName, folderPath;
    String photoSet = "", albumUrl = "", albumName = "", mimeType;
    /**
     * currentItem is the pager index of the page on screen and starts at the first real item, 1.
     * count is the padded list size, so a folder of 5 photos gives count 7 and real pages 1 to 5.
     * picId is the requested photo index plus one for the leading placeholder.
     */
    int picId, albumId, pagerInterval = 3000, currentItem = 1, count = 0, sampleId;
    /**
     * Factors passed to setScrollDurationFactor; 6 is the value restored whenever the slideshow
     * pauses, and slideScrollDuration is six times the stored preference.
     */
    double scrollDuration = 6, slideScrollDuration = 6;
    /**
     * This default survives only when the activity starts with no extras at all; with extras but
     * no pagerMode, onCreate switches to albumNormal.
     */
    String pagerMode = "generalSlideshow";
    Boolean autoScroll = false;

    Boolean photoBG = true, isFavorite = false, showSamples = false, showFavorites = false;
    /**
     * Both are static, so each new instance of this activity replaces the objects built by an
     * earlier one when its onCreate runs.
     */
    private static SharedPrefs prefs;
    private static SharedPrefs favs;
    /**
     * One listener serves all eight control-bar buttons and tells them apart by identity against
     * the view fields, so those fields must be bound in onCreate before any click arrives.
     */
    private final View.OnClickListener photoControlListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == playPause) {
                initPlayPause();
            } else if (v == goPrevious && currentItem != 1) {
                setAnimation("normal");
                photoPager.setCurrentItem((currentItem - 1), true);
            } else if (v == goNext && currentItem != count - 2) {
                setAnimation("normal");
                photoPager.setCurrentItem((currentItem + 1), true);
            } else if (v == favoritePhoto) {
                if (!isFavorite) {
                    // The explanatory dialog is tied to the first add; the flag is written right
                    // after show, so later adds skip it.
                    if (!prefs.getBoolean("first_favorite", false)) {
                        AlertDialog dialog = new AlertDialog.Builder(PhotoPagerActivity.this).create();
                        dialog.setTitle(R.string.favorites);
                        dialog.setMessage(getString(R.string.first_favorite));
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        prefs.putBoolean("first_favorite", true);
                    }
                    // The path list is persisted at once through GetMedia, while addFav records
                    // the pager index so the caller can update its own view from the result
                    // intent.
                    favorites.add(allpictures.get(currentItem).getPicturePath());
                    getMedia.saveFavoritesList(favorites);
                    addFav.add(currentItem);
                    // indexOf is needed because passing the int itself to remove would remove by
                    // position, not by value. Dropping the index from the opposite list keeps the
                    // two lists a net change: adding and then removing the same page leaves it
                    // only in removeFav.
                    if (removeFav.contains(currentItem)) {
                        int removeIndex = removeFav.indexOf(currentItem);
                        removeFav.remove(removeIndex);
                    }
                    favoritePhoto.setImageResource(R.drawable.ic_control_favorited);
                    isFavorite = true;
                    Toasty.normal(getApplicationContext(), R.string.added_to_favorites, AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_favorite_on)).show();
                } else {
                    favorites.remove(allpictures.get(currentItem).getPicturePath());
                    getMedia.saveFavoritesList(favorites);
                    // Mirror of the add branch; the toast reuses the favorite-on icon.
                    removeFav.add(currentItem);
                    if (addFav.contains(currentItem)) {
                        int addIndex = addFav.indexOf(currentItem);
                        addFav.remove(addIndex);
                    }
                    favoritePhoto.setImageResource(R.drawable.ic_control_favorite);
                    isFavorite = false;
                    Toasty.normal(getApplicationContext(), R.string.removed_from_favorites, AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_favorite_on)).show();
                }
            } else if (v == toggleShuffle) {
                // Switching the order restarts this activity in the other mode, since the list and
                // its padding are built only in onCreate. Shuffle goes to albumNormal; albumNormal
                // or albumSlideshow go to albumSlideshowShuffle.
                Intent photoActivity = new Intent(PhotoPagerActivity.this, PhotoPagerActivity.class);
                if (pagerMode.equals("albumSlideshowShuffle")) {
                    Toasty.normal(getApplicationContext(), R.string.ordered_list, AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_ordered)).show();
                    photoActivity.putExtra("pagerMode", "albumNormal");
                }
                // Both ifs test the field pagerMode, which is unchanged at this point, so at most
                // one of them sets the extra.
                if (pagerMode.equals("albumNormal") || pagerMode.equals("albumSlideshow")) {
                    Toasty.normal(getApplicationContext(), R.string.slideshow_shuffle, AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_control_shuffle)).show();
                    photoActivity.putExtra("pagerMode", "albumSlideshowShuffle");
                }
                // No photoId is passed, so the restarted screen opens on pager index 1; onCreate
                // takes the folder from MainActivity's static fields rather than from these
                // extras.
                photoActivity.putExtra("albumId", albumId);
                photoActivity.putExtra("folderName", folderName);
                photoActivity.putExtra("folderPath", folderPath);
                if(showFavorites)
                    photoActivity.putExtra("showFavs", true);
                if(showSamples)
                    photoActivity.putExtra("showSamples", true);
                finish();
                startActivity(photoActivity);
            } else if (v == showPhotoTitle) {
                // The text-overlay preference is flipped and saved without animating the overlay;
                // the new value takes effect the next time the control bar is shown or hidden.
                if (textFieldsSetting) {
                    textFieldsSetting = false;
                    prefs.putBoolean("settings_text_fields", false);
                    showPhotoTitle.setImageResource(R.drawable.ic_control_title_on);
                    Toasty.normal(getApplicationContext(), R.string.info_dislplay_off, AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_control_title_off)).show();
                } else {
                    textFieldsSetting = true;
                    prefs.putBoolean("settings_text_fields", true);
                    showPhotoTitle.setImageResource(R.drawable.ic_control_title_off);
                    Toasty.normal(getApplicationContext(), R.string.info_dislplay_on, AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_control_title_on)).show();
                }
            } else if (v == openAlbum) {
                Toasty.normal(getApplicationContext(), R.string.open_album, AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_control_album)).show();
                // albumUrl and albumName come from the last page selected, and a trailing slash is
                // added to the folder path. NEW_TASK together with CLEAR_TASK replaces the current
                // task, so this pager is not returned to.
                Intent openIntent = new Intent(getApplicationContext(), MainActivity.class);
                openIntent.putExtra("albumId", 0);
                openIntent.putExtra("folderName", albumName);
                openIntent.putExtra("folderPath", albumUrl + "/");
                openIntent.putExtra("openAlbum", true);
                openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(openIntent);
            } else if (v == showInfo && !showSamples) {
                if (exifFields.getVisibility() == View.VISIBLE) {
                    hideExif();
                } else {
                    showExif();
                }
            } else if (v == showInfo && showSamples) {
                Toasty.normal(getApplicationContext(), R.string.not_available, Toast.LENGTH_SHORT).show();
            }
        }

    };
    LinearLayout photoText, photoControl;
    FrameLayout exifFields, playVideo;
    LinearLayout zoomLayout;
    ImageButton playPause, goPrevious, goNext, favoritePhoto, toggleShuffle, showPhotoTitle, openAlbum, showInfo;
    TextView photoTitle, photoTitleText, photoLocation, photoLocationText, photoCount, photoCountText;
    /**
     * Pager indices whose favorite state changed in this session, returned to the caller on BACK;
     * each toggle also drops the index from the opposite list.
     */
    ArrayList<Integer> addFav, removeFav;
    ArrayList<String> favorites;
    /**
     * Controls whether the title and location overlay shows while the control bar is hidden; read
     * from settings_text_fields in onCreate and flipped by the title button.
     */
    Boolean textFieldsSetting;

    PhotoView photoView;
    /**
     * Sizes of the two transformer-name lists; setAnimation uses them to choose a fixed, default
     * or random transformer.
     */
    int animationNumber;
    List<String> animationList;
    int animationSlideshowNumber;
    List<String> animationSlideshowList;
    private static final String PREF_ENABLE_ALBUM_PATH = "settings_switch_album_path";
    Boolean enableAlbumPath = false;
    private static final String PREF_ALBUM_PATH = "settings_album_path";
    String albumPath = Environment.getExternalStorageDirectory().toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Remove notification bar
        View decorView = getWindow().getDecorView();
        // Immersive flags hide both system bars and lay the content out beneath them, so the photo
        // fills the screen.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);

        final Bundle b = getIntent().getExtras();

        setContentView(R.layout.activity_photo_pager);
        // The shared-element enter transition is held until the first photo finishes or fails
        // loading; the adapter's Glide listener then calls startPostponedEnterTransition.
        postponeEnterTransition(); //animation

        getMedia = new GetMedia(this);

        // Settings and favorites live in separate preference files named after the package, with
        // the suffixes _preferences and _favorites.
        prefs = new SharedPrefs(this, getPackageName() + "_preferences");
        favs = new SharedPrefs(this, getPackageName() + "_favorites");

        enableAlbumPath = prefs.getBoolean(PREF_ENABLE_ALBUM_PATH, false);
        albumPath = prefs.getString(PREF_ALBUM_PATH, Environment.getExternalStorageDirectory().toString());

        // A null result is replaced by an empty list so the add, remove and contains calls below
        // can run on it.
        favorites = getMedia.getFavoritesList();
        if (favorites == null) {
            favorites = new ArrayList<>();
        }

        photoBG = prefs.getBoolean("settings_photo_background", false);

        if (b != null) {
            // Missing boolean and int extras read as false and 0, so a bundle without them selects
            // a plain folder list opened at index 1.
            showFavorites = b.getBoolean("showFavs");
            showSamples = b.getBoolean("showSamples");
            sampleId = b.getInt("sampleId");
            pagerMode = b.getString("pagerMode");
            // The caller's index counts real items from 0; adding 1 skips the leading placeholder,
            // so photoId 0 opens pager index 1.
            picId = b.getInt("photoId") + 1;
            albumId = b.getInt("albumId");
            photoSet = b.getString("photoSet");
            locked = b.getBoolean("locked", false);
        }
        // Covers a bundle that lacks a pagerMode extra, where getString returns null.
        if (pagerMode == null) {
            pagerMode = "albumNormal";
        }
        addFav = new ArrayList<>();
        removeFav = new ArrayList<>();

        allpictures = new ArrayList<>();

        // The folder comes from MainActivity's static fields; getFavorites later overwrites
        // folderName with the favorites label.
        folderName = MainActivity.folderName;
        folderPath = MainActivity.folderPath;
        // allpictures was just assigned an empty list, so this block always runs. A pagerMode not
        // named in the switch leaves the list empty, and count becomes 0.
        if (allpictures.isEmpty()) {
            switch (pagerMode) {
                case "albumNormal":
                case "albumSlideshow":
                case "albumSlideshowShuffle":
                    if (showFavorites) {
                        allpictures = getFavorites();
                    } else if (showSamples) {
                        allpictures = getSamples();
                    } else {
                        allpictures = getAllImagesByFolder(folderPath);
                    }
                    break;
                case "generalSlideshow":
                    allpictures = getRandomPictures();
                    break;
                case "recentIntent":
                    allpictures = getIntentPictures("recent");
                    break;
                case "randomIntent":
                    allpictures = getIntentPictures("random");
                    break;
                case "externalIntent":
                    allpictures = getExternalIntentPictures();
                    break;
            }
        }

        // The preference is multiplied by 6, so 2 gives a factor of 12; a stored 0 falls back to 6
        // so the factor is never 0.
        slideScrollDuration = 6 * prefs.getInt("slideshow_scroll_duration", 1);
        if (slideScrollDuration == 0) {
            slideScrollDuration = 6;
        }
        // Stored in seconds with a default of 5 and turned into milliseconds here. A 0 becomes 1,
        // so a value of 3 gives 3000 ms and 0 gives 1000 ms.
        pagerInterval = prefs.getInt("slideshow_interval", 5);
        if (pagerInterval == 0) {
            pagerInterval = 1;
        }
        pagerInterval = pagerInterval * 1000;

        // albumNormal starts paused at the normal swipe speed, and the three slideshow modes start
        // scrolling at the slideshow speed. The intent modes keep the field defaults: factor 6,
        // paused.
        if (pagerMode.equals("albumNormal")) {
            scrollDuration = 6;
            autoScroll = false;
        }
        if (pagerMode.equals("albumSlideshow") || pagerMode.equals("albumSlideshowShuffle") || pagerMode.equals("generalSlideshow")) {
            scrollDuration = slideScrollDuration;
            autoScroll = true;
        }
        //TextView elements
        photoTitleText = findViewById(R.id.photo_title_text);
        photoText = findViewById(R.id.photo_text);
        photoTitle = findViewById(R.id.photo_title);
        photoLocation = findViewById(R.id.photo_location);
        photoCount = findViewById(R.id.photo_count);

        //LinearLayout photoControl
        photoControl = findViewById(R.id.photo_control);
        playPause = findViewById(R.id.ic_play);
        goPrevious = findViewById(R.id.ic_previous);
        goNext = findViewById(R.id.ic_next);
        favoritePhoto = findViewById(R.id.ic_favorite);
        toggleShuffle = findViewById(R.id.ic_shuffle);
        showPhotoTitle = findViewById(R.id.ic_title);
        openAlbum = findViewById(R.id.ic_album);
        showInfo = findViewById(R.id.ic_info);

        //Other
        exifFields = findViewById(R.id.exif_fields);
        playVideo = findViewById(R.id.play_video);
        zoomLayout = findViewById(R.id.zoom_layout);

        //Handlers
        textFieldsSetting = prefs.getBoolean("settings_text_fields", false);
        // The overlay is revealed after a one-second delay on the main looper; by then layout has
        // run, so photoText.getHeight gives the real distance for the slide.
        if (textFieldsSetting) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(
                    new Runnable() {
                        public void run() {
                            photoText.setVisibility(View.VISIBLE);
                            // The pattern used throughout this class: set the final visibility
                            // first, then play a slide from the view's own height down to 0
                            // together with a delayed fade from transparent to opaque. Fill-after
                            // holds the slide at its end position.
                            AnimationSet animSet2 = new AnimationSet(true);
                            TranslateAnimation slide2 = new TranslateAnimation(0, 0, photoText.getHeight(), 0);
                            slide2.setDuration(300);
                            slide2.setFillAfter(true);
                            animSet2.addAnimation(slide2);
                            AlphaAnimation fadein2 = new AlphaAnimation(0.0f, 1.0f);
                            fadein2.setStartOffset(100);
                            fadein2.setDuration(400);
                            animSet2.addAnimation(fadein2);
                            photoText.startAnimation(animSet2);
                        }
                    },
                    1000);
            showPhotoTitle.setImageResource(R.drawable.ic_control_title_off);
        }
        // defaultTransform is a field set up before onCreate runs; it serves only as the fallback
        // when neither transformer preference has been saved.
        defaultTransform.add("DefaultTransformer");
        Set<String> regularAnimations = prefs.getStringSet("settings_transform", defaultTransform);
        Set<String> slideshowAnimations = prefs.getStringSet("settings_slideshow_transform", defaultTransform);
        // The sets are copied into lists so setAnimation can index them; the order follows the
        // set's iteration and carries no meaning.
        animationList = new ArrayList<>(regularAnimations);
        animationSlideshowList = new ArrayList<>(slideshowAnimations);

        animationNumber = animationList.size();
        animationSlideshowNumber = animationSlideshowList.size();

        playPause.setOnClickListener(photoControlListener);
        goPrevious.setOnClickListener(photoControlListener);
        goNext.setOnClickListener(photoControlListener);
        favoritePhoto.setOnClickListener(photoControlListener);
        toggleShuffle.setOnClickListener(photoControlListener);
        showPhotoTitle.setOnClickListener(photoControlListener);
        openAlbum.setOnClickListener(photoControlListener);
        showInfo.setOnClickListener(photoControlListener);

        // In shuffle mode the shuffle button shows the ordered icon, because pressing it switches
        // back to albumNormal.
        if(pagerMode.equals("albumSlideshowShuffle")) {
            toggleShuffle.setImageResource(R.drawable.ic_ordered);
        }

        // Modes that are not built from a single album lose the shuffle button and show the
        // open-album button, which opens the folder of the page on screen.
        if(pagerMode.equals("generalSlideshow") || pagerMode.equals("recentIntent") || pagerMode.equals("randomIntent") || pagerMode.equals("externalIntent")) {
            // hide shuffle mode in general slideshow
            toggleShuffle.setVisibility(View.GONE);
            openAlbum.setVisibility(View.VISIBLE);
        }
        if(showFavorites){
            openAlbum.setVisibility(View.VISIBLE);
        }
        if(showSamples){
            toggleShuffle.setVisibility(View.GONE);
            favoritePhoto.setVisibility(View.GONE);
        }

        photoPager = findViewById(R.id.photo_pager);
        // The postponed enter transition animates the pager under this shared-element name.
        photoPager.setTransitionName(SHARED_ELEMENT_NAME); //animation
        photoPager.setSlideshowAnimations(animationSlideshowList);
        photoPager.setAutoScroll(autoScroll);
        // The adapter receives this list object; bindView, however, reads the field allpictures,
        // not the adapter's list, when it chooses the path to load.
        adapter = new PhotoPagerAdapter(this, allpictures);
        // count is taken once here from the padded size, and every boundary check in this class
        // compares against it.
        count = allpictures.size();
        photoPager.setAdapter(adapter);

        photoPager.setScrollDurationFactor(scrollDuration);
        photoPager.setPagerInterval(pagerInterval);
        // The blurred background helper exists only when photoBG is on; its one later use, in
        // onPageSelected, checks the same photoBG and isFinishing condition.
        if (photoBG && !isFinishing()) {
            bgHelper = new BackgroundHelper(this);
            bgHelper.setBackgroundBlur(true);
            bgHelper.setUpdateDelay(0);
            bgHelper.prepareBackgroundManager();
        }

        // The icon shows the action the button will take: pause while scrolling, play while
        // stopped.
        if (photoPager.getAutoScroll()) {
            playPause.setImageResource(R.drawable.ic_control_pause);
        } else {
            playPause.setImageResource(R.drawable.ic_control_play);
        }

        // Drives the slideshow loop and keeps the title, counter, background, play hint and
        // favorite icon in step with the selected page.
        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // When a scrolling slideshow reaches the last real item, shuffle and general modes
                // rebuild allpictures so the next pass has a new order. The pager is then sent
                // back to index 0, which holds the item now on screen, so the jump is not visible
                // and auto-scroll carries on to 1.
                if (position == count - 2 && photoPager.getAutoScroll()) {
                    if(pagerMode.equals("albumSlideshowShuffle")) {
                        if(showFavorites)
                            allpictures = getFavorites();
                        else if(showSamples)
                            allpictures = getSamples();
                        else
                            allpictures = getAllImagesByFolder(folderPath);
                    }
                    if(pagerMode.equals("generalSlideshow"))
                        allpictures = getRandomPictures();

                    // Clearing the transformer first keeps the jump to 0 from running a page
                    // animation; setAnimation installs a slideshow transformer right after the
                    // jump.
                    photoPager.setPageTransformer(false, null);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(
                            new Runnable() {
                                public void run() {
                                    photoPager.setCurrentItem(0,false);
                                    setAnimation("slideshow");
                                    photoPager.resumeAutoScroll();
                                }
                            },
                            0);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Reaching the last real item while scrolling calls breakAutoScroll on the custom
                // pager; the loop code in onPageScrolled then resumes scrolling after the jump to
                // 0.
                currentItem = position;
                if(position == count - 2 && photoPager.getAutoScroll()) {
                    photoPager.breakAutoScroll();
                }
                // The path is cut at its last two slashes, so /a/b/c.jpg gives albumUrl /a/b and
                // albumName b. Placeholders with an empty path skip this block and keep the
                // previous values, mimeType included.
                photoTitle.setText(allpictures.get(position).getPictureName());
                if(allpictures.get(position).getPicturePath() != null && !allpictures.get(position).getPicturePath().equals("")) {
                    String intentUrl = allpictures.get(position).getPicturePath();
                    albumUrl = intentUrl.substring(0, intentUrl.lastIndexOf('/'));
                    albumName = albumUrl.substring(albumUrl.lastIndexOf('/') + 1);
                    if(showSamples)
                        albumName = getString(R.string.sample) + " " + sampleId;

                    // mimeType is shared with key handling and getExif, which act on the page it
                    // was last computed for.
                    mimeType = getMimeType(allpictures.get(position).getPicturePath());
                    if(photoBG && !isFinishing()) {
                        bgHelper.setBackgroundUrl(allpictures.get(position).getPicturePath());
                    }
                }
                // The play-video hint slides in only while the control bar is hidden; otherwise a
                // visible hint slides out.
                if(mimeType !=null && mimeType.contains("video") && photoControl.getVisibility() == View.INVISIBLE) {
                    playVideo.setVisibility(View.VISIBLE);
                    AnimationSet animSet2 = new AnimationSet(true);
                    TranslateAnimation slide2 = new TranslateAnimation(0, 0, playVideo.getHeight(), 0);
                    slide2.setDuration(300);
                    slide2.setFillAfter(true);
                    animSet2.addAnimation(slide2);
                    AlphaAnimation fadein2 = new AlphaAnimation(0.0f, 1.0f);
                    fadein2.setStartOffset(100);
                    fadein2.setDuration(400);
                    animSet2.addAnimation(fadein2);
                    playVideo.startAnimation(animSet2);
                    // The path is captured for this page, so the click plays the video that was
                    // selected when the listener was set, while mimeType is read from the field at
                    // click time.
                    final String videoPath = allpictures.get(position).getPicturePath();
                    playVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(videoPath), mimeType);
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                // The pager index is stored in MainActivity's static field before
                                // the external player starts.
                                MainActivity.videoBackId = currentItem;
                                startActivity(intent);
                            } else {
                                Toasty.normal(getApplicationContext(), R.string.intent_error, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } else {
                    if (playVideo.getVisibility() == View.VISIBLE) {
                        playVideo.setVisibility(View.INVISIBLE);
                        AnimationSet animSet2 = new AnimationSet(true);
                        TranslateAnimation slide2 = new TranslateAnimation(0, 0, 0, playVideo.getHeight());
                        slide2.setDuration(300);
                        slide2.setFillAfter(true);
                        animSet2.addAnimation(slide2);
                        AlphaAnimation fadein2 = new AlphaAnimation(1.0f, 0.0f);
                        fadein2.setStartOffset(0);
                        fadein2.setDuration(200);
                        animSet2.addAnimation(fadein2);
                        playVideo.startAnimation(animSet2);
                    }
                }
                photoLocation.setText(albumUrl);
                // Index 0 is counted as the last item because it shows that picture: with count 7,
                // position 0 shows 5 / 5 and position 3 shows 3 / 5.
                int u = position == 0 ? count - 2 : position;
                String photoNumber = u + " / " + (count - 2);
                // In general slideshow mode the counter is hidden and the title text leaves out
                // the number.
                if (pagerMode.equals("generalSlideshow")) {
                    photoCount.setVisibility(View.INVISIBLE);
                    photoTitleText.setText(albumName + "\n" + allpictures.get(position).getPictureName());
                } else {
                    photoCount.setText(photoNumber);
                    photoTitleText.setText(photoNumber + "\n" + albumName + "\n" + allpictures.get(position).getPictureName());
                }
                    // A page change closes an open EXIF panel, because its rows describe the
                    // previous page.
                    if (exifFields.getVisibility() == View.VISIBLE) {
                        hideExif();
                    }
                    // The favorite icon and the isFavorite flag follow the new page's path; when
                    // the favorites list is empty, both keep their previous state.
                    if (favorites != null && favorites.size() != 0) {
                        if (favorites.contains(allpictures.get(position).getPicturePath())) {
                            isFavorite = true;
                            favoritePhoto.setImageResource(R.drawable.ic_control_favorited);
                        } else {
                            isFavorite = false;
                            favoritePhoto.setImageResource(R.drawable.ic_control_favorite);
                        }
                    }
                    if (favorites == null) {
                        favorites = new ArrayList<>();
                    }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // Without extras picId stays 0; it is raised to 1 so the pager does not open on the
        // leading placeholder.
        if (picId == 0){
            picId = 1;
        }
        // The pager starts at 0, so moving to picId without smooth scrolling still notifies
        // onPageSelected, which fills the title, counter and favorite state for the first page.
        photoPager.setCurrentItem(picId, false);
    }

    /**
     * Name, path and size of the last real item of the most recently built list. The next builder
     * copies them into its own index 0, so a rebuilt list begins with the picture that was left on
     * screen.
     */
    String lastRandomPictureName = "", lastRandomPicturePath = "", lastRandomPictureSize = "";
    /**
     * zoomView is looked up again on every key event. zoomInitialScale is the fitted scale that
     * BACK and the zoom-out step return to. zoomed makes the arrow keys pan instead of turning
     * pages.
     */
    SubsamplingScaleImageView zoomView;
    int zoomViewHeight, zoomViewWidth, zoomImageHeight, zoomImageWidth;
    float fullRes = 1;
    float zoomInitialScale;
    /**
     * Once set, this flag stays true for the life of the activity and suppresses every zoom
     * animation.
     */
    boolean zoomHasZeroValue = false;
    boolean zoomed = false;
    /**
     * Read from the locked extra; when true, the first photo's Glide callbacks open
     * PurchaseActivity.
     */
    boolean locked = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Page views are found by the tags bindView gives them: the Integer position on the photo
        // view, and "zoom" plus the position on the zoom view. The lookup returns null when no
        // view carries the tag.
        photoView = photoPager.findViewWithTag(currentItem);
        zoomView = photoPager.findViewWithTag("zoom" + currentItem);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if(zoomed){
                        try {
                            // While zoomed, the arrow keys move the centre by 30 in the zoom
                            // view's source coordinates and keep the scale; any exception is
                            // printed and ignored.
                            zoomView.setScaleAndCenter(zoomView.getScale(), new PointF(zoomView.getCenter().x, zoomView.getCenter().y - 30));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if (photoControl.getVisibility() == View.VISIBLE && exifFields.getVisibility() == View.INVISIBLE) {
                        showExif();
                    } else {
                        if (photoControl.getVisibility() == View.INVISIBLE) {
                            // Opening the bar hides the text overlay and the play hint so they do
                            // not overlap it.
                            if (textFieldsSetting) {
                                photoText.setVisibility(View.INVISIBLE);
                                AnimationSet animSet3 = new AnimationSet(true);
                                TranslateAnimation slide3 = new TranslateAnimation(0, 0, 0, photoText.getHeight());
                                slide3.setDuration(300);
                                slide3.setFillAfter(true);
                                animSet3.addAnimation(slide3);
                                AlphaAnimation fadein3 = new AlphaAnimation(1.0f, 0.0f);
                                fadein3.setStartOffset(0);
                                fadein3.setDuration(200);
                                animSet3.addAnimation(fadein3);
                                photoText.startAnimation(animSet3);
                            }
                            if(mimeType != null && mimeType.contains("video")) {
                                playVideo.setVisibility(View.INVISIBLE);
                                AnimationSet animSet3 = new AnimationSet(true);
                                TranslateAnimation slide3 = new TranslateAnimation(0, 0, 0, playVideo.getHeight());
                                slide3.setDuration(300);
                                slide3.setFillAfter(true);
                                animSet3.addAnimation(slide3);
                                AlphaAnimation fadein3 = new AlphaAnimation(1.0f, 0.0f);
                                fadein3.setStartOffset(0);
                                fadein3.setDuration(200);
                                animSet3.addAnimation(fadein3);
                                playVideo.startAnimation(animSet3);
                            }
                            photoControl.setVisibility(View.VISIBLE);
                            AnimationSet animSet2 = new AnimationSet(true);
                            TranslateAnimation slide2 = new TranslateAnimation(0, 0, photoControl.getHeight(), 0);
                            slide2.setDuration(300);
                            slide2.setFillAfter(true);
                            animSet2.addAnimation(slide2);
                            AlphaAnimation fadein2 = new AlphaAnimation(0.0f, 1.0f);
                            fadein2.setStartOffset(100);
                            fadein2.setDuration(400);
                            animSet2.addAnimation(fadein2);
                            photoControl.startAnimation(animSet2);
                            // Focus goes to play/pause so the D-pad moves between buttons from
                            // there.
                            playPause.requestFocus();
                        }
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if(zoomed){
                        try {
                            zoomView.setScaleAndCenter(zoomView.getScale(), new PointF(zoomView.getCenter().x, zoomView.getCenter().y + 30));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if (photoControl.getVisibility() == View.VISIBLE) {
                        if (exifFields.getVisibility() == View.VISIBLE) {
                            hideExif();
                        }
                        photoControl.setVisibility(View.INVISIBLE);
                        AnimationSet animSet3 = new AnimationSet(true);
                        TranslateAnimation slide3 = new TranslateAnimation(0, 0, 0, photoControl.getHeight());
                        slide3.setDuration(300);
                        slide3.setFillAfter(true);
                        animSet3.addAnimation(slide3);
                        AlphaAnimation fadein3 = new AlphaAnimation(1.0f, 0.0f);
                        fadein3.setStartOffset(0);
                        fadein3.setDuration(200);
                        animSet3.addAnimation(fadein3);
                        photoControl.startAnimation(animSet3);
                        if (textFieldsSetting) {
                            photoText.setVisibility(View.VISIBLE);
                            AnimationSet animSet2 = new AnimationSet(true);
                            TranslateAnimation slide2 = new TranslateAnimation(0, 0, photoText.getHeight(), 0);
                            slide2.setDuration(300);
                            slide2.setFillAfter(true);
                            animSet2.addAnimation(slide2);
                            AlphaAnimation fadein2 = new AlphaAnimation(0.0f, 1.0f);
                            fadein2.setStartOffset(100);
                            fadein2.setDuration(400);
                            animSet2.addAnimation(fadein2);
                            photoText.startAnimation(animSet2);
                            if(mimeType != null && mimeType.contains("video")) {
                                playVideo.setVisibility(View.VISIBLE);
                                AnimationSet animSet4 = new AnimationSet(true);
                                TranslateAnimation slide4 = new TranslateAnimation(0, 0, playVideo.getHeight(), 0);
                                slide4.setDuration(300);
                                slide4.setFillAfter(true);
                                animSet4.addAnimation(slide4);
                                AlphaAnimation fadein4 = new AlphaAnimation(0.0f, 1.0f);
                                fadein4.setStartOffset(100);
                                fadein4.setDuration(400);
                                animSet4.addAnimation(fadein4);
                                playVideo.startAnimation(animSet4);
                            }
                        }
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if(zoomed){
                        try {
                            zoomView.setScaleAndCenter(zoomView.getScale(), new PointF(zoomView.getCenter().x - 30, zoomView.getCenter().y));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    else {
                        // Without a bound photo view for the current page, the key is consumed and
                        // nothing else happens.
                        if (photoView == null) {
                            return true;
                        } else {
                            // Leaving a page resets its zoom view: the photo view is shown again
                            // and the zoom view is hidden and recycled, so the next ENTER on that
                            // page loads the image afresh.
                            photoView.setVisibility(View.VISIBLE);
                            zoomView.setVisibility(View.INVISIBLE);
                            if (zoomView != null) {
                                zoomView.recycle();
                            }
                        }
                        // With the bar hidden, LEFT moves back one page with a freshly chosen
                        // normal transformer, unless the pager is on index 1; the key is consumed
                        // either way.
                        if (photoControl.getVisibility() == View.INVISIBLE) {
                            if (currentItem != 1) {
                                setAnimation("normal");
                                photoPager.setCurrentItem((currentItem - 1), true);
                            }
                            return true;
                        }
                    }
                    // With the bar visible, false is returned without passing the key to the
                    // views, so no page turn happens here.
                    return false;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if(zoomed){
                        try {
                            zoomView.setScaleAndCenter(zoomView.getScale(), new PointF(zoomView.getCenter().x + 30, zoomView.getCenter().y));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    else {
                        if (photoView == null) {
                            return true;
                        } else {
                            photoView.setVisibility(View.VISIBLE);
                            zoomView.setVisibility(View.INVISIBLE);
                            if (zoomView != null) {
                                zoomView.recycle();
                            }
                        }
                        if (photoControl.getVisibility() == View.INVISIBLE) {
                            // Mirror of LEFT, stopping at count-2, the last real item.
                            if (currentItem != count - 2) {
                                setAnimation("normal");
                                photoPager.setCurrentItem((currentItem + 1), true);
                            }
                            return true;
                        }
                    }
                    return false;
                // With the bar hidden and the slideshow paused, ENTER or centre acts on the page.
                // A GIF is left alone, a video opens in an external player, and any other image
                // enters or steps the zoom. During a slideshow the key pauses it instead.
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (photoControl.getVisibility() == View.INVISIBLE) {
                        if (!photoPager.getAutoScroll()) {
                            if (mimeType != null && mimeType.equals("image/gif")) {
                                return true;
                            }
                            if (mimeType !=null && mimeType.contains("video")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse(allpictures.get(currentItem).getPicturePath()), mimeType);
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    MainActivity.videoBackId = currentItem;
                                    startActivity(intent);
                                } else {
                                    Toasty.normal(this, R.string.intent_error, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                imagescale();
                                return true;
                            }
                        } else {
                            // Pausing restores the normal swipe factor 6 and the play icon.
                            photoPager.setScrollDurationFactor(6);
                            playPause.setImageResource(R.drawable.ic_control_play);
                            photoPager.pauseAutoScrollToast();
                        }
                        return true;
                    } else {
                        // With the bar visible, the key goes to the default dispatch so the
                        // focused button receives the click.
                        return super.dispatchKeyEvent(event);
                    }
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    initPlayPause();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    if (!photoPager.getAutoScroll()) {
                        photoPager.setScrollDurationFactor(slideScrollDuration);
                        playPause.setImageResource(R.drawable.ic_control_pause);
                        // Resuming on the last real item first jumps to the mirror at index 0, so
                        // the next automatic step lands on 1. The transformer is cleared for the
                        // jump and then set to ForegroundToBackgroundTransformer.
                        if(currentItem==count-2) {
                            photoPager.setPageTransformer(false, null);
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            photoPager.setCurrentItem(0,false);
                                            photoPager.setPageTransformer(true, new ForegroundToBackgroundTransformer());
                                        }
                                    },
                                    0);
                        }
                        photoPager.resumeAutoScrollToast();
                    }
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    if (photoPager.getAutoScroll()) {
                        photoPager.setScrollDurationFactor(6);
                        playPause.setImageResource(R.drawable.ic_control_play);
                        photoPager.pauseAutoScrollToast();
                    }
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    // BACK unwinds one layer per press: zoom first, then the EXIF panel, then the
                    // control bar, and only after that does it leave the screen.
                    if(zoomed){
                        try {
                            // Animates back to the scale recorded when the image first loaded,
                            // keeping the current centre.
                            zoomView.animateScaleAndCenter(zoomInitialScale, new PointF(zoomView.getCenter().x, zoomView.getCenter().y))
                                    .withEasing(SubsamplingScaleImageView.EASE_OUT_QUAD)
                                .start();
                            zoomed = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if (photoControl.getVisibility() == View.VISIBLE) {
                        if (exifFields.getVisibility() == View.VISIBLE) {
                            hideExif();
                        } else {
                            photoControl.setVisibility(View.INVISIBLE);
                            AnimationSet animSet3 = new AnimationSet(true);
                            TranslateAnimation slide3 = new TranslateAnimation(0, 0, 0, photoControl.getHeight());
                            slide3.setDuration(300);
                            slide3.setFillAfter(true);
                            animSet3.addAnimation(slide3);
                            AlphaAnimation fadein3 = new AlphaAnimation(1.0f, 0.0f);
                            fadein3.setStartOffset(0);
                            fadein3.setDuration(200);
                            animSet3.addAnimation(fadein3);
                            photoControl.startAnimation(animSet3);
                            if (textFieldsSetting) {
                                photoText.setVisibility(View.VISIBLE);
                                AnimationSet animSet2 = new AnimationSet(true);
                                TranslateAnimation slide2 = new TranslateAnimation(0, 0, photoText.getHeight(), 0);
                                slide2.setDuration(300);
                                slide2.setFillAfter(true);
                                animSet2.addAnimation(slide2);
                                AlphaAnimation fadein2 = new AlphaAnimation(0.0f, 1.0f);
                                fadein2.setStartOffset(100);
                                fadein2.setDuration(400);
                                animSet2.addAnimation(fadein2);
                                photoText.startAnimation(animSet2);
                            }
                        }
                    } else {
                        // The result reuses the launching intent. It carries the pager index of
                        // the page on screen, which includes the +1 placeholder offset, plus the
                        // add and remove index lists.
                        Intent resultIntent = this.getIntent();
                        resultIntent.putExtra("photoId", currentItem);
                        resultIntent.putExtra("addFav", addFav);
                        resultIntent.putExtra("removeFav", removeFav);
                        this.setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                    return true;
                default:
                    return super.dispatchKeyEvent(event);
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * After 100 ms on the main looper, opens PurchaseActivity with a scene transition and the
     * unlock extras; called from the first photo's load callbacks when locked is set.
     */
    private void startLocked() {
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            public void run() {
                Intent activity = new Intent(getApplicationContext(), PurchaseActivity.class);
                activity.putExtra("version", "unlock_functions");
                activity.putExtra("restart", true);
                Bundle bndlanimation =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(PhotoPagerActivity.this)
                                .toBundle();
                startActivity(activity, bndlanimation);
            }
        }, 100);
    }

    /**
     * Builds a random list from GetMedia and pads it, with index 0 showing the previous list's
     * last item.
     */
    public ArrayList<PictureFacer> getRandomPictures() {
        ArrayList<PictureFacer> pictureList = getMedia.getRandomPictures();
        // One PictureFacer object fills both ends, so writing the previous values into index 0
        // also writes them into the trailing slot.
        PictureFacer lastImage = new PictureFacer();
        pictureList.add(0, lastImage);
        pictureList.add(lastImage);

        pictureList.get(0).setPictureName(lastRandomPictureName);
        pictureList.get(0).setPicturePath(lastRandomPicturePath);
        pictureList.get(0).setPictureSize(lastRandomPictureSize);

        // Recorded after padding, so size-2 is the last real item; when GetMedia returns nothing,
        // it is index 0 itself, holding the values just copied in.
        lastRandomPictureName = pictureList.get(pictureList.size() -2).getPictureName();
        lastRandomPicturePath = pictureList.get(pictureList.size() -2).getPicturePath();
        lastRandomPictureSize = pictureList.get(pictureList.size() -2).getPictureSize();
        return pictureList;
    }

    /**
     * Builds the padded list from the first four photos of sample set sampleId, which must hold at
     * least four entries.
     */
    public ArrayList<PictureFacer> getSamples() {
        PictureFacer photo;
        ArrayList<PictureFacer> pictureList = new ArrayList<>();
        List<Photo> photoArray = Sample.getSamplePhotos(sampleId);

        for (int z = 0; z < 4; z++) {
            photo = new PictureFacer();
            photo.setPictureName(photoArray.get(z).getTitle());
            photo.setPicturePath(photoArray.get(z).getImageUrl());

            // use the file's last modification date
            File file = new File(photoArray.get(z).getImageUrl());
            long modification = file.lastModified();
            Date date = new Date(modification);
            DateFormat simple = new DateFormat();
            String DATE_FORMAT = "yyyyMMddhhmmss";
            photo.setPictureDate(String.valueOf(simple.format(DATE_FORMAT, date)));
            pictureList.add(photo);
        }

        // Only shuffle mode randomises the order, and it does so before padding so the
        // placeholders stay at the ends.
        if(pagerMode.equals("albumSlideshowShuffle")) {
            Collections.shuffle(pictureList);
        }
        // The same placeholder object fills both ends here, as in getRandomPictures.
        PictureFacer lastImage = new PictureFacer();
        pictureList.add(0, lastImage);
        pictureList.add(lastImage);

        // Shuffle: index 0 takes the previous list's last item, then the new last item is recorded
        // for the next rebuild.
        if (pagerMode.equals("albumSlideshowShuffle")) {
            pictureList.get(0).setPictureName(lastRandomPictureName);
            pictureList.get(0).setPicturePath(lastRandomPicturePath);
            pictureList.get(0).setPictureSize(lastRandomPictureSize);
            lastRandomPictureName = pictureList.get(pictureList.size() -2).getPictureName();
            lastRandomPicturePath = pictureList.get(pictureList.size() -2).getPicturePath();
            lastRandomPictureSize = pictureList.get(pictureList.size() -2).getPictureSize();
        }

        // Ordered modes record this list's last item first and then copy it into index 0, so index
        // 0 mirrors the end of the same list.
        if (pagerMode.equals("albumSlideshow") || pagerMode.equals("albumNormal")) {
            lastRandomPictureName = pictureList.get(pictureList.size() -2).getPictureName();
            lastRandomPicturePath = pictureList.get(pictureList.size() -2).getPicturePath();
            lastRandomPictureSize = pictureList.get(pictureList.size() -2).getPictureSize();
            pictureList.get(0).setPictureName(lastRandomPictureName);
            pictureList.get(0).setPicturePath(lastRandomPicturePath);
            pictureList.get(0).setPictureSize(lastRandomPictureSize);
        }
        return pictureList;
    }

    /**
     * Turns the saved favorite paths into entries, sorts them by the settings_order_by preference,
     * shuffles them in shuffle mode, and pads the list the same way as the other builders.
     */
    public ArrayList<PictureFacer> getFavorites() {
        PictureFacer photo;
        ArrayList<PictureFacer> pictureList = new ArrayList<>();

        for(String path : favorites){
            photo = new PictureFacer();
            // Null or empty paths are skipped, and each name is the text after the last slash.
            if(path != null && !path.equals("")) {
                photo.setPictureName(path.substring(path.lastIndexOf('/')+1));
                photo.setPicturePath(path);

                // use the file's last modification date
                File file = new File(path);
                long modification = file.lastModified();
                Date date = new Date(modification);
                DateFormat simple = new DateFormat();
                String DATE_FORMAT = "yyyyMMddHHmmss";
                photo.setPictureDate(String.valueOf(simple.format(DATE_FORMAT, date)));
                // Entries whose file no longer exists are dropped here, so a favorite removed from
                // storage is left out of the list.
                if (file.exists()){
                    pictureList.add(photo);
                }
            }
        }

        // An unrecognised value leaves the entries in the order of the saved favorites list.
        String sortPref = prefs.getString("settings_order_by", "name_asc");
        if (sortPref.equals("name_asc")) {
            Comparator<PictureFacer> compareFolder = (obj1, obj2) -> obj1.getPictureName().compareTo(obj2.getPictureName());
            Collections.sort(pictureList, compareFolder);
        }
        if (sortPref.equals("name_desc")) {
            Comparator<PictureFacer> compareFolder = (obj1, obj2) -> obj2.getPictureName().compareTo(obj1.getPictureName());
            Collections.sort(pictureList, compareFolder);
        }
        // The date strings have a fixed width with the most significant field first, so string
        // comparison gives chronological order.
        if (sortPref.equals("date_asc")) {
            Comparator<PictureFacer> compareFolder = (obj1, obj2) -> obj1.getPictureDate().compareTo(obj2.getPictureDate());
            Collections.sort(pictureList, compareFolder);
        }
        if (sortPref.equals("date_desc")) {
            Comparator<PictureFacer> compareFolder = (obj1, obj2) -> obj2.getPictureDate().compareTo(obj1.getPictureDate());
            Collections.sort(pictureList, compareFolder);
        }
        // In shuffle mode the shuffle replaces whatever order the sort produced.
        if(pagerMode.equals("albumSlideshowShuffle")) {
            Collections.shuffle(pictureList);
        }

        PictureFacer lastImage = new PictureFacer();
        pictureList.add(0, lastImage);
        pictureList.add(lastImage);

        if (pagerMode.equals("albumSlideshowShuffle")) {
            pictureList.get(0).setPictureName(lastRandomPictureName);
            pictureList.get(0).setPicturePath(lastRandomPicturePath);
            pictureList.get(0).setPictureSize(lastRandomPictureSize);
            lastRandomPictureName = pictureList.get(pictureList.size() -2).getPictureName();
            lastRandomPicturePath = pictureList.get(pictureList.size() -2).getPicturePath();
            lastRandomPictureSize = pictureList.get(pictureList.size() -2).getPictureSize();
        }

        if (pagerMode.equals("albumSlideshow") || pagerMode.equals("albumNormal")) {
            lastRandomPictureName = pictureList.get(pictureList.size() -2).getPictureName();
            lastRandomPicturePath = pictureList.get(pictureList.size() -2).getPicturePath();
            lastRandomPictureSize = pictureList.get(pictureList.size() -2).getPictureSize();
            pictureList.get(0).setPictureName(lastRandomPictureName);
            pictureList.get(0).setPicturePath(lastRandomPicturePath);
            pictureList.get(0).setPictureSize(lastRandomPictureSize);
        }

        // Favorites lists report the favorites label as their folder name, replacing the value
        // taken from MainActivity.
        folderName = getString(R.string.favorites);
        return pictureList;
    }

    /**
     * Loads the folder's media from GetMedia with the "all" filter, then shuffles and pads as the
     * other builders do; here the two placeholders are separate objects.
     */
    public ArrayList<PictureFacer> getAllImagesByFolder(String path) {
        ArrayList<PictureFacer> pictureList = getMedia.getAllImagesByFolder(path, "all");

        if(pagerMode.equals("albumSlideshowShuffle")) {
            Collections.shuffle(pictureList);
        }

        pictureList.add(0, new PictureFacer());
        pictureList.add(new PictureFacer());

        // generalSlideshow is handled like shuffle here, carrying the previous last item into
        // index 0.
        if (pagerMode.equals("albumSlideshowShuffle") || pagerMode.equals("generalSlideshow")) {
            pictureList.get(0).setPictureName(lastRandomPictureName);
            pictureList.get(0).setPicturePath(lastRandomPicturePath);
            pictureList.get(0).setPictureSize(lastRandomPictureSize);
            lastRandomPictureName = pictureList.get(pictureList.size() -2).getPictureName();
            lastRandomPicturePath = pictureList.get(pictureList.size() -2).getPicturePath();
            lastRandomPictureSize = pictureList.get(pictureList.size() -2).getPictureSize();
        }

        if (pagerMode.equals("albumSlideshow") || pagerMode.equals("albumNormal")) {
            lastRandomPictureName = pictureList.get(pictureList.size() -2).getPictureName();
            lastRandomPicturePath = pictureList.get(pictureList.size() -2).getPicturePath();
            lastRandomPictureSize = pictureList.get(pictureList.size() -2).getPictureSize();
            pictureList.get(0).setPictureName(lastRandomPictureName);
            pictureList.get(0).setPicturePath(lastRandomPicturePath);
            pictureList.get(0).setPictureSize(lastRandomPictureSize);
        }
        
        return pictureList;
    }

    /**
     * Reads up to 20 stored paths from the keys mode + "_pic" + i, for example recent_pic0 to
     * recent_pic19. Missing keys are skipped, so gaps close up and the list may be shorter.
     */
    public ArrayList<PictureFacer> getIntentPictures(String mode) {
        ArrayList<PictureFacer> pictureList = new ArrayList<>();
        String recentPhoto;

        for (int i = 0; i < 20; i++) {
            recentPhoto = prefs.getString(mode + "_pic" + i, null);
            if (recentPhoto != null) {
                PictureFacer picture = new PictureFacer();
                picture.setPictureName(recentPhoto.substring(recentPhoto.lastIndexOf("/") + 1));
                picture.setPicturePath(recentPhoto);
                pictureList.add(picture);
            }
        }

        // Ordered padding, so index 0 mirrors the last real item; with no stored paths the list is
        // just the two placeholders and count is 2.
        pictureList.add(0, new PictureFacer());
        pictureList.add(new PictureFacer());
        lastRandomPictureName = pictureList.get(pictureList.size() -2).getPictureName();
        lastRandomPicturePath = pictureList.get(pictureList.size() -2).getPicturePath();
        lastRandomPictureSize = pictureList.get(pictureList.size() -2).getPictureSize();
        pictureList.get(0).setPictureName(lastRandomPictureName);
        pictureList.get(0).setPicturePath(lastRandomPicturePath);
        pictureList.get(0).setPictureSize(lastRandomPictureSize);

        return pictureList;
    }

    /**
     * Gson parses photoSet, a JSON array of path strings from the intent extras, into a list. Null
     * entries are skipped, and each name is the text after the last slash.
     */
    public ArrayList<PictureFacer> getExternalIntentPictures() {
        ArrayList<PictureFacer> pictureList = new ArrayList<>();
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>(){}.getType();
        ArrayList<String> setArray = gson.fromJson(photoSet, type);

        for (int i = 0; i < setArray.size(); i++) {
            String recentPhoto = setArray.get(i);
            if (recentPhoto != null) {
                PictureFacer picture = new PictureFacer();
                picture.setPictureName(recentPhoto.substring(recentPhoto.lastIndexOf("/") + 1));
                picture.setPicturePath(recentPhoto);
                pictureList.add(picture);
            }
        }

        // Padded like getIntentPictures, so index 0 mirrors the last path in the array.
        pictureList.add(0, new PictureFacer());
        pictureList.add(new PictureFacer());
        lastRandomPictureName = pictureList.get(pictureList.size() -2).getPictureName();
        lastRandomPicturePath = pictureList.get(pictureList.size() -2).getPicturePath();
        lastRandomPictureSize = pictureList.get(pictureList.size() -2).getPictureSize();
        pictureList.get(0).setPictureName(lastRandomPictureName);
        pictureList.get(0).setPicturePath(lastRandomPicturePath);
        pictureList.get(0).setPictureSize(lastRandomPictureSize);

        return pictureList;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Stops auto-scroll when the activity leaves the foreground; onResume does not restart it, so
     * scrolling resumes only through play.
     */
    @Override
    protected void onPause() {
        photoPager.pauseAutoScroll();
        super.onPause();
    }

    /**
     * Toggles the slideshow from the play/pause button or the media key. Pausing restores the
     * normal swipe factor 6. Resuming sets the slideshow factor and, on the last real item, first
     * jumps to the mirror at index 0 after 100 ms.
     */
    public void initPlayPause() {
        if (photoPager.getAutoScroll()) {
            playPause.setImageResource(R.drawable.ic_control_play);
            photoPager.pauseAutoScrollToast();
            photoPager.setScrollDurationFactor(6);
        } else {
            playPause.setImageResource(R.drawable.ic_control_pause);
            photoPager.setScrollDurationFactor(slideScrollDuration);
            if(currentItem==count-2) {
                photoPager.setPageTransformer(false, null);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(
                        new Runnable() {
                            public void run() {
                                photoPager.setCurrentItem(0,false);
                                photoPager.setPageTransformer(true, new ForegroundToBackgroundTransformer());
                            }
                        },
                        100);
            }

            photoPager.resumeAutoScrollToast();
        }
    }

    /**
     * Opening the panel pauses a running slideshow with a toast and fills the rows for the current
     * page before sliding the panel in; the scroll duration factor is left unchanged.
     */
    public void showExif() {
        if (photoPager.getAutoScroll()) {
            playPause.setImageResource(R.drawable.ic_control_play);
            photoPager.pauseAutoScrollToast();
        }
        getExif();
        exifFields.setVisibility(View.VISIBLE);
        AnimationSet animSet3 = new AnimationSet(true);
        TranslateAnimation slide3 = new TranslateAnimation(0, 0, exifFields.getHeight(), 0);
        slide3.setDuration(300);
        slide3.setFillAfter(true);
        animSet3.addAnimation(slide3);
        AlphaAnimation fadein3 = new AlphaAnimation(0.0f, 1.0f);
        fadein3.setStartOffset(100);
        fadein3.setDuration(200);
        animSet3.addAnimation(fadein3);
        exifFields.startAnimation(animSet3);
    }

    /**
     * Slides the panel down by its own height while fading it out; visibility is set first so the
     * panel stays hidden after the animation.
     */
    public void hideExif() {
        exifFields.setVisibility(View.INVISIBLE);
        AnimationSet animSet3 = new AnimationSet(true);
        TranslateAnimation slide3 = new TranslateAnimation(0, 0, 0, exifFields.getHeight());
        slide3.setDuration(300);
        slide3.setFillAfter(true);
        animSet3.addAnimation(slide3);
        AlphaAnimation fadein3 = new AlphaAnimation(1.0f, 0.0f);
        fadein3.setStartOffset(0);
        fadein3.setDuration(200);
        animSet3.addAnimation(fadein3);
        exifFields.startAnimation(animSet3);
    }

    /**
     * getExif looks these rows up again on every call and stores them here; the video rows and the
     * photo rows are shown as two exclusive groups.
     */
    TableRow tableDimensions, tableSize, tableDate, tableModel, tableMake, tableFlash, tableISO, tableExposureTime, tableAperture, tableFocal;
    TableRow tableCreationTime, tableFileSize, tableVideoWidth, tableVideoHeight, tableMimeType, tableVideoDuration, tableVideoRotation;
    TextView exifDimensions, exifSize, exifDate, exifModel, exifMake, exifFlash, exifISO, exifExposureTime, exifAperture, exifFocal;

    public void getExif() {
        tableDimensions = findViewById(R.id.tableDimensions);
        tableSize = findViewById(R.id.tableSize);
        tableDate = findViewById(R.id.tableDate);
        tableModel = findViewById(R.id.tableModel);
        tableMake = findViewById(R.id.tableMake);
        tableFlash = findViewById(R.id.tableFlash);
        tableISO = findViewById(R.id.tableISO);
        tableExposureTime = findViewById(R.id.tableExposureTime);
        tableAperture = findViewById(R.id.tableAperture);
        tableFocal = findViewById(R.id.tableFocal);
        tableCreationTime = findViewById(R.id.tableCreationTime);
        tableFileSize = findViewById(R.id.tableFileSize);
        tableVideoWidth = findViewById(R.id.tableVideoWidth);
        tableVideoHeight = findViewById(R.id.tableVideoHeight);
        tableMimeType = findViewById(R.id.tableMimeType);
        tableVideoDuration = findViewById(R.id.tableVideoDuration);
        tableVideoRotation = findViewById(R.id.tableVideoRotation);

        // The video branch reads container metadata through MediaMetadataRetriever from the
        // current page's path. Each row whose raw value is missing or empty is hidden; the
        // duration row stays visible.
        if (mimeType  != null && mimeType.contains("video")) {
            tableCreationTime.setVisibility(View.VISIBLE);
            tableFileSize.setVisibility(View.VISIBLE);
            tableVideoWidth.setVisibility(View.VISIBLE);
            tableVideoHeight.setVisibility(View.VISIBLE);
            tableMimeType.setVisibility(View.VISIBLE);
            tableVideoDuration.setVisibility(View.VISIBLE);
            tableVideoRotation.setVisibility(View.VISIBLE);
            tableDimensions.setVisibility(View.GONE);
            tableSize.setVisibility(View.GONE);
            tableDate.setVisibility(View.GONE);
            tableModel.setVisibility(View.GONE);
            tableMake.setVisibility(View.GONE);
            tableFlash.setVisibility(View.GONE);
            tableISO.setVisibility(View.GONE);
            tableExposureTime.setVisibility(View.GONE);
            tableAperture.setVisibility(View.GONE);
            tableFocal.setVisibility(View.GONE);

            TextView creationTime = findViewById(R.id.creationTime);
            TextView fileSize = findViewById(R.id.fileSize);
            TextView videoWidth = findViewById(R.id.videoWidth);
            TextView videoHeight = findViewById(R.id.videoHeight);
            TextView mimeTypeInfo = findViewById(R.id.mimeType);
            TextView videoDuration = findViewById(R.id.videoDuration);
            TextView videoRotation = findViewById(R.id.videoRotation);

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(String.valueOf(allpictures.get(currentItem).getPicturePath()));

            String metaCreationTime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
            String exifCreationTime = formatMediaDate(metaCreationTime);
            String metaVideoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String exifVideoWidth = metaVideoWidth + " px";
            String metaVideoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String exifVideoHeight = metaVideoHeight + " px";
            String metaMimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            String metaVideoRotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String exifVideoRotation = metaVideoRotation + "°";
            String metaVideoDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration string is parsed as a long before being formatted; a file without one
            // shows none.
            String exifVideoDuration = metaVideoDuration != null ? Util.getDurationString(Long.parseLong(metaVideoDuration), false) : "";
            // release sits in a try because the call declares IOException; the size label is then
            // computed from the file itself.
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }

            String fileSizeString = getFileSizeLabel(new File(String.valueOf(allpictures.get(currentItem).getPicturePath())));

            // Each check tests the raw metadata, not the text with units appended, because strings
            // such as exifVideoWidth read as text ending in px even when the metadata is null.
            if (metaCreationTime != null && !metaCreationTime.equals("")) {
                creationTime.setText(exifCreationTime);
            } else {
                tableCreationTime.setVisibility(View.GONE);
            }
            if (fileSizeString != null && !fileSizeString.equals("")) {
                fileSize.setText(fileSizeString);
            } else {
                tableFileSize.setVisibility(View.GONE);
            }
            if (metaVideoWidth != null && !metaVideoWidth.equals("")) {
                videoWidth.setText(exifVideoWidth);
            } else {
                tableVideoWidth.setVisibility(View.GONE);
            }
            if (metaVideoHeight != null && !metaVideoHeight.equals("")) {
                videoHeight.setText(exifVideoHeight);
            } else {
                tableVideoHeight.setVisibility(View.GONE);
            }
            if (metaMimeType != null && !metaMimeType.equals("")) {
                mimeTypeInfo.setText(metaMimeType);
            } else {
                tableMimeType.setVisibility(View.GONE);
            }
            if (metaVideoRotation != null && !metaVideoRotation.equals("")) {
                videoRotation.setText(exifVideoRotation);
            } else {
                tableVideoRotation.setVisibility(View.GONE);
            }
                videoDuration.setText(exifVideoDuration);
            } else {
            // The photo branch shows the ten camera rows and hides the video rows, then fills or
            // hides each camera row from the EXIF tags.
            tableDimensions.setVisibility(View.VISIBLE);
            tableSize.setVisibility(View.VISIBLE);
            tableDate.setVisibility(View.VISIBLE);
            tableModel.setVisibility(View.VISIBLE);
            tableMake.setVisibility(View.VISIBLE);
            tableFlash.setVisibility(View.VISIBLE);
            tableISO.setVisibility(View.VISIBLE);
            tableExposureTime.setVisibility(View.VISIBLE);
            tableAperture.setVisibility(View.VISIBLE);
            tableFocal.setVisibility(View.VISIBLE);
            tableCreationTime.setVisibility(View.GONE);
            tableFileSize.setVisibility(View.GONE);
            tableVideoWidth.setVisibility(View.GONE);
            tableVideoHeight.setVisibility(View.GONE);
            tableMimeType.setVisibility(View.GONE);
            tableVideoDuration.setVisibility(View.GONE);
            tableVideoRotation.setVisibility(View.GONE);
            exifDimensions = findViewById(R.id.exifDimensions);
            exifSize = findViewById(R.id.exifSize);
            exifDate = findViewById(R.id.exifDate);
            exifModel = findViewById(R.id.exifModel);
            exifMake = findViewById(R.id.exifMake);
            exifFlash = findViewById(R.id.exifFlash);
            exifISO = findViewById(R.id.exifISO);
            exifExposureTime = findViewById(R.id.exifExposureTime);
            exifAperture = findViewById(R.id.exifAperture);
            exifFocal = findViewById(R.id.exifFocal);
            String imageWidth = "";
            String imageHeight = "";
            String flash = "";
            String model = "";
            String make = "";
            String isoSpeedRatings = "";
            String dateString = "";
            double aperture = 0;
            double exposureTime = 0;
            double focal = 0;
            ExifInterface exif = null;
            try {
                if (!allpictures.isEmpty()) {
                    exif = new ExifInterface(allpictures.get(currentItem).getPicturePath());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // getAttribute returns null for a missing tag, and the null checks below hide those
            // rows; when no ExifInterface could be made, the empty-string defaults apply instead.
            if (exif != null) {
                imageWidth = exif.getAttribute("ImageWidth");
                imageHeight = exif.getAttribute("ImageLength");
                model = exif.getAttribute("Model");
                make = exif.getAttribute("Make");
                dateString = exif.getAttribute("DateTimeOriginal");
                isoSpeedRatings = exif.getAttribute("ISOSpeedRatings");
                flash = exif.getAttribute("Flash");
                aperture = exif.getAttributeDouble("FNumber", 0);
                exposureTime = exif.getAttributeDouble("ExposureTime", 0);
                focal = exif.getAttributeDouble("FocalLength", 0);
            }
            String fileSizeString = getFileSizeLabel(new File(allpictures.get(currentItem).getPicturePath()));

            // Flash is an EXIF bit field whose lowest bit means fired. An even value, or one that
            // fails to parse and stays 0, shows not fired: 16 shows not fired and 25 shows fired.
            boolean flashVal = true;
            if (flash != null && !flash.isEmpty()){
                int val = 0;
                try {
                    val = Integer.parseInt(flash);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                flashVal = val % 2 == 0;
                if (flashVal || val == 0){
                    exifFlash.setText(R.string.not_fired);
                } else {
                    exifFlash.setText(R.string.fired);
                }
            } else {
                tableFlash.setVisibility(View.GONE);
            }

            // Width and height must both be present; they are shown as W x H px.
            if(imageWidth == null || imageHeight == null) {
                tableDimensions.setVisibility(View.GONE);
            } else {
                exifDimensions.setText(String.format("%s x %s px", imageWidth, imageHeight));
            }
            // getFileSizeLabel never returns null, so in the photo branch this row is always
            // shown.
            if(fileSizeString == null) {
                tableSize.setVisibility(View.GONE);
            } else {
                exifSize.setText(fileSizeString);
            }
            if (model == null) {
                tableModel.setVisibility(View.GONE);
            } else {
                exifModel.setText(model);
            }
            if (dateString == null) {
                tableDate.setVisibility(View.GONE);
            } else {
                try {
                    // EXIF dates use colons between the date fields. The parsed value is
                    // reformatted in the device's short date-time style, and any exception hides
                    // the row.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                    Date date = format.parse(dateString);

                    java.text.DateFormat dateFormat = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT, Locale.getDefault());
                    String dateString2;
                    if (date != null) {
                        dateString2 = dateFormat.format(date);
                    } else {
                        dateString2 = dateString;
                    }
                    exifDate.setText(dateString2);
                } catch (Exception ex){
                    System.out.println(ex);
                    tableDate.setVisibility(View.GONE);
                }
            }
            // The pattern 0.# keeps at most one decimal, so 5.0 gives "5" and 4.3 gives "4.3". A
            // missing focal length, read as 0, gives "0", which hides the row.
            DecimalFormat val = new DecimalFormat("0.#");
            String focalVal = val.format(focal);
            if (focalVal.equals("0")) {
                tableFocal.setVisibility(View.GONE);
            } else {
                exifFocal.setText(focalVal + " mm");
            }
            if (exposureTime > 0) {
                String exposureTimeVal = formatExposureTime(exposureTime);
                exifExposureTime.setText(exposureTimeVal);
            } else {
                tableExposureTime.setVisibility(View.GONE);
            }
            if (make == null) {
                tableMake.setVisibility(View.GONE);
            } else {
                exifMake.setText(make);
            }
            if (isoSpeedRatings == null) {
                tableISO.setVisibility(View.GONE);
            } else {
                exifISO.setText(isoSpeedRatings);
            }
            // The f-number is shown as the raw double, so 2.8 shows as 2.8; a missing value, read
            // as 0, hides the row.
            if (aperture > 0) {
                exifAperture.setText(String.valueOf(aperture));
            } else {
                tableAperture.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns a file's byte length, or the recursive total of a directory's contents; a file that
     * does not exist reports 0.
     */
    public static long getFileSize(File file) {
        long size = 0;
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                size += getFileSize(child);
            }
        } else {
            size += file.length();
        }
        return size;
    }

    /**
     * Integer division truncates at each step: 500,000 bytes gives 488 KB, and 3,500,000 bytes
     * gives 3417 KB and then 3 MB. Anything below 1 KB shows as 0 KB.
     */
    public static String getFileSizeLabel(File file){
        String label;
        long filesize=getFileSize(file) / 1024;
        if (filesize >= 1024){
            filesize /= 1024;
            label=filesize+" MB";
        } else {
            label=filesize+" KB";
        }
        return label;
    }

    // formats an exposure time as a fraction of a second, or as seconds plus a fraction
    public static String formatExposureTime(double time) {
        String outputtime;
        Integer hundreds;
        Integer nominator = 1;
        // Below one second, n is 1/time rounded, so 0.004 gives 1/250. Longer times show whole
        // seconds with two apostrophes, plus a rounded fraction for any remainder: 2.5 gives 2''
        // 1/2, and 1.0 gives 1''.
        if (time < 1) {
            hundreds = (int) (1 / time + 0.5);
            outputtime = String.format(Locale.getDefault(), "%d/%d", nominator, hundreds);
        } else {
            int seconds = (int) time;
            double hund = time - seconds;
            outputtime = String.format(Locale.getDefault(), "%d''", seconds);
            if (hund > 0.0001f) {
                hundreds = (int) (1 / hund + 0.5);
                outputtime += String.format(Locale.getDefault(), " %d/%d", nominator, hundreds);
            }
        }
        return outputtime;
    }

    /**
     * Handles ENTER on a still image, using the zoomView and photoView fields that
     * dispatchKeyEvent has just set for the current page. The first press loads the full image
     * into the subsampling view and zooms in once it is loaded; later presses step the zoom.
     */
    public void imagescale() {
        String imageUrl = allpictures.get(currentItem).getPicturePath();

        // A zoom view that is not loaded, for example one recycled when its page was left, gets a
        // fresh load; a null path skips loading and goes to the step branch.
        if (!zoomView.isImageLoaded() && imageUrl != null) {
            zoomView.setVisibility(View.VISIBLE);
            // The zoom is capped at scale 2, and the file's EXIF rotation is applied to the zoomed
            // image.
            zoomView.setMaxScale(2.0f);
            zoomView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
            zoomView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
                @Override
                public void onImageLoaded() {
                    super.onImageLoaded();

                    // After loading, the overlay layout fades out and is removed, and the Glide
                    // photo view is hidden so only the zoom view shows.
                    zoomLayout.animate()
                            .setDuration(200)
                            .alpha(0.0f)
                            .setStartDelay(200)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    zoomLayout.setVisibility(View.GONE);
                                }
                            });
                    photoView.setVisibility(View.INVISIBLE);
                    zoomImageWidth = zoomView.getSWidth();
                    zoomImageHeight = zoomView.getSHeight();
                    zoomViewWidth = zoomView.getWidth();
                    zoomViewHeight = zoomView.getHeight();

                    // A zero image or view dimension sets zoomHasZeroValue, which blocks the zoom
                    // animations here and in later presses.
                    if (zoomImageWidth == 0 || zoomImageHeight == 0 || zoomViewWidth == 0 || zoomViewHeight == 0) {
                        zoomHasZeroValue = true;
                    }

                    // The fitted scale after loading becomes the zoom-out target. The first step
                    // adds 0.2 when that scale is at most 1.8, so 0.5 becomes 0.7.
                    zoomInitialScale = zoomView.getScale();
                    float zoomEndScale = zoomInitialScale;
                    if(zoomEndScale <= 1.8f) {
                        zoomEndScale += 0.2f;
                        zoomed = true;
                    }
                    if (!zoomHasZeroValue) {
                        try {
                            zoomView.animateScaleAndCenter(zoomEndScale, new PointF(zoomView.getCenter().x, zoomView.getCenter().y))
                                    .withEasing(SubsamplingScaleImageView.EASE_IN_OUT_QUAD)
                                    .withInterruptible(false)
                                    .start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // zoomed ends up true only when the target differs from the fitted scale,
                        // so an image fitted above 1.8 stays unzoomed and the arrow keys keep
                        // turning pages.
                        if (zoomEndScale == zoomInitialScale){
                            zoomed = false;
                        } else {
                            zoomed = true;
                        }
                    }
                }
                @Override
                public void onImageLoadError(Exception e) {
                    super.onImageLoadError(e);
                }
            });
            // The overlay layout fades in from transparent while the image decodes.
            zoomLayout.setVisibility(View.VISIBLE);
            zoomLayout.setAlpha(0.0f);
            zoomLayout.animate()
                    .setDuration(200)
                    .alpha(1.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            zoomLayout.setVisibility(View.VISIBLE);
                        }
                    });
            zoomView.setImage(ImageSource.uri(imageUrl));
        } else {
            // Each later press adds 0.2 while the scale is at most 1.8 and otherwise returns to
            // the fitted scale: from 1.7 it goes to 1.9, and the next press drops back to
            // zoomInitialScale and clears zoomed.
            float zoomOutScale = zoomView.getScale();
            float zoomCenterScale;
            if(zoomOutScale <= 1.8f) {
                zoomCenterScale = zoomOutScale + 0.2f;
                zoomed = true;
            } else {
                zoomCenterScale = zoomInitialScale;
                zoomed = false;
            }
            if (!zoomHasZeroValue) {
                try {
                    zoomView.animateScaleAndCenter(zoomCenterScale, new PointF(zoomView.getCenter().x, zoomView.getCenter().y))
                            .withEasing(SubsamplingScaleImageView.EASE_OUT_QUAD)
                            .withInterruptible(false)
                            .start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The extension is the text after the last dot, lowercased and looked up in the platform
     * MimeTypeMap, so a path ending in .JPG is looked up as jpg. A null input, no dot, or a dot at
     * position 0 gives no extension and a null result.
     */
    public String getMimeType(String url) {
        int dotIndex = url != null ? url.lastIndexOf('.') : 0;
        String extension = dotIndex > 0 ? url.substring(dotIndex + 1) : "";
        String type = null;
        if (!extension.equals("")) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }
        return type;
    }

    /**
     * Inclusive at both ends, so (0, 2) returns 0, 1 or 2. min must be below max; setAnimation
     * calls this only for lists of two or more.
     */
    private static int getRandomNumberInRange(int min, int max) {
        if (min >= max) {
            throw new IllegalArgumentException("max must be greater than min");
        }
        Random r = new Random();
        return r.nextInt((max - min) + 1) + min;
    }

    /**
     * Tries the compact metadata layout with a T between date and time first, then a
     * space-separated year month day layout. A null or unparsable value yields an empty string,
     * which leaves an empty creation-time cell.
     */
    public static String formatMediaDate(String dateString) {
        String retString = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault());
            Date date = format.parse(dateString);
            java.text.DateFormat retFormat = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT, Locale.getDefault());
            retString = retFormat.format(date);
        } catch (Exception e){
            try {
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy MM dd", Locale.getDefault());
                Date date2 = format2.parse(dateString);
                java.text.DateFormat retFormat2 = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT, Locale.getDefault());
                retString = retFormat2.format(date2);
            } catch (Exception ex){
            }
        }
        return retString;
    }

    /**
     * "normal" is used for manual steps and "slideshow" for loop restarts, each with its own
     * preference list. One entry is used directly, none means DefaultTransformer, and several mean
     * a random pick; any other mode string keeps DefaultTransformer.
     */
    public void setAnimation(String mode) {
        String selectedTransform = "DefaultTransformer";
        if (mode.equals("normal")) {
            if(animationNumber == 1) {
                selectedTransform = animationList.get(0);
            } else if(animationNumber == 0) {
                selectedTransform = "DefaultTransformer";
            } else {
                int randomAnimation = getRandomNumberInRange(0, animationNumber-1);
                selectedTransform = animationList.get(randomAnimation);
            }
        }
        if (mode.equals("slideshow")) {
            if(animationSlideshowNumber == 1) {
                selectedTransform = animationSlideshowList.get(0);
            } else if(animationSlideshowNumber == 0) {
                selectedTransform = "DefaultTransformer";
            } else {
                int randomAnimation = getRandomNumberInRange(0, animationSlideshowNumber-1);
                selectedTransform = animationSlideshowList.get(randomAnimation);
            }
        }

        // Names not listed here fall to DefaultTransformer. The true argument makes the pager draw
        // pages from last to first.
        switch (selectedTransform) {
            case "AccordionTransformer":
                photoPager.setPageTransformer(true, new AccordionTransformer());
                break;
            case "BackgroundToForegroundTransformer":
                photoPager.setPageTransformer(true, new BackgroundToForegroundTransformer());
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
            default:
                photoPager.setPageTransformer(true, new DefaultTransformer());
                break;
        }
    }

    /**
     * Fallback transformer set; onCreate adds DefaultTransformer to it before reading the
     * preferences.
     */
    Set<String> defaultTransform = new HashSet<>();
    /**
     * Custom pager that provides auto-scroll, pause and resume with or without toasts, the scroll
     * duration factor, and the slideshow transformer list.
     */
    SlideshowViewPager photoPager;

    /**
     * Does nothing, so the back action ends the screen only through the BACK branch of
     * dispatchKeyEvent, which sets the result first.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    /**
     * Adapter over the padded list; each page is inflated from the photoview layout with a
     * Glide-loaded photo view and a subsampling zoom view.
     */
    public class PhotoPagerAdapter extends SlideshowPagerAdapter<PictureFacer> {
        public PhotoPagerAdapter(Context context, ArrayList<PictureFacer> list) {
            super(context, list);
        }

        /**
         * The superclass view cache is replaced along with the list, so views built for the old
         * list are not reused.
         */
        @Override
        public void setItemList(List<PictureFacer> itemList) {
            viewCache = new SparseArray<>();
            this.itemList = itemList;
            notifyDataSetChanged();
        }

        @Override
        protected View inflateView(int position, ViewGroup container, int viewType) {
            return LayoutInflater.from(context).inflate(R.layout.photoview, container, false);
        }

        /**
         * Besides binding the page, this assigns the activity's photoView and zoomView fields,
         * which point at the most recently bound page until dispatchKeyEvent looks them up again
         * by tag.
         */
        @Override
        protected void bindView(View view, final int position, int viewType) {
            photoView = view.findViewById(R.id.photo_view);
            zoomView = view.findViewById(R.id.zoom_view);
            // This tag must match the "zoom" + currentItem lookup in dispatchKeyEvent.
            zoomView.setTag("zoom" + String.valueOf(position));
            // No crossfade, and both the source and the transformed images are kept in Glide's
            // disk cache.
            RequestOptions options = new RequestOptions()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            // Only the page the activity opened on gets a listener, because it alone ends the
            // postponed enter transition and may start the locked flow.
            if (position == picId) {
                Glide.with(context)
                        .load(allpictures.get(position).getPicturePath())
                        .apply(options)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model,
                                                        Target<Drawable> target, boolean isFirstResource) {
                                // start the postponed transition even if loading fails
                                startPostponedEnterTransition();
                                if (locked) {
                                    startLocked();
                                }
                                // Returning false lets Glide go on to place the error or the image
                                // into the photo view as usual.
                                return false;
                            }
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,
                                                           Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                startPostponedEnterTransition();
                                if (locked) {
                                    startLocked();
                                }
                                return false;
                            }
                        })
                        .into(photoView);
            } else {
                Glide.with(context)
                        .load(allpictures.get(position).getPicturePath())
                        .apply(options)
                        .into(photoView);
            }
            // findViewWithTag(currentItem) matches this tag because autoboxed Integers are
            // compared with equals.
            photoView.setTag(position);

        }
    }
}
