/*
 * Shows one album of pictures as a Leanback vertical grid and lets the user open, favorite or
 * slideshow them. onCreate reads one-shot selection values left on MainActivity and builds the
 * picture list from a folder, the stored favorites or a sample set. It then fills the adapter in
 * setupFragment and wires the selection and click listeners. onViewCreated sets up four title orbs
 * (menu/refresh, slideshow, search, settings) that animate in on first use. Favorites change in
 * three places: the "longpress" local broadcast, results returned from PhotoPagerActivity, and the
 * cleanup pass in onCreate. Each of these writes through GetMedia and raises
 * MainActivity.updateFavorites.
 */
package com.alremex.tvphoto.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchOrbView;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alremex.tvphoto.R;
import com.alremex.tvphoto.activity.GeneralSettingsActivity;
import com.alremex.tvphoto.activity.MainActivity;
import com.alremex.tvphoto.activity.PhotoPagerActivity;
import com.alremex.tvphoto.activity.SearchActivity;
import com.alremex.tvphoto.helper.BackgroundHelper;
import com.alremex.tvphoto.helper.GetMedia;
import com.alremex.tvphoto.helper.Photo;
import com.alremex.tvphoto.helper.PictureFacer;
import com.alremex.tvphoto.helper.Sample;
import com.alremex.tvphoto.helper.SharedPrefs;
import com.alremex.tvphoto.ui.CardPresenter;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Grid fragment that also answers MainActivity's back-press hook and tracks focus on the title
 * orbs, so a back press can be turned into a return to the first tile.
 */
