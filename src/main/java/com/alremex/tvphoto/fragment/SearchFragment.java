/*
 * Runs a Leanback search screen for local photo albums and pictures. A submitted query is looked
 * up at once through GetMedia, and one second later the results are built into two rows: albums
 * under header id 0 and files under header id 1. The albums, pictures and mQuery fields carry a
 * search from the lookup step to the delayed row-building step. Clicks are routed by header id: an
 * album reopens MainActivity at its folder, and a file opens in a video player or in
 * PhotoIntentActivity. Voice input starts the system recognizer, and its result comes back through
 * onActivityResult as a submitted query.
 */
package com.alremex.tvphoto.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.leanback.app.SearchSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SpeechRecognitionCallback;

import com.alremex.tvphoto.R;
import com.alremex.tvphoto.activity.MainActivity;
import com.alremex.tvphoto.activity.PhotoIntentActivity;
import com.alremex.tvphoto.activity.SearchActivity;
import com.alremex.tvphoto.helper.GetMedia;
import com.alremex.tvphoto.helper.ImageFolder;
import com.alremex.tvphoto.helper.Photo;
import com.alremex.tvphoto.helper.PictureFacer;
import com.alremex.tvphoto.helper.SharedPrefs;
import com.alremex.tvphoto.ui.CardSearchAlbumPresenter;
import com.alremex.tvphoto.ui.CardSearchItemPresenter;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;

@SuppressWarnings("ALL")
public class SearchFragment extends SearchSupportFragment implements SearchSupportFragment.SearchResultProvider {
    private static final String TAG = "SearchFragment";

    private static final boolean FINISH_ON_RECOGNIZER_CANCELED = true;
    private static boolean USE_INTERNAL_SPEECH_RECOGNIZER = false;
    /**
     * Request code that onActivityResult matches to pick out the recognizer's result.
     */
    private static final int REQUEST_SPEECH = 16;

    /**
     * mRowsAdapter holds the rows the search UI shows; the album and photo adapters are created
     * anew for each search.
     */
    private ArrayObjectAdapter mRowsAdapter, mAlbumAdapter, mPhotoAdapter;
    private Handler mHandler = new Handler();

    private String mQuery;
    private boolean mResultsFound = false;
    /**
     * Gap between a query's lookup and the building of its rows; a new query inside this window
     * cancels the rows still waiting.
     */
    private static final int SEARCH_DELAY_MS = 1000;

    /**
     * Results of the latest lookup, read by loadRows when the delayed runnable fires; a later
     * query replaces them before that.
     */
    ArrayList<ImageFolder> albums;
    ArrayList<PictureFacer> pictures;
    private static SharedPrefs prefs;

    /**
     * Keeps the first album's first picture from the last search; a search with no albums leaves
     * the earlier value in place.
     */
    String firstImage;
    GetMedia getMedia;

    /**
     * Defaults only; onCreate overwrites both from the saved preferences.
     */
    Boolean enableAlbumPath = false;
    String albumPath = Environment.getExternalStorageDirectory().toString();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        getMedia = new GetMedia(getContext());

        // The static prefs field is replaced on each onCreate; the file name is the package name
        // plus "_preferences", e.g. "com.alremex.tvphoto_preferences".
        prefs = new SharedPrefs(getContext(), getActivity().getPackageName() + "_preferences");
        enableAlbumPath = prefs.getBoolean("settings_switch_album_path", false);
        albumPath = prefs.getString("settings_album_path", Environment.getExternalStorageDirectory().toString());

