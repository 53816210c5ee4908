/*
 * Shows the device's video albums as cards in a leanback vertical grid, with a title bar of four
 * orbs for menu, home, search and settings. onCreate reads preferences to pick the column count,
 * loads the album list through GetMedia, then setupFragment builds one card per album and
 * setupEventListeners wires the click and selection handlers. Clicking an album copies its folder
 * data into static fields of VideoBrowserActivity before switching to the video fragment, and
 * selecting a card drives the background through BackgroundHelper. A MediaStore observer
 * registered in onCreate and removed in onDestroy spins and recolors the menu orb when external
 * images change.
 */
package com.alremex.tvphoto.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchOrbView;
import androidx.leanback.widget.VerticalGridPresenter;

import com.alremex.tvphoto.R;
import com.alremex.tvphoto.TVPhotoApplication;
import com.alremex.tvphoto.activity.GeneralSettingsActivity;
import com.alremex.tvphoto.activity.PurchaseActivity;
import com.alremex.tvphoto.activity.SearchActivity;
import com.alremex.tvphoto.activity.VideoBrowserActivity;
import com.alremex.tvphoto.helper.BackgroundHelper;
import com.alremex.tvphoto.helper.GetMedia;
import com.alremex.tvphoto.helper.ImageFolder;
import com.alremex.tvphoto.helper.Photo;
import com.alremex.tvphoto.helper.SharedPrefs;
import com.alremex.tvphoto.ui.CardVideoPresenter;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class MainVideoFragment extends VerticalGridSupportFragment implements VideoBrowserActivity.OnBackPressedListener, View.OnFocusChangeListener {
	public static final String TAG = MainVideoFragment.class.getSimpleName();
	/**
	 * Static and shared by every instance: onCreate sets it from the tile size before
	 * setupFragment reads it, and the lock rule and the title-hiding rule read it again later.
	 */
	private static int NUM_COLUMNS = 4;
	private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 9323;

	private BackgroundHelper bgHelper;
	private BackgroundManager mBackgroundManager;
	private Drawable mDefaultBackground;
	private DisplayMetrics mMetrics;

	private ArrayObjectAdapter mAdapter;
	/**
	 * Static, yet reassigned on every onCreate, so it always points at the preferences of the most
	 * recently created fragment.
	 */
	private static SharedPrefs prefs;
	private Object mEntranceTransition;

	/**
	 * selectedPhoto holds the image URL of the last selected card and is reapplied as the
	 * background in onResume; firstImage is the fallback background used when the placeholder card
	 * is selected.
	 */
	String tileSize, selectedPhoto, firstImage;
	ContentObserver mediaObserver;
	Boolean isTV, freeVersion = false;
	boolean firstRun = true;
	int albumId = 0;
	int selectedItemPosition = 0;

	/**
	 * enableBack is true while one of the title orbs has focus and changes what doBack does;
	 * alreadyExecuted limits the media-changed toast to once per resume; rotateAnimation is true
	 * while the orb spin runs, so a new change does not start a second spin.
	 */
	Boolean enableBack = false, openAlbum = false, enableAlbumPath = false, alreadyExecuted = false, bgBlur = false, rotateAnimation = false;
	String albumPath = Environment.getExternalStorageDirectory().toString();
	ArrayList<ImageFolder> folds;
	GetMedia getMedia;
	SearchOrbView searchOrbView1, searchOrbView2, searchOrbView3, searchOrbView4;

	/**
	 * The three sets differ only in their start offset (-60, -120 and -180 px), so within the same
	 * 300 ms the farther orbs slide in faster, which gives a staggered reveal.
	 */
	private AnimationSet animationSetIn1, animationSetIn2, animationSetIn3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		((VideoBrowserActivity) getActivity()).setOnBackPressedListener(this);
		VideoBrowserActivity.currentFragment = MainVideoFragment.class.getSimpleName();
		TVPhotoApplication.enableUsbIntent = true;
		super.onCreate(savedInstanceState);

		getMedia = new GetMedia(getContext());
		prefs = new SharedPrefs(getContext(), getActivity().getPackageName() + "_preferences");
		isTV = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
		albumId = VideoBrowserActivity.albumId;
		openAlbum = VideoBrowserActivity.openAlbum;
		freeVersion = prefs.getBoolean("freeVersion", true);
		enableAlbumPath = prefs.getBoolean("settings_switch_album_path", false);
		albumPath = prefs.getString("settings_album_path", Environment.getExternalStorageDirectory().toString());
		tileSize = prefs.getString("settings_tile_size", "medium");
		VideoBrowserActivity.tileSize = tileSize;
		// Tile size maps small to 5 columns, medium to 4 and large to 3; any other value leaves
		// the static value from an earlier run, initially 4.
		if (tileSize.equals("small")) {
			NUM_COLUMNS = 5;
		}
		if (tileSize.equals("medium")) {
			NUM_COLUMNS = 4;
		}
		if (tileSize.equals("large")) {
			NUM_COLUMNS = 3;
		}
		// The album list must be loaded before setupFragment, which builds the cards from it.
		folds = getMedia.getAlbums("video");
		prepareBackgroundManager();
		setTitle(getString(R.string.video_browser));
		setupFragment();
		setupEventListeners();
		bgBlur = prefs.getBoolean("settings_album_background", false);
		bgHelper = new BackgroundHelper(getActivity());
		// With blur on, the background updates with no delay; without blur it waits 200,
		// presumably milliseconds, before updating.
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

		// When the activity asked to reopen an album, switching waits 100 ms on the main looper;
		// the flag is cleared both in the activity's static and in the field so the jump happens
		// only once, and the albumId read above selects the album.
		if (openAlbum) {
			final Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					VideoBrowserActivity videoBrowserActivity = new VideoBrowserActivity();
					VideoBrowserActivity.openAlbum = openAlbum = false;
					videoBrowserActivity.switchToFragment("VideoFragment");
				}
			}, 100);
		}
		// Registered last, after the grid and background are set up.
		checkMedia();

	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The listeners below treat orbs 2 to 4 being INVISIBLE as the collapsed-menu state and
		// VISIBLE as expanded.
		animationSetIn1 = new AnimationSet(true);
		Animation animationIn1 = new TranslateAnimation(-60, 0, 0, 0);
		animationIn1.setDuration(300);
		animationIn1.setFillAfter(true);
		animationSetIn1.addAnimation(animationIn1);
		// This single fade is shared by all three sets, so each orb fades in over 200 ms while it
		// slides.
		Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setStartOffset(0);
		fadeInAnimation.setDuration(200);
		animationSetIn1.addAnimation(fadeInAnimation);
		animationSetIn2 = new AnimationSet(true);
		Animation animationIn2 = new TranslateAnimation(-120, 0, 0, 0);
		animationIn2.setDuration(300);
		animationIn2.setFillAfter(true);
		animationSetIn2.addAnimation(animationIn2);
		animationSetIn2.addAnimation(fadeInAnimation);
		animationSetIn3 = new AnimationSet(true);
		Animation animationIn3 = new TranslateAnimation(-180, 0, 0, 0);
		animationIn3.setDuration(300);
		animationIn3.setFillAfter(true);
		animationSetIn3.addAnimation(animationIn3);
		animationSetIn3.addAnimation(fadeInAnimation);

		searchOrbView1 = getView().findViewById(R.id.title_orb1);
		searchOrbView2 = getView().findViewById(R.id.title_orb2);
		searchOrbView3 = getView().findViewById(R.id.title_orb3);
		searchOrbView4 = getView().findViewById(R.id.title_orb4);
		searchOrbView1.setVisibility(View.VISIBLE);
		searchOrbView1.setOrbIcon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_menu));
		searchOrbView2.setOrbIcon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_home));
		searchOrbView3.setOrbIcon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_search));
		searchOrbView4.setOrbIcon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings));

		// The first tap expands the menu and swaps the icon to refresh; a tap while it is expanded
		// finishes the activity and starts it again with openAlbum false, which reloads the album
		// list.
		searchOrbView1.setOnOrbClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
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
					Intent intent2 = new Intent(getActivity(), VideoBrowserActivity.class);
					intent2.putExtra("openAlbum", false);
					startActivity(intent2);
				}
			}
		});
		searchOrbView2.setOnOrbClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Context context = getActivity().getBaseContext();
				// Starts the app's own launch intent with CLEAR_TOP and CLEAR_TASK, so the current
				// task is replaced by a fresh start screen.
				Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
			}
		});
		searchOrbView3.setOnOrbClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});
		searchOrbView4.setOnOrbClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), GeneralSettingsActivity.class);
				intent.putExtra("version", "full");
				// Request code 1 is the one onActivityResult checks for a reload.
				startActivityForResult(intent, 1);
			}
		});
		// Focus reaching the menu orb expands it too, so moving up with the D-pad opens the menu
		// without a click.
		searchOrbView1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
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
		searchOrbView2.setOnFocusChangeListener(this);
		searchOrbView3.setOnFocusChangeListener(this);
		searchOrbView4.setOnFocusChangeListener(this);

	}

	@Override
	public View onInflateTitleView(LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.custom_title, parent, false);
	}


	public void checkMedia() {
		// Watches external image content, including descendant URIs (true); the Handler binds to
		// the looper of the thread calling checkMedia, the main thread from onCreate. Every change
		// restarts the spin unless one is running, but only the first change since the last
		// onResume turns on the orb color animation and shows the toast.
		getActivity().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				true, mediaObserver = new ContentObserver(new Handler()) {
					@Override
					public void onChange(boolean selfChange) {
						Log.d("your_tag", "External Media has been changed");
						super.onChange(selfChange);
						Context context = getContext();
						if (context != null && !rotateAnimation)
							rotate(searchOrbView1);
						if (context != null && !alreadyExecuted) {
							alreadyExecuted = true;
							searchOrbView1.enableOrbColorAnimation(true);
							searchOrbView1.setOrbColor(
									context.getResources().getColor(R.color.search_opaque),
									context.getResources().getColor(R.color.search_new)
							);
							Toasty.normal(context, R.string.mediastore_changed,
									AppCompatResources.getDrawable(context, R.drawable.ic_refresh)).show();
						}
					}
				});
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in checkMedia; it needs the activity, which is still
		// attached during onDestroy.
		getActivity().getContentResolver().unregisterContentObserver(mediaObserver);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Restores the background of the last selected card, re-enables the color animation if a
		// change arrived earlier, then clears the flag so the next change toasts again.
		bgHelper.setBackgroundUrl(selectedPhoto);
		if (alreadyExecuted) {
			searchOrbView1.enableOrbColorAnimation(true);
			searchOrbView1.setOrbColor(
					getContext().getResources().getColor(R.color.search_opaque),
					getContext().getResources().getColor(R.color.search_new)
			);
		}
		alreadyExecuted = false;
	}


	@Override
	public void doBack() {
		VideoBrowserActivity.albumId = 0;
		if (selectedItemPosition != 0 && enableBack == false) {
			setSelectedPosition(0);
		} else {
			getActivity().finish();
		}
	}


	public void setupFragment() {
		VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
		gridPresenter.setNumberOfColumns(NUM_COLUMNS);
		setGridPresenter(gridPresenter);
		mAdapter = new ArrayObjectAdapter(new CardVideoPresenter());
		Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
				"://" + getResources().getResourcePackageName(R.drawable.nomedia)
				+ '/' + getResources().getResourceTypeName(R.drawable.nomedia)
				+ '/' + getResources().getResourceEntryName(R.drawable.nomedia));
		int size = 0;
		try {
			if (folds == null || folds.isEmpty()) {
				size = 0;
			} else {
				size = folds.size();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no albums the grid holds one placeholder card titled no_video with id 0 and count
		// 0; the click and selection listeners recognize it by that title.
		if (size == 0) {
			String noMediaString = getString(R.string.no_video);
			mAdapter.add(buildPhotoInfo(noMediaString, String.valueOf(uri), 0, 0, false, false));
		}
		for (int i = 0; i < size; i++) {
			ImageFolder folder = folds.get(i);
			String name = folder.getFolderName();
			String thumbnailPath = folder.getFirstPic();
			int picNum = folder.getNumberOfPics();
			// The free version locks every card beyond the first row: with 4 columns, indices 0 to
			// 3 stay open and index 4 onward is locked. Each card's id is its index in folds,
			// which the click listener relies on.
			if (freeVersion && i > NUM_COLUMNS - 1) {
				mAdapter.add(buildPhotoInfo(name, thumbnailPath, picNum, i, true, false));
			} else {
				mAdapter.add(buildPhotoInfo(name, thumbnailPath, picNum, i, false, false));
			}
		}
		// setAdapter is posted to the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				setAdapter(mAdapter);
			}
		});
	}


	/**
	 * starVisible is stored as the photo's locked flag, which the click listener uses to open the
	 * purchase screen.
	 */
	private static Photo buildPhotoInfo(String name, String contentUrl, int picNum, int id, Boolean starVisible, Boolean showFavorited) {
		Photo photo = new Photo();
		photo.setId(id);
		photo.setTitle(name);
		photo.setCount(picNum);
		photo.setImageUrl(contentUrl);
		photo.setLocked(starVisible);
		photo.setFavorited(showFavorited);
		return photo;
	}


	/**
	 * A failed attach is caught and printed so fragment creation continues.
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

	private final class ItemViewClickedListener implements OnItemViewClickedListener {
		@Override
		public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
			// Checks run in order: placeholder card shows a tip; an album with zero items shows a
			// toast; id -1 opens favorites; otherwise the album opens. The locked check runs
			// separately afterwards, so a locked album both switches fragments and opens the
			// purchase screen.
			if (item instanceof Photo) {
				Photo photo = (Photo) item;
				if (photo.getTitle().equals(getString(R.string.no_video))) {
					// Show an error toast
					Toasty.normal(getActivity(), R.string.no_media_tip, Toast.LENGTH_LONG).show();
				} else {
					if (photo.getCount() == 0) {
						// Show an error toast
						Toasty.normal(getActivity(), R.string.no_item, Toast.LENGTH_LONG).show();
					} else if (photo.getId() == -1) {
						VideoBrowserActivity.showFavorites = true;
						VideoBrowserActivity videoBrowserActivity = new VideoBrowserActivity();
						videoBrowserActivity.switchToFragment("VideoFragment");
					} else {
						// The album id handed to the activity is one-based: card 0 becomes 1,
						// leaving 0 as the value doBack resets to.
						int albumId = photo.getId() + 1;
						Log.d(TAG, "Item: " + item.toString());
						// Card ids equal indices into folds, as assigned in setupFragment.
						ImageFolder image = folds.get(photo.getId());
						String folderName = image.getFolderName();
						String folderPath = image.getPath();
						String firstImage = image.getFirstPic();

						VideoBrowserActivity.folderName = folderName;
						VideoBrowserActivity.folderPath = folderPath;
						VideoBrowserActivity.albumId = albumId;
						VideoBrowserActivity.firstImage = firstImage;

						VideoBrowserActivity videoBrowserActivity = new VideoBrowserActivity();
						videoBrowserActivity.switchToFragment("VideoFragment");
					}

					if (photo.getLocked()) {
						Intent intent = new Intent(getActivity(), PurchaseActivity.class);
						intent.putExtra("version", "unlock_functions");
						ActivityOptionsCompat op = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity());
						Bundle bndlanimation = op.toBundle();
						startActivity(intent, bndlanimation);
					}
				}

			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		enableBack = hasFocus;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == 1) {
				// Settings return triggerUpdate to ask for a reload; the activity then finishes
				// and restarts with its own intent so new preferences take effect. Any exception
				// here is caught and printed.
				boolean triggerUpdate = data != null && data.getBooleanExtra("triggerUpdate", false);
				if (triggerUpdate) {
					// Reload when returning from the settings
					getActivity().finish();
					startActivity(getActivity().getIntent());
				}
			}
		} catch (Exception e) {
			System.out.println("Error " + e.getMessage());
		}
	}


	protected OnItemViewSelectedListener getDefaultItemSelectedListener() {
		return new OnItemViewSelectedListener() {
			@Override
			public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
									   RowPresenter.ViewHolder rowViewHolder, Row row) {

				if (item instanceof Photo) {
					Photo photo = (Photo) item;
					if (!photo.getTitle().equals(getString(R.string.no_video))) {
						selectedPhoto = photo.getImageUrl();
						bgHelper.setBackgroundUrl(selectedPhoto);
					} else {
						bgHelper.setBackgroundUrl(firstImage);
					}

				}

				// The title bar shows only while a first-row card is selected: with 4 columns,
				// positions 0 to 3 show it and position 4 hides it.
				selectedItemPosition = mAdapter.indexOf(item);
				//For the search orb
				if (selectedItemPosition >= NUM_COLUMNS) {
					showTitle(false);
				} else {
					showTitle(true);
				}
			}
		};
	}


	private void setupEventListeners() {
		setOnItemViewClickedListener(new ItemViewClickedListener());
		setOnItemViewSelectedListener(getDefaultItemSelectedListener());
	}

	//Checks whether a job with the given id is pending
	public static boolean isJobIdRunning(Context context, int jobId) {
		// Scans all pending jobs for the given id; a missing scheduler counts as not running.
		JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		if (scheduler != null) {
			for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
				// if we find the jobId on the list then it's scheduled so we return true
				if (jobInfo.getId() == jobId) {
					return true;
				}
			}
		}
		return false;
	}

	public static void stopJob(Context context, int jobId) {
		JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		// Cancels the job by id.
		scheduler.cancel(jobId);
	}

	/**
	 * Spins the view a full turn per 1000 ms, repeated 5 times for six turns, about six seconds.
	 * The orb is tagged "rotate" while spinning and "null" afterwards; at the end the menu icon
	 * returns only if the menu is still collapsed, and listeners are removed so the animator keeps
	 * no reference.
	 */
	public void rotate(final View view) {
		searchOrbView1.setTag("rotate");
		searchOrbView1.setOrbIcon(AppCompatResources.getDrawable(view.getContext(), R.drawable.ic_refresh));
		final ObjectAnimator rotate = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
		rotate.setRepeatCount(5);
		rotate.setDuration(1000);
		rotate.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				rotateAnimation = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				rotateAnimation = false;
				searchOrbView1.setTag("null");
				if (searchOrbView2.getVisibility() == View.INVISIBLE) {
					searchOrbView1.setOrbIcon(AppCompatResources.getDrawable(view.getContext(), R.drawable.ic_menu));
				}
				rotate.removeAllListeners();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		rotate.start();
	}
}