public class PhotoFragment extends VerticalGridSupportFragment implements
        MainActivity.IOnBackPressed, View.OnFocusChangeListener {

    public static final String TAG = PhotoFragment.class.getSimpleName();
    /**
     * Static, so the column count chosen by the last created instance is shared; an unknown tile
     * size keeps whatever value was set before.
     */
    private static int NUM_COLUMNS = 4;
    static TextView titleView;
    private BackgroundHelper bgHelper;
    static SearchOrbView searchOrbView1;
    static SearchOrbView searchOrbView2;
    static SearchOrbView searchOrbView3;
    static SearchOrbView searchOrbView4;
    private AnimationSet animationSetIn1;
    private AnimationSet animationSetIn2;
    private AnimationSet animationSetIn3;
    /**
     * Static so the anonymous orb listeners can reach it as PhotoFragment.prefs; both stores are
     * rebuilt in every onCreate from the package name plus a suffix.
     */
    private static SharedPrefs prefs;
    private static SharedPrefs favs;
    String folderPath;
    String firstImage;
    String folderName;
    private ArrayObjectAdapter mAdapter;
    String tileSize;
    /**
     * count is set in setupFragment to the number of loaded pictures and is read in onViewCreated
     * to decide whether the slideshow orb may start a slideshow.
     */
    int albumId, count, sampleId, photoId;
    ArrayList<PictureFacer> allpictures;
    Boolean freeVersion = false;
    GetMedia getMedia;
    String selectedPhoto;
    Photo selected;
    String album;
    /**
     * Adapter index of the selected tile, updated on every selection; the favorite toggle, back
     * handling and title visibility all read it.
     */
    int selectedItemPosition = 0;
    Boolean showSamples, showFavorites;
    ArrayList<String> favorites;
    /**
     * True while one of the title orbs holds focus; while set, a back press is not used to jump
     * the grid back to its first tile.
     */
    Boolean enableBack = false;
    Boolean bgBlur = false;
    /**
     * Set by the long-press broadcast so that the click arriving after a long press does not also
     * open the item.
     */
    Boolean longClick = false;

    /**
     * Reads and clears MainActivity's one-shot flags, loads the picture list for the chosen mode,
     * builds the grid and prepares the background manager. The background has to be ready before
     * the entrance transition starts and before onResume uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Registered for the lifetime of the fragment and unregistered in onDestroy; the receiver
        // toggles the favorite state of the selected tile.
        MainActivity.currentFragment = PhotoFragment.class.getSimpleName();
        getMedia = new GetMedia(getContext());
        prefs = new SharedPrefs(getContext(), getActivity().getPackageName() + "_preferences");
        favs = new SharedPrefs(getContext(), getActivity().getPackageName() + "_favorites");

        LocalBroadcastManager.getInstance(getMainActivity())
                .registerReceiver(mMessageReceiver, new IntentFilter("longpress"));

        albumId = MainActivity.albumId;
        photoId = MainActivity.photoId;
        MainActivity.videoBackId = 0;
        allpictures = new ArrayList<>();

        favorites = getMedia.getFavoritesList();
        if (favorites == null) {
            favorites = new ArrayList<>();
        }

        // Defaults to true, so unless the preference says otherwise, tiles after the first row are
        // built as locked in setupFragment.
        freeVersion = prefs.getBoolean("freeVersion", true);
        tileSize = prefs.getString("settings_tile_size", "medium");
        MainActivity.tileSize = tileSize;
        // Maps the tile size to columns: small gives 5, medium 4, large 3; the value must be set
        // before setupFragment hands it to the grid presenter.
        if (tileSize.equals("small")) {
            NUM_COLUMNS = 5;
        }
        if (tileSize.equals("medium")) {
            NUM_COLUMNS = 4;
        }
        if (tileSize.equals("large")) {
            NUM_COLUMNS = 3;
        }

        folderName = MainActivity.folderName;
        folderPath = MainActivity.folderPath;
        firstImage = MainActivity.firstImage;
        showFavorites = MainActivity.showFavorites;
        showSamples = MainActivity.showSamples;
        sampleId = MainActivity.sampleId;
        // These flags are consumed here. Resetting them means a later PhotoFragment shows a plain
        // folder unless a caller sets them again, as the refresh orb does.
        MainActivity.showFavorites = false;
        MainActivity.showSamples = false;
        MainActivity.sampleId = 0;

        if (allpictures.isEmpty()) {

            // Three sources: the folder's images when neither flag is set, otherwise the stored
            // favorites, the sample set, or both appended in that order.
            if (!showFavorites && !showSamples) {
                allpictures = getMedia.getAllImagesByFolder(folderPath, "all");
            } else {
                if (showFavorites) {
                    if (favorites != null) {

                        // Iterates over a copy because the cleanup below removes entries from
                        // favorites during the loop.
                        for (String path : new ArrayList<>(favorites)) {
                            PictureFacer item = new PictureFacer();

                            if (path != null && !path.equals("")) {
                                item.setPictureName(path.substring(path.lastIndexOf('/') + 1));
                                item.setPicturePath(path);
                                File imgFile = new File(path);
                                // The modification time becomes a yyyyMMddHHmmss string. Because
                                // its fields are fixed-width and run from largest to smallest,
                                // comparing two such strings gives chronological order (20240105…
                                // sorts before 20240110…).
                                Date lastModDate = new Date(imgFile.lastModified());
                                DateFormat formatter = new DateFormat();
                                item.setPictureDate(String.valueOf(formatter.format("yyyyMMddHHmmss", lastModDate)));
                                item.setFavorited(true);
                                // Paths whose file no longer exists stay in the stored list but
                                // get no tile.
                                if (imgFile.exists()) {
                                    allpictures.add(item);
                                }
                            }

                            //Cleanup favorites
                            if (path == null || path.equals("")) {
                                // A null or empty entry is dropped, then the list is deduplicated
                                // through a HashSet and saved. The saved list loses its previous
                                // order, which is harmless because the tiles are sorted below.
                                favorites.remove(path);
                                HashSet<String> uniqueFavorites = new HashSet<>();
                                uniqueFavorites.addAll(favorites);
                                favorites.clear();
                                favorites.addAll(uniqueFavorites);
                                getMedia.saveFavoritesList(favorites);
                            }
                        }
                    }

                    // Only the favorites view is sorted here, by name or by the date string built
                    // above, in the direction the preference names; an unrecognised value leaves
                    // the files in list order.
                    String orderBy = prefs.getString("settings_order_by", "name_asc");
                    if (orderBy.equals("name_asc")) {
                        Collections.sort(allpictures, (item1, item2) ->
                                item1.getPictureName().compareTo(item2.getPictureName()));
                    }
                    if (orderBy.equals("name_desc")) {
                        Collections.sort(allpictures, (item1, item2) ->
                                item2.getPictureName().compareTo(item1.getPictureName()));
                    }
                    if (orderBy.equals("date_asc")) {
                        Collections.sort(allpictures, (item1, item2) ->
                                item1.getPictureDate().compareTo(item2.getPictureDate()));
                    }
                    if (orderBy.equals("date_desc")) {
                        Collections.sort(allpictures, (item1, item2) ->
                                item2.getPictureDate().compareTo(item1.getPictureDate()));
                    }

                    folderName = getString(R.string.favorites);
                }

                // Takes the first four entries of the chosen sample set, so the set must hold at
                // least four photos or get(i) throws. The folder name becomes the localized sample
                // label followed by the id, for example "Sample 2".
                if (showSamples) {
                    List<Photo> samplePhotos = Sample.getSamplePhotos(sampleId);
                    for (int i = 0; i < 4; i++) {

                        PictureFacer sample = new PictureFacer();
                        sample.setPictureName(samplePhotos.get(i).getTitle());
                        sample.setPicturePath(samplePhotos.get(i).getImageUrl());
                        File imgFile = new File(samplePhotos.get(i).getImageUrl());
                        Date lastModDate = new Date(imgFile.lastModified());
                        DateFormat formatter = new DateFormat();
                        sample.setPictureDate(String.valueOf(formatter.format("yyyyMMddhhmmss", lastModDate)));
                        allpictures.add(sample);
                    }
                    folderName = getString(R.string.sample) + " " + sampleId;
                }
            }
        }

        // setupFragment reads allpictures and NUM_COLUMNS, so it must run after the list and
        // column count are final.
        setupFragment();
        setupEventListeners();

        // With blur on, the background updates immediately; without it, updates wait 200 ms, which
        // keeps it from flickering while focus moves quickly over the tiles.
        bgBlur = prefs.getBoolean("settings_album_background", false);
        bgHelper = new BackgroundHelper(getActivity());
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
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(folderName);

        // Three slide-in sets start 60, 120 and 180 pixels to the left and all end in place after
        // 300 ms, so orbs 2 to 4 arrive one behind the other. The one fade-in animation object is
        // added to all three sets.
        animationSetIn1 = new AnimationSet(true);
        Animation translateSet1 = new TranslateAnimation(-60f, 0, 0f, 0);
        translateSet1.setDuration(300);
        translateSet1.setFillAfter(true);
        animationSetIn1.addAnimation(translateSet1);
        Animation fadeInAnimation = new AlphaAnimation(0f, 1f);
        fadeInAnimation.setStartOffset(0);
        fadeInAnimation.setDuration(200);
        animationSetIn1.addAnimation(fadeInAnimation);

        animationSetIn2 = new AnimationSet(true);
        Animation translateSet2 = new TranslateAnimation(-120f, 0, 0f, 0);
        translateSet2.setDuration(300);
        translateSet2.setFillAfter(true);
        animationSetIn2.addAnimation(translateSet2);
        animationSetIn2.addAnimation(fadeInAnimation);

        animationSetIn3 = new AnimationSet(true);
        Animation translateSet3 = new TranslateAnimation(-180f, 0, 0f, 0);
        translateSet3.setDuration(300);
        translateSet3.setFillAfter(true);
        animationSetIn3.addAnimation(translateSet3);
        animationSetIn3.addAnimation(fadeInAnimation);

        // These ids exist in the custom_title layout inflated by onInflateTitleView; only orb 1 is
        // made visible here, and the others are revealed by orb 1's click or focus.
        searchOrbView1 = getView().findViewById(R.id.title_orb1);
        searchOrbView2 = getView().findViewById(R.id.title_orb2);
        searchOrbView3 = getView().findViewById(R.id.title_orb3);
        searchOrbView4 = getView().findViewById(R.id.title_orb4);

        searchOrbView1.setVisibility(View.VISIBLE);
        searchOrbView1.setOrbIcon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_menu));
        searchOrbView2.setOrbIcon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_slideshow));
        searchOrbView3.setOrbIcon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_search));
        searchOrbView4.setOrbIcon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings));

        // The first click expands the other orbs and switches this icon to refresh; later clicks
        // rebuild the view.
        searchOrbView1.setOnOrbClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                    // Restores the one-shot flags that onCreate cleared, so the rebuilt fragment
                    // reloads the same favorites or sample view instead of the plain folder.
                    if (showFavorites) {
                        MainActivity.showFavorites = true;
                    }
                    if (showSamples) {
                        MainActivity.showSamples = true;
                        MainActivity.sampleId = sampleId;
                    }

                    MainActivity main = new MainActivity();
                    FragmentManager manager = ((FragmentActivity) getActivity()).getSupportFragmentManager();
                    FragmentTransaction ft = manager.beginTransaction();
                    ft.remove(new PhotoFragment());
                    ft.commit();
                    manager.popBackStack();
                    main.switchToFragment("PhotoFragment");
                }
            }
        });

        searchOrbView2.setOnOrbClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag records that the first-use dialog has been shown; sample albums skip
                // the dialog.
                Boolean firstTime = prefs.getBoolean("first_album_slideshow", false);
                if (firstTime || showSamples) {

                    // The activity reports whether the key press was long; a long press starts the
                    // slideshow shuffled and announces that with a toast.
                    Boolean isLongClick = ((MainActivity) getActivity()).isLongClick();

                    Intent intent = new Intent(getActivity(), PhotoPagerActivity.class);

                    if (isLongClick) {
                        Toasty.normal(getActivity(), R.string.slideshow_shuffle,
                                Toast.LENGTH_LONG, AppCompatResources
                                        .getDrawable(getActivity(), R.drawable.ic_control_shuffle)).show();
                        intent.putExtra("pagerMode", "albumSlideshowShuffle");
                    } else {
                        intent.putExtra("pagerMode", "albumSlideshow");
                    }

                    intent.putExtra("albumId", albumId);
                    intent.putExtra("folderName", folderName);
                    intent.putExtra("folderPath", folderPath);

                    if (showFavorites) {
                        intent.putExtra("showFavs", true);
                    }
                    if (showSamples) {
                        intent.putExtra("showSamples", true);
                        intent.putExtra("sampleId", sampleId);
                    }

                    getActivity().startActivity(intent);

                } else {

                    AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                    alertDialog.setMessage(getString(R.string.first_album_slideshow));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    Intent intent = new Intent(getActivity(), PhotoPagerActivity.class);
                                    intent.putExtra("pagerMode", "albumSlideshow");
                                    intent.putExtra("albumId", albumId);
                                    intent.putExtra("folderName", folderName);
                                    intent.putExtra("folderPath", folderPath);

                                    if (showFavorites) {
                                        intent.putExtra("showFavs", true);
                                    }
                                    if (showSamples) {
                                        intent.putExtra("showSamples", true);
                                        intent.putExtra("sampleId", sampleId);
                                    }

                                    getActivity().startActivity(intent);
                                }
                            });
                    alertDialog.show();

                    // Written as soon as the dialog is shown, not when OK is pressed, so the
                    // dialog appears only once even if it is dismissed.
                    PhotoFragment.prefs.putBoolean("first_album_slideshow", true);
                }
            }
        });

        // An empty album replaces the slideshow listener set above, because
        // setOnOrbClickedListener keeps only the last listener, so the orb shows a "no media"
        // toast instead.
        if (count == 0) {
            searchOrbView2.setOnOrbClickedListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toasty.normal(getActivity(), R.string.no_media, Toast.LENGTH_SHORT).show();
                }
            });
        }

        searchOrbView3.setOnOrbClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });

        // Request code 1 is matched in onActivityResult, which restarts the activity when settings
        // report a change.
        searchOrbView4.setOnOrbClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GeneralSettingsActivity.class);
                intent.putExtra("version", "full");
                startActivityForResult(intent, 1);
            }
        });

        // Gaining focus on orb 1 also expands the other orbs, so moving focus up from the grid
        // reveals them without a click.
        searchOrbView1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                enableBack = hasFocus;
                if (hasFocus && searchOrbView2.getVisibility() == View.INVISIBLE) {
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
        });

        // Orbs 2 to 4 share the fragment's onFocusChange, which only tracks enableBack.
        searchOrbView2.setOnFocusChangeListener(this);
        searchOrbView3.setOnFocusChangeListener(this);
        searchOrbView4.setOnFocusChangeListener(this);
    }

    @Override
    public View onInflateTitleView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.custom_title, parent, false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Pairs with the registration in onCreate so the receiver does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getMainActivity()).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Clears any long-press state left from before the pause and re-applies the background of the
     * last selected photo.
     */
    @Override
    public void onResume() {
        super.onResume();
        longClick = false;
        bgHelper.setBackgroundUrl(selectedPhoto);    }

    /**
     * Returning true reports the press as handled: when the selection is past the first tile and
     * no orb has focus, the grid jumps back to tile 0. Otherwise it marks MainFragment as current
     * and lets the press go on.
     */
    @Override
    public boolean onBackPressed() {
        boolean disable = false;

        if (selectedItemPosition != 0 && !enableBack) {
            disable = true;
            setSelectedPosition(0);
        } else {
            MainActivity.currentFragment = MainFragment.class.getSimpleName();
        }

        return disable;
    }

    /**
     * Returns null when there is no usable extension. Example: "clip.MP4" gives extension "MP4",
     * which is lowercased to "mp4" before the MimeTypeMap lookup.
     */
    public String getMimeType(String url) {
        String type = null;
        String extension = "";
        // Requiring i > 0 means a name that only starts with a dot, such as ".hidden", counts as
        // having no extension.
        int i = url.lastIndexOf('.');
        if (i > 0) {
            extension = url.substring(i + 1);
        }
        if (!extension.equals("")) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }
        return type;
    }

    /**
     * Handles the "longpress" broadcast by toggling the favorite state of the currently selected
     * photo. Sample albums and extras other than "photo" are ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Set before anything else so that the click which follows the long press is swallowed
            // by ItemViewClickedListener.
            longClick = true;
            String clickedOn = intent.getExtras().getString("clickedOn");

            if (favorites == null) {
                favorites = new ArrayList<>();
            }

            // Removing a favorite takes selectedPhoto out of the stored list. In the favorites
            // view the tile itself is removed, and the whole remaining range is refreshed because
            // the positions after it shift.
            if (clickedOn.equals("photo") && !showSamples) {
                if (selected != null) {
                    if (selected.getFavorited()) {

                        favorites.remove(selectedPhoto);
                        getMedia.saveFavoritesList(favorites);

                        if (selected != null) {
                            selected.setFavorited(false);
                        }
                        if (!showFavorites) {
                            mAdapter.notifyItemRangeChanged(selectedItemPosition, 1);
                        } else {
                            // Relies on selectedItemPosition still pointing at the tile that was
                            // long-pressed.
                            mAdapter.remove(mAdapter.get(selectedItemPosition));
                            mAdapter.notifyItemRangeChanged(0, mAdapter.size());
                        }
                        MainActivity.updateFavorites = true;
                        if (getContext() != null){
                            Toasty.normal(getContext(),
                                    R.string.removed_from_favorites,
                                    AppCompatResources.getDrawable(
                                            getActivity(), R.drawable.ic_favorite_on)).show();
                        }

                    } else {
                        favorites.add(selectedPhoto);
                        getMedia.saveFavoritesList(favorites);

                        if (selected != null) {
                            selected.setFavorited(true);
                        }
                        mAdapter.notifyItemRangeChanged(selectedItemPosition, 1);
                        MainActivity.updateFavorites = true;

                        if (getContext() != null){
                            Toasty.normal(getContext(),
                                    R.string.added_to_favorites,
                                    AppCompatResources.getDrawable(
                                            getActivity(), R.drawable.ic_favorite_on)).show();
                        }
                    }
                }
            }
        }
    };


    /**
     * Builds the grid. An empty list gets a single placeholder tile that points to the nomedia
     * drawable and is titled with the no_media string. Otherwise there is one Photo per picture,
     * with its 0-based list index as its id.
     */
    private void setupFragment() {
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        gridPresenter.setNumberOfColumns(NUM_COLUMNS);
        setGridPresenter(gridPresenter);

        mAdapter = new ArrayObjectAdapter(new CardPresenter());

        Uri noMediaUri = Uri.parse("android.resource://" + getResources().getResourcePackageName(R.drawable.nomedia)
                + '/' + getResources().getResourceTypeName(R.drawable.nomedia)
                + '/' + getResources().getResourceEntryName(R.drawable.nomedia));

        // Recorded here for onViewCreated, which runs later and uses zero to disable the slideshow
        // orb.
        count = allpictures.size();

        if (count == 0) {
            mAdapter.add(buildPhotoInfo(getString(R.string.no_media), String.valueOf(noMediaUri), 0, false, false));
        }

        for (int i = 0; i < count; i++) {

            PictureFacer pic = allpictures.get(i);
            String pictureUrl = pic.getPicturePath();
            String pictureTitle = pic.getPictureName();
            Boolean pictureFavorite = pic.getFavorited();

            // In the free version only the first row stays unlocked: with 4 columns, indices 0 to
            // 3 are open and index 4 onward are built locked.
            if (freeVersion && i > (NUM_COLUMNS - 1)) {
                mAdapter.add(buildPhotoInfo(pictureTitle, pictureUrl, i, true, pictureFavorite));

            } else {
                mAdapter.add(buildPhotoInfo(pictureTitle, pictureUrl, i, false, pictureFavorite));
            }
        }

        setAdapter(mAdapter);
    }

    /**
     * Static factory that gathers the values one tile needs; the id is the picture's position in
     * the list, which click handling later passes on as photoId.
     */
    private static Photo buildPhotoInfo(String pictureTitle, String pictureUrl, int id, Boolean locked, Boolean favorited) {
        Photo photo = new Photo();
        photo.setId(id);
        photo.setTitle(pictureTitle);
        photo.setImageUrl(pictureUrl);
        photo.setLocked(locked);
        photo.setFavorited(favorited);
        return photo;
    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(getDefaultItemSelectedListener());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        enableBack = hasFocus;
    }

    /**
     * Handles two request codes: 0 from the photo pager, which reports the final photo and
     * favorite changes, and 1 from settings. Any exception, including a missing extra or an index
     * outside the adapter, is caught and printed so the fragment keeps running.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            super.onActivityResult(requestCode, resultCode, intent);
            // videoBackId is treated as one-based, so a value of 3 selects adapter index 2; it is
            // reset so the jump happens only once.
            if (MainActivity.videoBackId != 0) {
                setSelectedPosition(MainActivity.videoBackId - 1);
                MainActivity.videoBackId = 0;
            }
            // The pager returns positions as one-based numbers: a photoId of 5 selects index 4,
            // and an addFav entry of 2 updates index 1.
            if (resultCode == Activity.RESULT_OK && requestCode == 0) {
                int photoID = intent.getIntExtra("photoId", 0);
                ArrayList<Integer> addFav = intent.getIntegerArrayListExtra("addFav");
                ArrayList<Integer> removeFav = intent.getIntegerArrayListExtra("removeFav");

                if (!addFav.isEmpty()) {
                    MainActivity.updateFavorites = true;
                    for (int i = 0; i < addFav.size(); i++) {
                        // The Photo is updated in place and only its own range is refreshed, so
                        // the favorite mark redraws without rebuilding the grid.
                        Photo refreshedItem = (Photo) mAdapter.get(addFav.get(i) - 1);
                        refreshedItem.setFavorited(true);
                        mAdapter.notifyItemRangeChanged(addFav.get(i) - 1, 1);
                    }
                }

                if (!removeFav.isEmpty()) {
                    MainActivity.updateFavorites = true;
                    for (int i = 0; i < removeFav.size(); i++) {
                        Photo refreshedItem = (Photo) mAdapter.get(removeFav.get(i) - 1);
                        refreshedItem.setFavorited(false);
                        mAdapter.notifyItemRangeChanged(removeFav.get(i) - 1, 1);
                    }
                }

                setSelectedPosition(photoID - 1);
            }
            // When settings ask for an update, the activity is finished and restarted with its
            // original intent, which builds the grid again from the new preferences.
            if (requestCode == 1) {
                boolean update = intent.getBooleanExtra("triggerUpdate", false);
                if (update == true) {
                    getActivity().finish();
                    startActivity(getActivity().getIntent());
                }
            }
        } catch (Exception e) {
            System.out.println("Error " + e.getMessage());
        }
    }

    /**
     * Tracks the selected tile. It shows the title only on the first row, updates the background
     * and remembers the photo that long-press favoriting acts on.
     */
    protected OnItemViewSelectedListener getDefaultItemSelectedListener() {
        return new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Row row) {

                // The index is looked up in the adapter on every selection, so it stays correct
                // after a favorite tile has been removed.
                selectedItemPosition = mAdapter.indexOf(item);

                // Indices below NUM_COLUMNS lie on the first row; with 4 columns, index 4 starts
                // the second row and hides the title.
                if (selectedItemPosition >= NUM_COLUMNS) {
                    showTitle(false);
                } else {
                    showTitle(true);
                }

                if (item instanceof Photo) {
                    Photo selection = (Photo) item;
                    selected = selection;

                    // Lets MainActivity know whether the selection has left the first tile, which
                    // matches the condition onBackPressed uses.
                    MainActivity.backStackListener = selectedItemPosition != 0;

                    // The placeholder tile is recognised by its title and never becomes the
                    // background or the long-press target.
                    if (selection.getTitle() != null && !selection.getTitle()
                            .equals(getString(R.string.no_media))) {
                        bgHelper.setBackgroundUrl(selection.getImageUrl());
                        selectedPhoto = selection.getImageUrl();
                    }
                }
            }
        };
    }

    /**
     * Opens the clicked tile. The placeholder shows a tip, a video goes to any app that handles
     * its MIME type, and anything else opens in PhotoPagerActivity with request code 0.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            // A click that ends a long press does nothing here; the flag is cleared after the
            // check either way, so only that one click is skipped.
            if (item instanceof Photo && !longClick) {

                Photo photo = (Photo) item;
                String photoUrl = photo.getImageUrl();

                String mimeType = getMimeType(photoUrl);

                // The placeholder check comes first because its URL is a resource URI, not a media
                // file.
                if (photo.getTitle().equals(getString(R.string.no_media))) {
                    Toasty.normal(getActivity(), R.string.no_media_tip, Toast.LENGTH_LONG).show();
                } else if (mimeType != null && mimeType.contains("video")) {

                    Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                    videoIntent.setDataAndType(Uri.parse(photo.getImageUrl()), mimeType);

                    if (videoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(videoIntent);
                    } else {
                        Toasty.normal(getActivity(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                } else {

                    // The pager receives the same album source flags as the slideshow, plus the
                    // tile's id and whether it is locked, so it can open on this photo.
                    Intent intent = new Intent(getActivity(), PhotoPagerActivity.class);

                    int photoID = photo.getId();

                    if (showFavorites) {
                        intent.putExtra("showFavs", true);
                    }

                    if (showSamples) {
                        intent.putExtra("showSamples", true);
                        intent.putExtra("sampleId", sampleId);
                    }

                    intent.putExtra("pagerMode", "albumNormal");
                    intent.putExtra("albumId", albumId);
                    intent.putExtra("photoId", photoID);
                    intent.putExtra("folderName", folderName);
                    intent.putExtra("folderPath", folderPath);

                    if (photo.getLocked()) {
                        intent.putExtra("locked", true);
                    }

                    // The card's image is shared under the name "photo" for the scene transition;
                    // this cast assumes CardPresenter builds ImageCardView tiles.
                    ImageCardView mImageCardView = (ImageCardView) itemViewHolder.view;
                    View view = mImageCardView.getMainImageView();
                    Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "photo").toBundle();
                    startActivityForResult(intent, 0, bundle);
                }
            }
            // A long press is consumed by the click that follows it
            longClick = false;
        }
    }

    /**
     * Cast of the host activity, used for registering and unregistering the local broadcast
     * receiver.
     */
    private MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }
}