        setTitle(getString(R.string.app_name));
        // From here on the search UI calls getResultsAdapter and the query callbacks, so
        // mRowsAdapter must already exist.
        setSearchResultProvider(this);
        setupListeners();
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return mRowsAdapter;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Typing alone starts no search; only a submit does.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // The search bar hands the query on a moment after the key, when the screen may be gone.
        if (getActivity() == null) {
            return true;
        }
        // Old rows are dropped now, and new rows are only appended after the delay.
        mRowsAdapter.clear();
        loadQuery(s);
        return true;
    }

    private void loadQuery(String query) {
        // Drops any row build still pending, so only the latest query adds rows; without this, two
        // submits within a second would add four rows.
        mHandler.removeCallbacks(mDelayedLoad);
        // An empty or null query does no lookup and turns the spinner off, leaving the list empty.
        if (!TextUtils.isEmpty(query)) {
            ((SearchActivity) getActivity()).setSpinner(true);
            // Both lookups run at once on the calling thread; only building the rows is delayed.
            albums = getMedia.searchAlbums(query);
            // Guards get(0) against an empty album list.
            if (albums.size() != 0) {
                firstImage = albums.get(0).getFirstPic();
            }
            pictures = getMedia.searchImages(query);
            mQuery = query;
            mHandler.postDelayed(mDelayedLoad, SEARCH_DELAY_MS);
        } else {
            ((SearchActivity) getActivity()).setSpinner(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A search still waiting for its rows is dropped with the screen.
        mHandler.removeCallbacks(mDelayedLoad);
    }

    /**
     * Both rows are added even when empty, so the row count alone can't tell whether anything
     * matched.
     */
    public boolean hasResults() {
        return mRowsAdapter.size() > 0 && mResultsFound;
    }

    public void focusOnSearch() {
        // Needs the fragment's view to exist; the id is the Leanback search bar.
        getView().findViewById(R.id.lb_search_bar).requestFocus();
    }

    /**
     * new Handler() binds to the looper of the thread that created the fragment, so rows are built
     * on that thread.
     */
    private Runnable mDelayedLoad = new Runnable() {
        @Override
        public void run() {
            loadRows();
        }
    };

    private void loadRows() {

        // Header ids 0 and 1 are what the click listener uses to tell an album from a file.
        HeaderItem albumHeader = new HeaderItem(0, getContext().getString(R.string.album_results_for, mQuery));
        HeaderItem fileHeader = new HeaderItem(1, getContext().getString(R.string.file_results_for, mQuery));

        int albumSize = albums.size();
        int pictureSize = pictures.size();

        // A list with no matches gets a "no results" header, but its empty row is still added
        // below.
        if (albumSize == 0) {
            albumHeader = new HeaderItem(0, getContext().getString(R.string.no_album_results_for, mQuery));
        }
        if (pictureSize == 0) {
            fileHeader = new HeaderItem(1, getContext().getString(R.string.no_file_results_for, mQuery));
        }
        // Each search sets mResultsFound anew; hasResults also needs at least one row in the
        // adapter.
        mResultsFound = (albumSize + pictureSize) > 0;

        mAlbumAdapter = new ArrayObjectAdapter(new CardSearchAlbumPresenter());
        // The card id is the position in the search results; locked and favorite are always false
        // here.
        for (int i = 0; i < albumSize; i++) {
            String title = albums.get(i).getFolderName();
            String url = albums.get(i).getFirstPic();
            Boolean locked = false;
            Boolean favorite = false;
            mAlbumAdapter.add(buildAlbumInfo(title, url, albums.get(i).getNumberOfPics(), i, locked, favorite));
        }
        mPhotoAdapter = new ArrayObjectAdapter(new CardSearchItemPresenter());

        for (int i = 0; i < pictureSize; i++) {
            String title = pictures.get(i).getPictureName();
            String url = pictures.get(i).getPicturePath();
            Boolean locked = false;
            Boolean favorite = false;
            mPhotoAdapter.add(buildPhotoInfo(title, url, pictures.get(i).getFolderName(), i, locked, favorite));
        }

        mRowsAdapter.add(new ListRow(albumHeader, mAlbumAdapter));
        mRowsAdapter.add(new ListRow(fileHeader, mPhotoAdapter));

        ((SearchActivity) getActivity()).setSpinner(false);
    }

    /**
     * Card model for the album row: carries a picture count but no album name.
     */
    private static Photo buildAlbumInfo(String title, String imageUrl, int photoCount, int id, Boolean locked, Boolean favorite) {
        Photo albumInfo = new Photo();
        albumInfo.setId(id);
        albumInfo.setTitle(title);
        albumInfo.setCount(photoCount);
        albumInfo.setImageUrl(imageUrl);
        albumInfo.setLocked(locked);
        albumInfo.setFavorited(favorite);
        return albumInfo;
    }

    /**
     * Card model for the file row: carries the album name instead of a count.
     */
    private static Photo buildPhotoInfo(String title, String imageUrl, String albumName, int id, Boolean locked, Boolean favorite) {
        Photo photoInfo = new Photo();
        photoInfo.setId(id);
        photoInfo.setTitle(title);
        photoInfo.setImageUrl(imageUrl);
        photoInfo.setAlbumName(albumName);
        photoInfo.setLocked(locked);
        photoInfo.setFavorited(favorite);
        return photoInfo;
    }

    /**
     * Takes the text after the last dot, lowercases it and maps it with MimeTypeMap, e.g.
     * "/sdcard/DCIM/a.JPG" gives "jpg" and "image/jpeg". Returns null for a null url, no dot, a
     * dot at index 0 or an unknown extension.
     */
    public String getMimeType(String url) {
        String type;
        String extension = "";
        int i = url != null ? url.lastIndexOf('.') : 0;
        if (i > 0) {
            extension = url.substring(i+1);
        }

        if (!extension.equals("")) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        } else {
            type = null;
        }

        return type;
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and the regex strips
     * all non-ASCII characters, so "café" becomes "cafe" and letters outside ASCII vanish
     * entirely.
     */
    public static String unaccent(String src) {
        return Normalizer.normalize(src, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On OK, the recognized text is set as the query and submitted, which runs
        // onQueryTextSubmit; a cancel is only logged.
        if (requestCode == REQUEST_SPEECH) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    setSearchQuery(data, true);
                    break;
                case Activity.RESULT_CANCELED:
                    Log.i(TAG, "Recognizer canceled");
                    break;
            }
        }
    }

    private void setupListeners() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
        // Because the flag is false, the fragment launches an external recognizer activity instead
        // of listening inside the search view.
        if (!USE_INTERNAL_SPEECH_RECOGNIZER) {
            setSpeechRecognitionCallback(new SpeechRecognitionCallback() {
                @Override
                public void recognizeSpeech() {
                    // startActivityForResult needs an attached fragment, and the callback may
                    // arrive after detaching.
                    if (isAdded()) {
                        try {
                            startActivityForResult(getRecognizerIntent(), REQUEST_SPEECH);
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, "Cannot find activity for speech recognizer", e);
                        }
                    } else {
                        Log.e(TAG, "Can't perform search. Fragment is detached.");
                    }
                }
            });
        }
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Every item in both rows is a Photo from buildAlbumInfo or buildPhotoInfo.
            Photo clickedItem = (Photo) item;
            int rowId = (int) row.getHeaderItem().getId();
            if (rowId == 0) {
                    String url = clickedItem.getImageUrl();
                    // The folder comes from the album's first picture: "/sdcard/DCIM/Camera/a.jpg"
                    // gives "/sdcard/DCIM/Camera", and "/" is added back below.
                    String folderPath = url.substring(0, url.lastIndexOf('/'));
                    Intent intent;
                    intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("albumId", 0);
                    intent.putExtra("folderName", clickedItem.getTitle());
                    intent.putExtra("folderPath", folderPath + "/");
                    intent.putExtra("openAlbum", true);
                    // Clears the current task, so MainActivity starts as its only activity and the
                    // search screen is gone.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
            }
            if (rowId == 1) {
                // In the file row, any type containing "video" goes to an outside viewer, and
                // other known types go to PhotoIntentActivity; a null type does nothing.
                String mimeType = getMimeType(clickedItem.getImageUrl());
                Uri selectedUri = Uri.parse(clickedItem.getImageUrl());
                if (mimeType != null) {
                    if (mimeType.contains("video")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(selectedUri, mimeType);
                        // Checks that some app can play the video before starting it; if none can,
                        // a toast is shown instead.
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        } else {
                            Toasty.normal(getActivity(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), PhotoIntentActivity.class);
                        // Here the path becomes a file URI through Uri.fromFile, while the video
                        // branch passes the raw path to Uri.parse.
                        intent.setData(Uri.fromFile(new File(clickedItem.getImageUrl())));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        getActivity().startActivity(intent);
                    }
                }
            }
        }
    }

}
