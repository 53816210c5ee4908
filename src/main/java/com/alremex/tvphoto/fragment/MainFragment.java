/*
 * Builds the home screen of the photo app as a leanback vertical grid of tiles. The tiles are
 * albums read from the device's media folders, plus a favorites tile when favorited files still
 * exist, and sample or no-media tiles when no album is found. onCreate loads preferences and
 * albums, sizes the grid and fills the adapter. onViewCreated wires a four-orb title bar: menu or
 * refresh, slideshow, search and settings. A MediaStore observer flags media changes by spinning
 * the first orb, and onResume patches the favorites tile in place. State passes to MainActivity
 * through its static fields before switching to PhotoFragment.
 */
package com.alremex.tvphoto.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchOrbView;
import androidx.leanback.widget.VerticalGridPresenter;

import com.alremex.tvphoto.ChannelUpdate;
import com.alremex.tvphoto.R;
import com.alremex.tvphoto.TVPhotoApplication;
import com.alremex.tvphoto.activity.GeneralSettingsActivity;
import com.alremex.tvphoto.activity.MainActivity;
import com.alremex.tvphoto.activity.PhotoPagerActivity;
import com.alremex.tvphoto.activity.PurchaseActivity;
import com.alremex.tvphoto.activity.SearchActivity;
import com.alremex.tvphoto.activity.WelcomeActivity;
import com.alremex.tvphoto.helper.BackgroundHelper;
import com.alremex.tvphoto.helper.GetMedia;
import com.alremex.tvphoto.helper.ImageFolder;
import com.alremex.tvphoto.helper.Photo;
import com.alremex.tvphoto.helper.PictureFacer;
import com.alremex.tvphoto.helper.Sample;
import com.alremex.tvphoto.helper.SharedPrefs;
import com.alremex.tvphoto.ui.CardPresenter;
import com.alremex.tvphoto.ui.CustomTitleView;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MainFragment extends VerticalGridSupportFragment implements MainActivity.OnBackPressedListener, View.OnFocusChangeListener {

    /**
     * Within this class the value is only used as the JobScheduler job id checked, scheduled or
     * cancelled in checkFirstRun.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 9323;
    public static final String TAG = MainFragment.class.getSimpleName();
    private static final long ANIMATION_DURATION = 300;
    private static final long FADE_ANIMATION_DURATION = 200;
    private static final long START_OFFSET = 0;
    /**
     * Static and mutable: onCreate overwrites it from the tile-size preference. It sets the grid
     * column count, the selection index past which the title hides, and the index from which
     * free-version albums are locked. An unknown tile size leaves the value from any earlier
     * instance.
     */
    private static int NUM_COLUMNS = 4;
    /**
     * The four title orbs are static and reassigned in onViewCreated; the media observer, rotate
     * and the focus handlers all reach them through these fields.
     */
    static SearchOrbView searchOrbView1;
    static SearchOrbView searchOrbView2;
    static SearchOrbView searchOrbView3;
    static SearchOrbView searchOrbView4;
    /**
     * Recreated on every onCreate from the package's "_preferences" file and read by
     * checkFirstRun, setupFragment and the favorites ordering.
     */
    private static SharedPrefs prefs;
    private static SharedPrefs favs;
    private BackgroundManager mBackgroundManager;
    private Drawable mDefaultBackground;
    private DisplayMetrics mMetrics;
    private androidx.leanback.widget.ArrayObjectAdapter mAdapter;
    private CustomTitleView mTitleView;
    private AnimationSet animationSetIn1;
    private AnimationSet animationSetIn2;
    private AnimationSet animationSetIn3;
    private BackgroundHelper bgHelper;

    Boolean isTV;
    /**
     * Favorited file paths from getMedia; after setupFragment or updateFavorites it is never null,
     * only possibly empty.
     */
    ArrayList<String> favorites;
    String firstImage;
    Uri noalbumUri;
    ContentObserver mediaObserver;
    /**
     * Album list from getMedia; the position in this list is the id given to each album tile, and
     * clicks index back into it with that id.
     */
    ArrayList<ImageFolder> folds;
    String tileSize;
    /**
     * Image URL of the tile last selected, reapplied as background in onResume; null until a real
     * tile is selected.
     */
    String selectedPhoto;
    View title;
    Boolean freeVersion = false;
    boolean firstRun = true;
    int albumId = 0;
    int selectedItemPosition = 0;
    /**
     * True while any title orb has focus; doBack then finishes the activity instead of jumping the
     * grid back to its first tile.
     */
    Boolean enableBack = false;
    Boolean openAlbum = false;
    Boolean enableAlbumPath = false;
    String albumPath = Environment.getExternalStorageDirectory().toString();
    GetMedia getMedia;
    private Object mEntranceTransition;
    /**
     * Set by the first media change after a resume so the toast and orb colouring run once;
     * onResume clears it again.
     */
    Boolean alreadyExecuted = false;
    Boolean bgBlur = false;
    /**
     * True while the refresh spin runs, so repeated media notifications do not start overlapping
     * rotations.
     */
    Boolean rotateAnimation = false;
    /**
     * Set in onCreate when no album was found and no custom album path is enabled; sample tiles
     * then replace the no-media tile.
     */
    Boolean showSample=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ((MainActivity)getActivity()).setOnBackPressedListener(this);
        MainActivity.currentFragment = MainFragment.class.getSimpleName();
        TVPhotoApplication.enableUsbIntent = true;
        super.onCreate(savedInstanceState);


        // These helpers must exist before the album list and preferences below are read, since
        // setupFragment depends on both.
        getMedia = new GetMedia(getContext());
        prefs = new SharedPrefs(getContext(), getActivity().getPackageName() + "_preferences");
        favs = new SharedPrefs(getContext(), getActivity().getPackageName() + "_favorites");
        isTV = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);

        albumId = MainActivity.albumId;
        openAlbum = MainActivity.openAlbum;
        freeVersion = prefs.getBoolean("freeVersion", true);
        enableAlbumPath = prefs.getBoolean("settings_switch_album_path", false);
        albumPath = prefs.getString("settings_album_path", Environment.getExternalStorageDirectory().toString());
        tileSize = prefs.getString("settings_tile_size", "medium");
        MainActivity.tileSize = tileSize;
        // Maps the tile size to columns, for example "large" gives 3 columns; the same count later
        // drives title hiding and free-version locking.
        if (tileSize.equals("small")) { NUM_COLUMNS = 5; }
        if (tileSize.equals("medium")) { NUM_COLUMNS = 4; }
        if (tileSize.equals("large")) { NUM_COLUMNS = 3; }

        // firstImage becomes the fallback background when the no-media tile is selected, and stays
        // null when no folder exists.
        folds = getMedia.getAlbums("all");
        if (folds.size()!=0) {
            firstImage = folds.get(0).getFirstPic();
        }
        if (folds.size()==0 && !enableAlbumPath) {
            showSample=true;
        }
        // Grid setup must follow the loading above, because setupFragment reads folds, showSample,
        // freeVersion and NUM_COLUMNS.
        prepareBackgroundManager();
        setTitle(getString(R.string.app_name));
        setBadgeDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.tvphoto));
        setupFragment();
        setupEventListeners();

        bgBlur = prefs.getBoolean("settings_album_background", false);
        bgHelper = new BackgroundHelper(getActivity());
        // With blur enabled the background helper updates with a delay of 0, otherwise with 200.
        if (bgBlur) {
            bgHelper.setBackgroundBlur(true);
            bgHelper.setUpdateDelay(0);
        } else {
            bgHelper.setBackgroundBlur(false);
            bgHelper.setUpdateDelay(200);
        }
        bgHelper.prepareBackgroundManager();
        prepareEntranceTransition();
        startEntranceTransition();

        // Runs after folds is loaded so the welcome screen can be told whether any media exists.
        checkFirstRun();


        // Reopens the album identified by MainActivity.folderPath. The selection is posted 100 ms
        // later, so it is applied after onCreate has finished building the grid.
        if (openAlbum) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    // lookupAlbumId returns 0 for an unknown path, so an album that vanished
                    // selects the first album.
                    int position = lookupAlbumId(MainActivity.folderPath);
                    MainActivity.albumId = position;
                    // the favorites tile shifts all albums by one
                    if (favorites != null && favorites.size() != 0) {
                        setSelectedPosition(position + 1);
                        if (position+1 >= NUM_COLUMNS) {
                            showTitle(false);
                        }
                    } else {
                        setSelectedPosition(position);
                        if (position >= NUM_COLUMNS) {
                            showTitle(false);
                        }
                    }
                    MainActivity main = new MainActivity();
                    // Both copies of the flag are cleared so the next creation of this fragment
                    // does not reopen the album again.
                    openAlbum = false;
                    MainActivity.openAlbum = false;
                    main.switchToFragment("PhotoFragment");
                }
            }, 100);
        }

        // The observer registered here is removed in onDestroy.
        checkMedia();


    }

    /**
     * Linear scan returning the index of the first folder whose path equals filepath, or 0 when
     * there is no match or the list is empty. The result is an index in folds, not a grid
     * position, since a favorites tile shifts the grid by one.
     */
    public int lookupAlbumId(String filepath) {
        for (ImageFolder fol : folds){
            if(fol.getPath().equals(filepath)) return folds.indexOf(fol);
        }
        return 0;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Three slide-in sets start 60, 120 and 180 pixels to the left, so orbs 2, 3 and 4 cascade
        // out from orb 1. The slides last 300 ms while the shared fade lasts 200 ms.
        animationSetIn1 = new AnimationSet(true);
        TranslateAnimation translateAnimationIn = new TranslateAnimation(-60, 0, 0, 0);
        translateAnimationIn.setDuration(ANIMATION_DURATION);
        translateAnimationIn.setFillAfter(true);
        animationSetIn1.addAnimation(translateAnimationIn);
        AlphaAnimation alphaAnimationIn = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimationIn.setStartOffset(START_OFFSET);
        alphaAnimationIn.setDuration(FADE_ANIMATION_DURATION);
        animationSetIn1.addAnimation(alphaAnimationIn);

        animationSetIn2 = new AnimationSet(true);
        TranslateAnimation translateAnimationIn2 = new TranslateAnimation(-120, 0, 0, 0);
        translateAnimationIn2.setDuration(ANIMATION_DURATION);
        translateAnimationIn2.setFillAfter(true);
        animationSetIn2.addAnimation(translateAnimationIn2);
        animationSetIn2.addAnimation(alphaAnimationIn);

        animationSetIn3 = new AnimationSet(true);
        TranslateAnimation translateAnimationIn3 = new TranslateAnimation(-180, 0, 0, 0);
        translateAnimationIn3.setDuration(ANIMATION_DURATION);
        translateAnimationIn3.setFillAfter(true);
        animationSetIn3.addAnimation(translateAnimationIn3);
        animationSetIn3.addAnimation(alphaAnimationIn);

        // The orbs come from the custom_title layout inflated in onInflateTitleView. The handlers
        // below treat orb 2 being INVISIBLE as the collapsed menu.
        searchOrbView1 = (SearchOrbView) getView().findViewById(R.id.title_orb1);
        searchOrbView2 = (SearchOrbView) getView().findViewById(R.id.title_orb2);
        searchOrbView3 = (SearchOrbView) getView().findViewById(R.id.title_orb3);
        searchOrbView4 = (SearchOrbView) getView().findViewById(R.id.title_orb4);

        searchOrbView1.setVisibility(View.VISIBLE);
        searchOrbView1.setOrbIcon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_menu));
        searchOrbView2.setOrbIcon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_slideshow));
        searchOrbView3.setOrbIcon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_search));
        searchOrbView4.setOrbIcon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings));


        // The first press expands the menu and turns orb 1 into a refresh button. A press while
        // expanded finishes and restarts MainActivity with openAlbum false, which reloads the
        // albums from scratch.
        searchOrbView1.setOnOrbClickedListener(new View.OnClickListener() { public void onClick(View v) {
            if (searchOrbView2.getVisibility() == View.INVISIBLE) {
                searchOrbView1.setOrbIcon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_refresh));

                searchOrbView2.setVisibility(View.VISIBLE);
                searchOrbView3.setVisibility(View.VISIBLE);
                searchOrbView4.setVisibility(View.VISIBLE);

                searchOrbView2.startAnimation(animationSetIn1);
                searchOrbView3.startAnimation(animationSetIn2);
                searchOrbView4.startAnimation(animationSetIn3);
                searchOrbView1.requestFocus();
            } else {
                getActivity().finish();
                Intent videoPlayer = new Intent(getActivity(), MainActivity.class);
                videoPlayer.putExtra("openAlbum", false);
                startActivity(videoPlayer);
            }
        }});

        // Without albums, the orb either plays a shuffled slideshow of the first sample set (when
        // samples are shown) or only shows a toast; otherwise it starts the general slideshow.
        searchOrbView2.setOnOrbClickedListener(new View.OnClickListener() { public void onClick(View v) {
            if (folds.size() == 0) {
                if (showSample) {
                    Intent intent = new Intent(getActivity(), PhotoPagerActivity.class);
                    intent.putExtra("pagerMode", "albumSlideshowShuffle");
                    intent.putExtra("albumId", albumId);
                    if (showSample) {
                        intent.putExtra("showSamples", true);
                        intent.putExtra("sampleId", 1);
                    }
                    startActivity(intent);
                } else {
                    Toasty.normal(getActivity(), R.string.no_media, Toasty.LENGTH_SHORT).show();
                }
            } else {
                Intent intent = new Intent(getActivity(), PhotoPagerActivity.class);
                intent.putExtra("pagerMode", "generalSlideshow");
                startActivity(intent);
            }
        }});
        searchOrbView3.setOnOrbClickedListener(new View.OnClickListener() { public void onClick(View v) {
            Intent search = new Intent(getActivity(), SearchActivity.class);
            startActivity(search);
        }});
        // Request code 1 is matched in onActivityResult, where a "triggerUpdate" result restarts
        // the activity.
        searchOrbView4.setOnOrbClickedListener(new View.OnClickListener() { public void onClick(View v) {
            Intent settings = new Intent(getActivity(), GeneralSettingsActivity.class);
            settings.putExtra("version", "full");
            startActivityForResult(settings, 1);
        }});

        // Focusing orb 1 expands the menu just as a click does, so D-pad navigation alone reveals
        // the other orbs; it also records focus in enableBack.
        searchOrbView1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                enableBack = b;
                if (b) {
                    if (searchOrbView2.getVisibility() == View.INVISIBLE) {
                        searchOrbView1.setOrbIcon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_refresh));

                        searchOrbView2.setVisibility(View.VISIBLE);
                        searchOrbView3.setVisibility(View.VISIBLE);
                        searchOrbView4.setVisibility(View.VISIBLE);

                        searchOrbView2.startAnimation(animationSetIn1);
                        searchOrbView3.startAnimation(animationSetIn2);
                        searchOrbView4.startAnimation(animationSetIn3);
                        searchOrbView1.requestFocus();
                    }
                }
            }
        });

        // The other orbs only need the focus flag, so they share this fragment's onFocusChange.
        searchOrbView2.setOnFocusChangeListener(this);
        searchOrbView3.setOnFocusChangeListener(this);
        searchOrbView4.setOnFocusChangeListener(this);
    }


    /**
     * Replaces the default leanback title with the layout holding the four orbs; the reference is
     * kept in title.
     */
    public View onInflateTitleView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        title = inflater.inflate(R.layout.custom_title, parent, false);
        return title;
    }

    /**
     * Registers a MediaStore observer for external images and their descendants. The Handler is
     * created on the calling thread, which is the main thread when called from onCreate. A change
     * does not rebuild the grid: it spins orb 1 and, once per resume, recolours it and shows a
     * toast, leaving the reload to the refresh orb.
     */
    public void checkMedia() {
        ContentResolver cr = getActivity().getContentResolver();
        mediaObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                Log.d("your_tag", "External Media has been changed");
                super.onChange(selfChange);
                Context context = getContext();
                // getContext() is null once the fragment is detached, so late notifications are
                // ignored.
                if(context!=null) {
                    if (!rotateAnimation) {
                        rotate(searchOrbView1);
                    }
                    if (!alreadyExecuted) {
                        alreadyExecuted = true;
                        searchOrbView1.enableOrbColorAnimation(true);
                        searchOrbView1.setOrbColor(context.getResources().getColor(R.color.search_opaque), context.getResources().getColor(R.color.search_new));
                        Toasty.normal(context, R.string.mediastore_changed, AppCompatResources.getDrawable(context, R.drawable.ic_refresh)).show();
                    }
                }
            }
        };

        cr.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
    }

    @Override public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the observer so it does not outlive the fragment.
        getActivity().getContentResolver().unregisterContentObserver(mediaObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the background of the last selected tile after returning from another screen.
        bgHelper.setBackgroundUrl(selectedPhoto);
        // restore the orb color animation after a media change
        if (alreadyExecuted) {
            searchOrbView1.enableOrbColorAnimation(true);
            searchOrbView1.setOrbColor(getContext().getResources().getColor(R.color.search_opaque), getContext().getResources().getColor(R.color.search_new));
        }
        alreadyExecuted = false;
        // MainActivity raises this flag when favorites changed elsewhere; only the favorites tile
        // is patched, not the whole grid.
        if (MainActivity.updateFavorites) {
            updateFavorites();
        }

    }


    /**
     * The first back press away from the first tile jumps to tile 0 and shows a hint. Once
     * selection has recorded position 0, or while an orb has focus, back finishes the activity.
     * For example, tile 7 selected: the first back selects 0, the second exits.
     */
    public void doBack() {
        MainActivity.albumId = 0;
        if (selectedItemPosition != 0 && !enableBack) {
            setSelectedPosition(0);
            Toasty.normal(getActivity(), R.string.backAgain, Toasty.LENGTH_SHORT, AppCompatResources.getDrawable(getActivity(), R.drawable.ic_exit)).show();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Compares the stored "version_code" with 133. On a match it only reconciles the channel job
     * with the settings. Otherwise it writes 133, and when nothing was stored (-1) it also seeds
     * slideshow defaults and opens the welcome screen. A different stored value just gets 133
     * written, with no defaults and no job check on that run.
     */
    private void checkFirstRun() {
        int oldVersionCode = prefs.getInt("version_code", -1);
        if (133 == oldVersionCode) {
            firstRun = false;
            // Applies on API 26 and later and only on leanback devices.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && isTV) {
                Boolean settings_recent = prefs.getBoolean("settings_recent", false);
                Boolean settings_random = prefs.getBoolean("settings_random", false);
                Boolean isScheduled;
                // The job is scheduled when either channel option is on and no pending job with
                // this id exists, and cancelled when both are off, so at most one such job is
                // kept.
                if ((settings_recent || settings_random)) {
                    isScheduled = isJobIdRunning(getActivity(), MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    if (!isScheduled){
                        ChannelUpdate.scheduleSyncingChannel(getActivity());
                    }
                }
                if (!settings_recent && !settings_random) {
                    stopJob(getActivity(), MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
            }

        } else {
            if (oldVersionCode == -1) {
                // First-install defaults: every listed page transformer is enabled, with interval
                // and scroll-duration values of 5 and 3 and text fields on.
                Set<String> stringSet = new HashSet<>();
                stringSet.add("AccordionTransformer");
                stringSet.add("BackgroundToForegroundTransformer");
                stringSet.add("DepthPageTransformer");
                stringSet.add("DrawerTransformer");
                stringSet.add("ForegroundToBackgroundTransformer");
                stringSet.add("RotateDownTransformer");
                stringSet.add("RotateUpTransformer");
                stringSet.add("ScaleInOutTransformer");
                stringSet.add("TabletTransformer");
                stringSet.add("ZoomInTransformer");
                stringSet.add("ZoomOutSlideTransformer");
                stringSet.add("ZoomOutTransformer");
                prefs.putStringSet("settings_slideshow_transform", stringSet);
                prefs.putInt("slideshow_interval", 5);
                prefs.putInt("slideshow_scroll_duration", 3);
                prefs.putBoolean("settings_text_fields", true);

                // The Timer fires on its own thread after 1000 ms; the Handler, created here on
                // the main thread, posts the activity start back to the main thread.
                final Handler handler = new Handler();
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            public void run() {
                                Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                                // Tells the welcome screen whether any album was found so it can
                                // adapt its content.
                                if (folds.size() == 0) {
                                    intent.putExtra( "noMedia",true );
                                } else {
                                    intent.putExtra( "noMedia",false );
                                }
                                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity() ).toBundle( );
                                startActivity( intent, bundle );
                            }
                        });
                    }
                };
                timer.schedule(task, 1000);

                // On devices without the leanback feature a one-time warning dialog is shown
                // alongside the welcome screen.
                if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                    alertDialog.setTitle(getString(R.string.attention));
                    alertDialog.setMessage(getString(R.string.no_leanback));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }

              }


            prefs.putInt("version_code", 133);
        }
    }

    /**
     * Fills the grid adapter in this order: sample or no-media tiles (only when no albums exist),
     * then the favorites tile, then one tile per album. When albums exist the favorites tile is
     * therefore first, which updateFavorites relies on by checking position 0.
     */
    public void setupFragment() {
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        gridPresenter.setNumberOfColumns(NUM_COLUMNS);
        setGridPresenter(gridPresenter);
        mAdapter = new androidx.leanback.widget.ArrayObjectAdapter(new CardPresenter());

        //Getting favorites list
        this.favorites = getMedia.getFavoritesList();
        if (favorites == null) {this.favorites = new ArrayList<>();}

        // An android.resource URI for the nomedia drawable, used as the no-media tile image and as
        // the image of a favorites tile being removed.
        noalbumUri = Uri.parse("android.resource://" + getResources( ).getResourcePackageName( R.drawable.nomedia ) + '/' + getResources( ).getResourceTypeName( R.drawable.nomedia ) + '/' + getResources( ).getResourceEntryName( R.drawable.nomedia ) );

        int count;
        try {
            // When folds is null, evaluating isEmpty() throws and the catch sets count to 0;
            // otherwise count equals folds.size().
            count = folds == null && folds.isEmpty() ? 0 : folds.size();
        } catch(Exception e) {
            e.printStackTrace();
            count = 0;
        }
        if(count == 0) {
            if (showSample) {
                List<Photo> sampleAlbums = Sample.getSampleAlbums();
                // Adds exactly four sample tiles with a count of 4, which requires getSampleAlbums
                // to return at least four entries.
                for (int j = 0; j < 4; ++j) {
                    mAdapter.add(buildPhotoInfo(sampleAlbums.get(j).getTitle(), sampleAlbums.get(j).getImageUrl(), 4, sampleAlbums.get(j).getId(),false, false));
                }
            } else {
                // The no-media tile has count 0 and id 0; the click and selection handlers
                // recognise it by its title, not by its id.
                mAdapter.add(buildPhotoInfo(getString(R.string.no_media), String.valueOf( noalbumUri ), 0, 0,false, false));
            }
        }


        //Favorites
        if (favorites!=null&&favorites.size()!=0) {
            ArrayList<PictureFacer> pictureFacerArrayList = new ArrayList<>();
            PictureFacer objAllPictures;
            // Only non-empty paths of files that still exist count. The name is the text after the
            // last '/', and the date is formatted as yyyyMMddHHmmss so plain string comparison
            // sorts chronologically. For example, "/sdcard/DCIM/a.jpg" gets the name "a.jpg".
            for(String path : favorites) {
                objAllPictures = new PictureFacer();
                if ( path != null && !path.equals("") ) {
                    objAllPictures.setPictureName(path.substring( path.lastIndexOf( '/' ) + 1));
                    objAllPictures.setPicturePath(path);
                    File f = new File(path);
                    Date lastModDate = new Date(f.lastModified());
                    DateFormat df2 = new DateFormat();
                    objAllPictures.setPictureDate(String.valueOf( df2.format("yyyyMMddHHmmss", lastModDate) ));
                    if (f.exists()) {
                        pictureFacerArrayList.add(objAllPictures);
                    }
                }
            }
            if (pictureFacerArrayList.size()!=0) {
                // Sorts by the same order setting used for albums; an unrecognised value keeps the
                // stored order. The first file after sorting becomes the cover, and id -1 marks
                // the tile as favorites.
                String display_options = prefs.getString("settings_order_by", "name_asc");
                if (display_options.equals("name_asc")) {
                    Collections.sort(pictureFacerArrayList, (lhs, rhs) -> lhs.getPictureName().compareTo(rhs.getPictureName()));
                }
                if (display_options.equals("name_desc")) {
                    Collections.sort(pictureFacerArrayList, (lhs, rhs) -> rhs.getPictureName().compareTo(lhs.getPictureName()));
                }
                if (display_options.equals("date_asc")) {
                    Collections.sort(pictureFacerArrayList, (lhs, rhs) -> lhs.getPictureDate().compareTo(rhs.getPictureDate()));
                }
                if (display_options.equals("date_desc")) {
                    Collections.sort(pictureFacerArrayList, (lhs, rhs) -> rhs.getPictureDate().compareTo(lhs.getPictureDate()));
                }
                objAllPictures = pictureFacerArrayList.get(0);
                mAdapter.add(buildPhotoInfo( getString(R.string.favorites), objAllPictures.getPicturePath(), pictureFacerArrayList.size(), -1, false, true));
            }
        }


        // An album tile's id is its index in folds. In the free version every tile from index
        // NUM_COLUMNS on is locked. For example, with 4 columns albums 0 to 3 open normally and
        // album 4 onward is locked.
        for(int i = 0; i < count; ++i) {
            ImageFolder folder = folds.get(i);
            String folderName = folder.getFolderName();
            String firstImg = folder.getFirstPic();
            int mediaCount = folder.getNumberOfPics();
            if (freeVersion && i>NUM_COLUMNS-1) {
                mAdapter.add(buildPhotoInfo(folderName, firstImg, mediaCount, i,true, false));
            } else {
                mAdapter.add(buildPhotoInfo(folderName, firstImg, mediaCount, i,false, false));
            }
        }
        // The adapter is handed to the grid on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setAdapter(mAdapter);
            }
        });
    }


    /**
     * Builds one tile model. id is the album index, -1 for favorites or a sample id; locked tiles
     * open the purchase screen when clicked.
     */
    private static Photo buildPhotoInfo(String title, String url, int count, int id, Boolean btnLock, Boolean favorite) {
        Photo photo = new Photo();
        photo.setId(id);
        photo.setTitle(title);
        photo.setCount(count);
        photo.setImageUrl(url);
        photo.setLocked(btnLock);
        photo.setFavorited(favorite);
        return photo;
    }
    /**
     * Attaches the leanback background manager to the activity window. An exception from attach is
     * printed and ignored, and the display metrics are read for the background size.
     */
    private void prepareBackgroundManager() {
        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        try {
            mBackgroundManager.attach(getActivity().getWindow());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mDefaultBackground = ContextCompat.getDrawable(getContext(), R.drawable.default_background);
        mMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(getDefaultItemSelectedListener());
    }


    /**
     * Used by orbs 2 to 4 so that back finishes the activity while any of them has focus.
     */
    public void onFocusChange(View v, boolean b) {
        enableBack = b;
    }

    /**
     * Both result paths restart the activity by finishing it and starting its own intent, so the
     * grid is rebuilt with the new settings or purchase state. Code 1 is the settings screen and
     * needs the triggerUpdate extra; code 3 is the purchase screen and needs RESULT_OK. Errors are
     * only printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if(requestCode == 1) {
                boolean msg = data != null ? data.getBooleanExtra("triggerUpdate", false) : false;
                if(msg) {
                    getActivity().finish();
                    startActivity(getActivity().getIntent());
                }
            }
            if (requestCode == 3 ) {
                if (resultCode == Activity.RESULT_OK){
                    getActivity().finish();
                    startActivity(getActivity().getIntent());
                }
            }
        } catch(Exception e) {
            System.out.println("Error " + e.getMessage());
        }
    }


    /**
     * Updates the background for the selected tile, falling back to the first album's image for
     * the no-media tile. The title is shown only while the selection is in the first row. With 4
     * columns, index 3 keeps the title and index 4 hides it.
     */
    protected OnItemViewSelectedListener getDefaultItemSelectedListener() {
        return new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                if(item instanceof Photo) {
                    Photo p = (Photo)item;
                    if(!p.getTitle().equals(getString(R.string.no_media))) {
                        selectedPhoto = p.getImageUrl();
                        bgHelper.setBackgroundUrl(selectedPhoto);
                    } else {
                        bgHelper.setBackgroundUrl(firstImage);
                    }
                }

                // The adapter index is stored for doBack, which uses 0 to decide whether back
                // should exit.
                selectedItemPosition = mAdapter.indexOf(item);
                if (selectedItemPosition >= NUM_COLUMNS) {
                    showTitle(false);
                } else {
                    showTitle(true);
                }
            }
        };
    }

    /**
     * Routes a click by tile id. The no-media tile and empty tiles only show a toast; -1 opens
     * favorites; four fixed ids open sample sets 1 to 4; any other id is an album index into
     * folds. Each route sets MainActivity's static fields before switching to PhotoFragment.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {


        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if(item instanceof Photo) {
                Photo p = (Photo)item;
                if(p.getTitle().equals(getString(R.string.no_media))) {
                    Toasty.normal(getActivity(), R.string.no_media_tip, Toasty.LENGTH_LONG).show();
                } else {
                    if(p.getCount() == 0) {
                        Toasty.normal(getActivity(), R.string.no_item, Toasty.LENGTH_LONG).show();
                    } else {
                        if(p.getId() == -1) {
                            MainActivity.showFavorites = true; //Favorites
                            MainActivity photoFr = new MainActivity( );
                            photoFr.switchToFragment("PhotoFragment");
                        } else if (p.getId() == 932388141){
                            MainActivity.showSamples = true; //Samples
                            MainActivity.sampleId = 1;
                            MainActivity photoFr = new MainActivity( );
                            photoFr.switchToFragment("PhotoFragment");
                        } else if (p.getId() == 932388142){
                            MainActivity.showSamples = true;
                            MainActivity.sampleId = 2;
                            MainActivity photoFr = new MainActivity( );
                            photoFr.switchToFragment("PhotoFragment");
                        } else if (p.getId() == 932388143){
                            MainActivity.showSamples = true;
                            MainActivity.sampleId = 3;
                            MainActivity photoFr = new MainActivity( );
                            photoFr.switchToFragment("PhotoFragment");
                        } else if (p.getId() == 932388144){
                            MainActivity.showSamples = true;
                            MainActivity.sampleId = 4;
                            MainActivity photoFr = new MainActivity( );
                            photoFr.switchToFragment("PhotoFragment");
                        }else {
                            // The album id stored for MainActivity is one more than the index in
                            // folds, unlike the plain index stored when reopening an album in
                            // onCreate.
                            int albumId = p.getId()+1;
                            Log.d(TAG, "Item: " + item.toString());
                            ImageFolder folder = folds.get(p.getId());
                            String folderName = folder.getFolderName();
                            String folderPath = folder.getPath();
                            String firstImage = folder.getFirstPic();

                            MainActivity.folderName = folderName;
                            MainActivity.folderPath = folderPath;
                            MainActivity.albumId = albumId;
                            MainActivity.firstImage = firstImage;

                            MainActivity photoFr = new MainActivity( );
                            photoFr.switchToFragment("PhotoFragment");
                        }
                    }

                    // The locked check comes after the switch above, so a locked album both
                    // switches fragment and starts the purchase screen with request code 3.
                    if(p.getLocked()) {
                        Intent versions = new Intent(getActivity(), PurchaseActivity.class);
                        versions.putExtra("version", "unlock_functions");
                        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity() ).toBundle( );
                        startActivityForResult(versions, 3, bundle);
                    }
                }
            }
        }
    }



    /**
     * Scans the scheduler's pending jobs and returns true if any has the given id. It returns
     * false when no scheduler service is available.
     */
    public static boolean isJobIdRunning(Context context, int id) {
        boolean isRunning = false;
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            for (JobInfo jobInfo: scheduler.getAllPendingJobs()) {
                if (jobInfo.getId() == id) {
                    isRunning = true;
                }
            }
        }
        return isRunning;
    }

    /**
     * Cancels the job with the given id through JobScheduler.
     */
    public static void stopJob(Context context, int id) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(id);
    }

    /**
     * Spins the view through 360 degrees, repeated 5 times for six turns of 1000 ms each, about
     * six seconds in all. The tag reads "rotate" while spinning. When the spin ends, the menu icon
     * returns only if the other orbs are still hidden; otherwise the refresh icon stays.
     */
    public void rotate(View view) {
        searchOrbView1.setTag("rotate");
        searchOrbView1.setOrbIcon(AppCompatResources.getDrawable(view.getContext(), R.drawable.ic_refresh));
        ObjectAnimator rotate = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
        rotate.setRepeatCount(5);
        rotate.setDuration(1000);
        rotate.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                rotateAnimation = true;
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                rotateAnimation = false;
                searchOrbView1.setTag("null");
                if (searchOrbView2.getVisibility()==View.INVISIBLE) {
                    searchOrbView1.setOrbIcon(AppCompatResources.getDrawable(view.getContext(), R.drawable.ic_menu));
                }
                // Listeners are dropped at the end because each call builds a fresh animator.
                rotate.removeAllListeners();
            }
            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        rotate.start( );
    }


    /**
     * Rebuilds the favorites list and patches tile 0 rather than the whole grid. With favorites
     * and a favorites tile, its count and cover change in place. With favorites but no such tile,
     * one is inserted at position 0 after 1 second. Without favorites, an existing tile is
     * blanked, then removed after 1 second. Without favorites and without a tile, nothing changes.
     */
    private void updateFavorites() {

        Context context = getContext();
        // Cleared first so this runs once per change signalled by MainActivity.
        MainActivity.updateFavorites = false;

        //Getting updated favorites list
        this.favorites = getMedia.getFavoritesList();
        if (favorites == null) {this.favorites = new ArrayList<>();}

        //Favorites
        PictureFacer objAllPictures;
        ArrayList<PictureFacer> pictureFacerArrayList = new ArrayList<>();
        if (favorites.size()!=0) {
            for (String path : favorites) {
                objAllPictures = new PictureFacer();
                if (path != null && !path.equals("")) {
                    objAllPictures.setPictureName(path.substring(path.lastIndexOf('/') + 1));
                    objAllPictures.setPicturePath(path);
                    File f = new File(path);
                    Date lastModDate = new Date(f.lastModified());
                    DateFormat df2 = new DateFormat();
                    objAllPictures.setPictureDate(String.valueOf(df2.format("yyyyMMddHHmmss", lastModDate)));
                    if (f.exists()) {
                        pictureFacerArrayList.add(objAllPictures);
                    }
                }
            }
        }
        if (pictureFacerArrayList.size()!=0) {
            String display_options = prefs.getString("settings_order_by", "name_asc");
            if (display_options.equals("name_asc")) {
                Collections.sort(pictureFacerArrayList, (lhs, rhs) -> lhs.getPictureName().compareTo(rhs.getPictureName()));
            }
            if (display_options.equals("name_desc")) {
                Collections.sort(pictureFacerArrayList, (lhs, rhs) -> rhs.getPictureName().compareTo(lhs.getPictureName()));
            }
            if (display_options.equals("date_asc")) {
                Collections.sort(pictureFacerArrayList, (lhs, rhs) -> lhs.getPictureDate().compareTo(rhs.getPictureDate()));
            }
            if (display_options.equals("date_desc")) {
                Collections.sort(pictureFacerArrayList, (lhs, rhs) -> rhs.getPictureDate().compareTo(lhs.getPictureDate()));
            }
            PictureFacer firstFav = pictureFacerArrayList.get(0);

            // Position 0 always holds a tile, since setupFragment adds at least one placeholder or
            // album tile.
            Photo favorite = (Photo) mAdapter.get(0);
            if (favorite.getTitle( ).equals( getString(R.string.favorites) )) { //change favorites list
                favorite.setCount( pictureFacerArrayList.size() );
                favorite.setImageUrl(firstFav.getPicturePath());
                // Only the first tile is redrawn, which is enough because the Photo object was
                // changed in place.
                mAdapter.notifyItemRangeChanged( 0, 1 );
            } else { //create new favorites item
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The context was captured when updateFavorites ran; the delayed insert
                        // and toast are skipped if it was null then.
                        if (context != null) {
                            mAdapter.add(0, buildPhotoInfo(getString(R.string.favorites), firstFav.getPicturePath(), pictureFacerArrayList.size(), -1, false, true));
                            Toasty.normal(context, R.string.favorites_album_displayed, Toasty.LENGTH_LONG,
                                AppCompatResources.getDrawable(context, R.drawable.ic_favorite)).show();
                        }
                    }
                }, 1000);

            }
        } else { //delete first item
            Photo favorite = (Photo) mAdapter.get(0);
            if (favorite.getTitle( ).equals( getString(R.string.favorites) )) { //change favorites list
                // The tile first shows count 0 and the no-media image, so a click in the second
                // before removal only shows the no-item toast.
                favorite.setCount( 0 );
                favorite.setImageUrl(String.valueOf( noalbumUri ));
                mAdapter.notifyItemRangeChanged( 0, 1 );

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (context != null) {
                            mAdapter.remove(favorite);
                            Toasty.normal(context, R.string.favorites_album_removed, Toasty.LENGTH_LONG,
                                    AppCompatResources.getDrawable(context, R.drawable.ic_favorite)).show();
                        }
                    }
                }, 1000);
            }
        }
    }
}
