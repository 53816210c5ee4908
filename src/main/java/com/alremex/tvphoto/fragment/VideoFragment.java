/*
 * Shows the videos of one folder as a Leanback grid of cards, with title orbs for refresh, home,
 * search and settings. onCreate reads the folder, favorites mode and album ids from static fields
 * on VideoBrowserActivity, and the column count from preferences, then loads the folder's media
 * through GetMedia and fills the adapter. The grid's selection listener records the selected
 * card's position and URL. The "longpress" local broadcast receiver reads those to toggle that
 * item's favorite state. Clicks open videos in an external player and other files in
 * PhotoPagerActivity, and the pager's result moves the selection back.
 */
package com.alremex.tvphoto.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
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
import com.alremex.tvphoto.activity.PhotoPagerActivity;
import com.alremex.tvphoto.activity.PurchaseActivity;
import com.alremex.tvphoto.activity.SearchActivity;
import com.alremex.tvphoto.activity.VideoBrowserActivity;
import com.alremex.tvphoto.helper.BackgroundHelper;
import com.alremex.tvphoto.helper.GetMedia;
import com.alremex.tvphoto.helper.Photo;
import com.alremex.tvphoto.helper.PictureFacer;
import com.alremex.tvphoto.helper.SharedPrefs;
import com.alremex.tvphoto.ui.CardVideoPresenter;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

/**
 * Implements the activity's IOnBackPressed hook so VideoBrowserActivity can ask this fragment to
 * handle Back first; the OnFocusChangeListener side serves orbs 2–4.
 */
public class VideoFragment extends VerticalGridSupportFragment implements VideoBrowserActivity.IOnBackPressed, View.OnFocusChangeListener {
    public static final String TAG = VideoFragment.class.getSimpleName();
    /**
     * Static and reassigned in onCreate from the tile-size preference, so every instance shares
     * it. It sets the grid's column count, the number of unlocked free-version items, and the
     * index where the title hides.
     */
    private static int NUM_COLUMNS = 4;

    private ArrayObjectAdapter mAdapter;
    /**
     * Last Photo selected in the grid; the long-press receiver flips its favorite flag so the card
     * redraws with the new state.
     */
    Photo selected;
    GetMedia getMedia;
    ArrayList<PictureFacer> allpictures;
    int count;
    /**
     * selectedPhoto is the image URL of the last selected real card. It is the key added to or
     * removed from the favorites list, and the background restored in onResume; it stays null
     * until such a card is selected.
     */
    String folderName, folderPath, firstImage, album, tileSize, selectedPhoto;
    /**
     * freeVersion is read from preferences with a default of true; showFavorites is a copy of the
     * activity's one-shot flag taken in onCreate.
     */
    Boolean showFavorites, freeVersion = false;
    private BackgroundHelper bgHelper;
    /**
     * selectedItemPosition is the adapter index of the current selection, kept by the selection
     * listener and read by onBackPressed and the long-press receiver.
     */
    int albumId, photoId, selectedItemPosition = 0;
    ArrayList<String> favorites;
    /**
     * Static orb views, overwritten each time onViewCreated runs, so the click listeners always
     * act on the latest title view.
     */
    static SearchOrbView searchOrbView1;
    static SearchOrbView searchOrbView2;
    static SearchOrbView searchOrbView3;
    static SearchOrbView searchOrbView4;
    private AnimationSet animationSetIn1;
    private AnimationSet animationSetIn2;
    private AnimationSet animationSetIn3;
    static TextView titleView;

    /**
     * enableBack is true while any orb has focus, which makes Back leave instead of jumping to the
     * first card. longClick is set by the long-press receiver so the click that follows a long
     * press is ignored.
     */
    Boolean enableBack = false, bgBlur = false, longClick = false;
    private static SharedPrefs prefs;
    private static SharedPrefs favs;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Records which fragment is showing in a static field on the activity; onBackPressed
        // switches it back to MainVideoFragment.
        VideoBrowserActivity.currentFragment = VideoFragment.class.getSimpleName();
        getMedia = new GetMedia(getContext());
        prefs = new SharedPrefs(getContext(), getActivity().getPackageName() + "_preferences");
        favs = new SharedPrefs(getContext(), getActivity().getPackageName() + "_favorites");
        // Listens for "longpress" local broadcasts for the whole lifetime of the fragment; the
        // matching unregister is in onDestroy, on the same activity's manager.
        LocalBroadcastManager.getInstance(getMainActivity()).registerReceiver(mMessageReceiver, new IntentFilter("longpress"));
        albumId = VideoBrowserActivity.albumId;
        photoId = VideoBrowserActivity.photoId;
        allpictures = new ArrayList<>();
        favorites = getMedia.getFavoritesList();
        if (favorites == null) {
            favorites = new ArrayList<>();
        }
        // Item locking in setupFragment depends on this flag, so it must be read before
        // setupFragment runs.
        freeVersion = prefs.getBoolean("freeVersion", true);
        VideoBrowserActivity.tileSize = tileSize = prefs.getString("settings_tile_size", "medium");
        // Maps tile size to columns: small gives 5, medium 4, large 3. Any other value leaves the
        // static count as it was, possibly from an earlier instance.
        if (tileSize.equals("small"))
            NUM_COLUMNS = 5;
        if (tileSize.equals("medium"))
            NUM_COLUMNS = 4;
        if (tileSize.equals("large"))
            NUM_COLUMNS = 3;
        folderName = VideoBrowserActivity.folderName;
        folderPath = VideoBrowserActivity.folderPath;
        firstImage = VideoBrowserActivity.firstImage;
        showFavorites = VideoBrowserActivity.showFavorites;
        // The activity flag is cleared right after it is copied, so favorites mode applies to one
        // fragment creation only; the refresh orb sets it again before reloading.
        VideoBrowserActivity.showFavorites = false;
        // allpictures was set to a new empty list above, so this load always runs here.
        if (allpictures.isEmpty()) {
            allpictures = getMedia.getAllImagesByFolder(folderPath, "video");
        }
        // setupFragment needs both allpictures and NUM_COLUMNS, which is why it comes after the
        // loads above; listeners are attached once the adapter exists.
        setupFragment();
        setupEventListeners();
        bgBlur = prefs.getBoolean("settings_album_background", false);
        bgHelper = new BackgroundHelper(getActivity());
        // With blur on, the background updates with delay 0; without blur, it updates with a delay
        // of 200.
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
        // Three slide-in sets for orbs 2, 3 and 4, starting 60, 120 and 180 pixels to the left so
        // the farther orbs travel farther. All three share one 200-long fade-in, and every slide
        // lasts 300.
        animationSetIn1 = new AnimationSet(true);
        TranslateAnimation anim1 = new TranslateAnimation(-60, 0, 0, 0);
        anim1.setDuration(300);
        anim1.setFillAfter(true);
        animationSetIn1.addAnimation(anim1);
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setStartOffset(0);
        fadeIn.setDuration(200);
        animationSetIn1.addAnimation(fadeIn);
        animationSetIn2 = new AnimationSet(true);
        TranslateAnimation anim2 = new TranslateAnimation(-120, 0, 0, 0);
        anim2.setDuration(300);
        anim2.setFillAfter(true);
        animationSetIn2.addAnimation(anim2);
        animationSetIn2.addAnimation(fadeIn);
        animationSetIn3 = new AnimationSet(true);
        TranslateAnimation anim3 = new TranslateAnimation(-180, 0, 0, 0);
        anim3.setDuration(300);
        anim3.setFillAfter(true);
        animationSetIn3.addAnimation(anim3);
        animationSetIn3.addAnimation(fadeIn);
        // The orbs come from the custom_title layout inflated in onInflateTitleView; only orb 1 is
        // made visible here, and the others appear when the menu expands.
        searchOrbView1 = getView().findViewById(R.id.title_orb1);
        searchOrbView2 = getView().findViewById(R.id.title_orb2);
        searchOrbView3 = getView().findViewById(R.id.title_orb3);
        searchOrbView4 = getView().findViewById(R.id.title_orb4);
        searchOrbView1.setVisibility(View.VISIBLE);
        searchOrbView1.setOrbIcon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_menu));
        searchOrbView2.setOrbIcon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_home));
        searchOrbView3.setOrbIcon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_search));
        searchOrbView4.setOrbIcon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings));
        searchOrbView1.setOnOrbClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Orb 1 has two roles. While orbs 2–4 are hidden, a click expands them and turns
                // its icon into refresh. Once they are shown, a click reloads this grid through
                // the activity's switchToFragment, first restoring the favorites flag so the
                // reload keeps favorites mode.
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
                    if (showFavorites)
                        VideoBrowserActivity.showFavorites = true;
                    VideoBrowserActivity vb = new VideoBrowserActivity();
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(new VideoFragment());
                    ft.commit();
                    fm.popBackStack();
                    vb.switchToFragment("VideoFragment");
                }
            }
        });
        searchOrbView2.setOnOrbClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home restarts the app from its own launch intent, clearing the existing task so
                // Back cannot return here.
                Context context = getActivity().getBaseContext();
                PackageManager pm = context.getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        searchOrbView3.setOnOrbClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search screen; nothing is expected back.
                Intent intent2 = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent2);
            }
        });
        searchOrbView4.setOnOrbClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 links this to onActivityResult, where a "triggerUpdate" result
                // restarts the activity so changed settings apply.
                Intent i = new Intent(getActivity(), GeneralSettingsActivity.class);
                i.putExtra("version", "full");
                startActivityForResult(i, 1);
            }
        });
        // Focusing orb 1 also expands the menu, so a remote can open it by moving focus alone;
        // focus state drives enableBack for onBackPressed.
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
        // Orbs 2–4 share the fragment's onFocusChange, which only tracks enableBack.
        searchOrbView2.setOnFocusChangeListener(this);
        searchOrbView3.setOnFocusChangeListener(this);
        searchOrbView4.setOnFocusChangeListener(this);
    }

    @Override
    public View onInflateTitleView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Supplies the title layout that contains the four orb views looked up in onViewCreated.
        return inflater.inflate(R.layout.custom_title, parent, false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the fragment.
        LocalBroadcastManager.getInstance(getMainActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any long-press flag left while another screen was open, and restores the
        // background to the last selected item.
        longClick = false;
        bgHelper.setBackgroundUrl(selectedPhoto);
    }

    @Override
    public boolean onBackPressed() {
        // First Back from a card other than index 0, with no orb focused, jumps to the first card
        // and consumes the event. Otherwise it marks MainVideoFragment as current and returns
        // false so the activity handles Back.
        if (selectedItemPosition != 0 && !enableBack) {
            setSelectedPosition(0);
            return true;
        }
        VideoBrowserActivity.currentFragment = MainVideoFragment.class.getSimpleName();
        return false;
    }


    /**
     * Takes the text after the last dot, but only when that dot is not the first character, and
     * looks it up lowercased. For example, "/m/clip.MP4" gives "mp4" and then "video/mp4"; a path
     * with no dot returns null.
     */
    public String getMimeType(String url) {
        int dotIndex = url.lastIndexOf('.');
        String extension = "";
        if (dotIndex > 0) {
            extension = url.substring(dotIndex + 1);
        }
        String type = null;
        if (!extension.equals("")) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }
        return type;
    }

    private void setupFragment() {
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        gridPresenter.setNumberOfColumns(NUM_COLUMNS);
        setGridPresenter(gridPresenter);
        mAdapter = new ArrayObjectAdapter(new CardVideoPresenter());
        Uri noMediaUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getResources().getResourcePackageName(R.drawable.nomedia)
                + '/' + getResources().getResourceTypeName(R.drawable.nomedia) + '/' + getResources().getResourceEntryName(R.drawable.nomedia));
        count = allpictures.size();
        // An empty folder gets one placeholder card with id 0; the click handler recognizes it by
        // its no_video title.
        if (count == 0) {
            mAdapter.add(buildPhotoInfo(getString(R.string.no_video), String.valueOf(noMediaUri), 0, false, false));
        }
        for (int i = 0; i < count; i++) {
            PictureFacer picture = allpictures.get(i);
            String pictureString = picture.getPicturePath();
            String pictureName = picture.getPictureName();
            Boolean pictureFavorited = picture.getFavorited();
            // In the free version, only the first row stays unlocked. With 4 columns, indices 0–3
            // are open and 4 and up are locked. The card id is the list index, later passed to the
            // pager as photoId.
            if (freeVersion && i > (NUM_COLUMNS - 1)) {
                mAdapter.add(buildPhotoInfo(pictureName, pictureString, i, true, pictureFavorited));
            } else {
                mAdapter.add(buildPhotoInfo(pictureName, pictureString, i, false, pictureFavorited));
            }
        }
        setAdapter(mAdapter);
    }

    private static Photo buildPhotoInfo(String title, String imageUrl, int id, Boolean locked, Boolean favorited) {
        Photo photo = new Photo();
        photo.setId(id);
        photo.setTitle(title);
        photo.setImageUrl(imageUrl);
        photo.setLocked(locked);
        photo.setFavorited(favorited);
        return photo;
    }

    /**
     * Selection tracking must be attached for the long-press receiver to know which card to
     * toggle.
     */
    private void setupEventListeners() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(getDefaultItemSelectedListener());
    }

    /**
     * Toggles the favorite state of the last selected URL when the broadcast says "photo", saving
     * the list each time. In favorites mode, un-favoriting removes the card and redraws every
     * card; otherwise only the one card at selectedItemPosition redraws. For example, position 5
     * gives notifyItemRangeChanged(5, 1).
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Set before anything else so the click delivered after the long press is skipped by
            // ItemViewClickedListener.
            longClick = true;
            String receivedAction = intent.getExtras().getString("clickedOn");
            if (favorites == null)
                favorites = new ArrayList<>();
            if (receivedAction.equals("photo")) {
                if (favorites.contains(selectedPhoto)) {
                    favorites.remove(selectedPhoto);
                    getMedia.saveFavoritesList(favorites);
                    if (selected != null) {
                        selected.setFavorited(false);
                    }
                    if (!showFavorites)
                        mAdapter.notifyItemRangeChanged(selectedItemPosition, 1);
                    else {
                        mAdapter.remove(selectedItemPosition);
                        mAdapter.notifyItemRangeChanged(0, mAdapter.size());
                    }
                    if (getContext() != null) {
                        Toasty.normal(getContext(), R.string.removed_from_favorites,
                                AppCompatResources.getDrawable(getContext(), R.drawable.ic_favorite_on)).show();
                    }
                } else {
                    favorites.add(selectedPhoto);
                    getMedia.saveFavoritesList(favorites);
                    if (selected != null)
                        selected.setFavorited(true);
                    mAdapter.notifyItemRangeChanged(selectedItemPosition, 1);
                    if (getContext() != null)
                        Toasty.normal(getContext(), R.string.added_to_favorites, AppCompatResources.getDrawable(getContext(), R.drawable.ic_favorite_on)).show();
                }
            }
        }
    };

    /**
     * Shared by orbs 2–4 so Back knows when focus is in the title bar.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        enableBack = hasFocus;
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // A click that arrives while longClick is set only clears the flag; the flag is reset
            // at the end on every path.
            if (item instanceof Photo && !longClick) {
                Photo photo = (Photo) item;
                String imageUrl = photo.getImageUrl();
                String mime = getMimeType(imageUrl);
                // The placeholder card only shows a tip.
                if (photo.getTitle().equals(getString(R.string.no_video))) {
                    Toasty.normal(getActivity(), R.string.no_media_tip, Toast.LENGTH_LONG).show();
                } else {
                    // Video MIME types go to any external player; resolveActivity is checked first
                    // so a device without a player gets a toast instead of a failed startActivity.
                    if (mime != null && mime.contains("video")) {
                        Intent intentvideo = new Intent(Intent.ACTION_VIEW);
                        intentvideo.setDataAndType(Uri.parse(photo.getImageUrl()), mime);
                        if (intentvideo.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(intentvideo);
                        } else {
                            Toasty.normal(getActivity(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Other files open in PhotoPagerActivity at the card's id; request code 0
                        // brings the last viewed position back in onActivityResult.
                        Intent intent2 = new Intent(getActivity(), PhotoPagerActivity.class);
                        int pos = photo.getId();
                        if (showFavorites)
                            intent2.putExtra("showFavs", true);
                        intent2.putExtra("pagerMode", "albumNormal");
                        intent2.putExtra("albumId", albumId);
                        intent2.putExtra("photoId", pos);
                        intent2.putExtra("folderName", folderName);
                        intent2.putExtra("folderPath", folderPath);
                        startActivityForResult(intent2, 0);
                    }
                    // Locked cards still start the viewer above, then also open the purchase
                    // screen on top of it.
                    if (photo.getLocked()) {
                        Intent i = new Intent(getActivity(), PurchaseActivity.class);
                        i.putExtra("version", "unlock_functions");
                        Bundle bndlanimation =
                                ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle();
                        startActivity(i, bndlanimation);
                    }
                }
            }
            longClick = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
                int pos = data.getIntExtra("photoId", 0) - 1;
                setSelectedPosition(pos);
            }
            if (requestCode == 1) {
                if (data.getBooleanExtra("triggerUpdate", false)) {
                    getActivity().finish();
                    startActivity(getActivity().getIntent());
                }
            }
        } catch (Exception e) {
            System.out.println("Error " + e.getMessage());
        }
    }

    /**
     * Keeps the title visible only while the selection is in the first row: with 4 columns, index
     * 3 shows it and index 4 hides it. indexOf returns -1 for an unknown item, which also shows
     * the title.
     */
    protected OnItemViewSelectedListener getDefaultItemSelectedListener() {
        return new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                selectedItemPosition = mAdapter.indexOf(item);
                if (selectedItemPosition >= NUM_COLUMNS) {
                    showTitle(false);
                } else {
                    showTitle(true);
                }
                if (item instanceof Photo) {
                    Photo photo = (Photo) item;
                    selected = photo;

                    // Tells the activity whether this fragment still has a selection to reset on
                    // Back.
                    VideoBrowserActivity.backStackListener = selectedItemPosition != 0;
                    //Default (no media)
                    if (photo.getTitle() != null && !photo.getTitle().equals(getString(R.string.no_video))) {
                        bgHelper.setBackgroundUrl(photo.getImageUrl());
                        selectedPhoto = photo.getImageUrl();
                    }
                }
            }
        };
    }

    /**
     * Assumes the hosting activity is always a VideoBrowserActivity; the receiver registration and
     * its removal both go through this cast.
     */
    private VideoBrowserActivity getMainActivity() {
        return (VideoBrowserActivity) getActivity();
    }

}
