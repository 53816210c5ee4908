/*
 * Builds a leanback settings screen from one preferences XML and carries out what its entries do.
 * The host fragment starts a PrefFragment for the whole tree, or for a nested screen chosen by its
 * key, and each PrefFragment pushes itself onto a shared static stack while attached so the host's
 * findPreference reaches the newest screen. The root screen wires listeners that write values into
 * a SharedPrefs store, shows or hides entries by device type, launch extras and a hidden-mode
 * flag, and sets triggerUpdate when a change should make other screens reload. Clicks open
 * pickers, purchase screens and system settings, or add and remove home-screen preview channels
 * whose ids are kept in the same store.
 */
package com.alremex.tvphoto.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.FileProvider;
import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.DialogPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;
import androidx.tvprovider.media.tv.Channel;
import androidx.tvprovider.media.tv.ChannelLogoUtils;
import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat;

import com.alremex.tvphoto.ChannelUpdate;
import com.alremex.tvphoto.R;
import com.alremex.tvphoto.TVPhotoApplication;
import com.alremex.tvphoto.activity.AnimationSampleActivity;
import com.alremex.tvphoto.activity.DirectoryPickerActivity;
import com.alremex.tvphoto.activity.FavoritesImportExportActivity;
import com.alremex.tvphoto.activity.PhotoPagerActivity;
import com.alremex.tvphoto.activity.PurchaseActivity;
import com.alremex.tvphoto.activity.SplashActivity;
import com.alremex.tvphoto.activity.VideoBrowserActivity;
import com.alremex.tvphoto.helper.GetMedia;
import com.alremex.tvphoto.helper.PictureFacer;
import com.alremex.tvphoto.helper.SharedPrefs;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.Stack;

/**
 * Host of the settings screens. Its static fields are shared by every PrefFragment, so values set
 * while one screen is built stay visible to later screens and to click handlers that run
 * afterwards.
 */
public class GeneralSettingsFragment extends LeanbackSettingsFragment implements DialogPreference.TargetFragment {
    /**
     * Filled by the channel builders from the current picture list. Index i of both arrays refers
     * to the same picture: its path and its name.
     */
    static String[] albumImages, albumImageTitles;
    static ArrayList<PictureFacer> allpictures;
    static int imageCount;
    static Boolean isTV, isGoogleTV;
    /**
     * Starts at the external storage root when the class loads and is replaced in
     * onCreatePreferences by the stored album path.
     */
    static String path = Environment.getExternalStorageDirectory().toString(), pickedAlbumDirectory;
    static int ImagesCount;
    /**
     * Whether the recent channel is believed to exist. It is set from the stored channel id when
     * the root screen is built and flipped by the enable and disable methods, and it decides
     * whether a click on the switch adds or removes the channel.
     */
    private static Boolean recentChannel = false;
    /**
     * Same role as recentChannel, for the random channel.
     */
    private static Boolean randomChannel = false;
    /**
     * The host's findPreference reads the top of this stack, which is the most recently attached
     * PrefFragment still attached. Calling peek on an empty stack throws.
     */
    private static final Stack<Fragment> fragments = new Stack<>();
    private static final Handler mHandler = new Handler();
    /**
     * Provider URI that every preview program row of both channels is inserted into.
     */
    private static final Uri PREVIEW_PROGRAMS_CONTENT_URI = Uri.parse("content://android.media.tv/preview_program");
    /**
     * Request code for the system prompt that asks to show a channel. It differs from the codes 1
     * to 4 that onActivityResult checks, so none of those branches run for it.
     */
    private static final int MAKE_BROWSABLE_REQUEST_CODE = 9001;

    /**
     * Created in the host's onCreateView. The source listener and both channel builders use it, so
     * it must exist before any of those runs.
     */
    static GetMedia getMedia;
    /**
     * Handles to entries of the root screen, looked up while that screen is built and reused later
     * by click handlers.
     */
    static Preference albumPath,daydreamPath, unLock, buyScreensaver;
    static SwitchPreference enableAlbumPath, enableDaydreamPath;
    /**
     * Recreated each time a PrefFragment builds its preferences. It always opens the store named
     * after the package plus "_preferences".
     */
    private static SharedPrefs prefs;
    private static SharedPrefs favs;

    static String packageName;
    /**
     * Mirrors the stored "show_hidden" flag. Five quick taps on About toggle both together.
     */
    static boolean hiddenShow;
    static ListPreference ssOff;
    /**
     * Taps on About counted inside one window, which starts at startMillis and lasts 3 seconds.
     */
    private static int aboutClick = 0;
    private static long startMillis = 0;
    /**
     * Number of programs the random channel gets: the picture count, capped at 20.
     */
    static int randomLoop = 20;
    /**
     * Number of programs the recent channel gets: the picture count, capped at 20.
     */
    static int recentLoop = 20;
    /**
     * Reset to false when the root screen is built and set to true by changes that affect the
     * gallery, so a reader sees only changes made since then.
     */
    public static Boolean triggerUpdate = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The media helper is built after super has created the view and is bound to the host
        // activity.
        View v =  super.onCreateView(inflater, container, savedInstanceState);
        getMedia = new GetMedia(getActivity());
        return v;
    }

    @Override
    public void onPreferenceStartInitialScreen() {
        // A null root key makes the new fragment inflate the whole XML instead of a subtree.
        startPreferenceFragment(buildPreferenceFragment(R.xml.general_settings, null));
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment preferenceFragment, Preference pref) {
        // Returning false leaves fragment-type preferences to the default handling.
        return false;
    }


    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment preferenceFragment, PreferenceScreen pref) {
        // A nested PreferenceScreen opens as a new PrefFragment rooted at that screen's key within
        // the same XML. Returning true tells leanback the request is handled.
        PreferenceFragment frag = buildPreferenceFragment(R.xml.general_settings, pref.getKey());
        startPreferenceFragment(frag);

        return true;
    }

    @Override
    public Preference findPreference(CharSequence prefKey) {
        // Delegates to the fragment on top of the stack. While a nested screen is open, lookups
        // therefore search that screen and not the root.
        return ((PreferenceFragment) fragments.peek()).findPreference(prefKey);
    }

    /**
     * Packs the resource id and the root key into arguments, which PrefFragment reads back in
     * onCreatePreferences.
     */
    private PreferenceFragment buildPreferenceFragment(int preferenceResId, String root) {
        PreferenceFragment fragment = new PrefFragment();
        Bundle args = new Bundle();
        args.putInt("preferenceResource", preferenceResId);
        args.putString("root", root);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Scans this app's pending jobs and returns true at the first id match. With no scheduled jobs
     * the loop does not run and the result is false.
     */
    public static boolean isJobIdRunning(Context context, int jobId) {
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo jobInfo : js.getAllPendingJobs()) {
            if (jobInfo.getId() == jobId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels the job with this id through JobScheduler.
     */
    public static void stopJob(Context context, int jobId) {
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        js.cancel(jobId);
    }

    /**
     * One page of settings. The root instance does most of the setup, and nested instances only
     * handle the overlay screen.
     */
    public static class PrefFragment extends LeanbackPreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The title is set only when the launching intent has no extras. That is the same case
            // in which the root screen hides most entries further down.
            if (getActivity().getIntent().getExtras() == null) {
                setTitle(getString(R.string.screensaver_settings));
            }
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            // True only when the default home activity belongs to the given package. The channel
            // switches use this to keep only one of the two channels on that home app.
            isGoogleTV = checkHome("com.google.android.apps.tv.launcherx");
            packageName = getActivity().getPackageName();

            prefs = new SharedPrefs(getActivity(), packageName + "_preferences");


            String root = getArguments().getString("root", null);
            int prefResId = getArguments().getInt("preferenceResource");
            // addPreferencesFromResource inflates the whole XML, while setPreferencesFromResource
            // inflates only the subtree under the root key.
            if (root == null) {
                addPreferencesFromResource(prefResId);
            } else {
                setPreferencesFromResource(prefResId, root);
            }
            // Everything in this block runs only for the root screen. Nested screens skip it.
            if (root == null) {
                Bundle extras = getActivity().getIntent().getExtras();
                // Cleared here so only changes made after the root screen opens raise the flag.
                triggerUpdate = false;
                isTV = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
                path = prefs.getString("settings_album_path", Environment.getExternalStorageDirectory().toString());

                enableAlbumPath = (SwitchPreference) findPreference("settings_switch_album_path");
                albumPath = (Preference) findPreference("settings_album_path");
                // The album path entry is enabled only while its switch is on, and then its
                // summary shows the stored path.
                if (enableAlbumPath.isChecked()) {
                    albumPath.setEnabled(true);
                    pickedAlbumDirectory = prefs.getString("settings_album_path", null);
                    albumPath.setSummary(pickedAlbumDirectory);
                } else {
                    albumPath.setEnabled(false);
                }

                ListPreference screensaverSource = (ListPreference) findPreference("settings_screensaver_source");


                // When the source is "directory", the summary shows the stored folder next to the
                // label.
                if (screensaverSource.getValue().equals("directory")) {
                    String dayDreamPath = prefs.getString("settings_daydream_path", "");
                    screensaverSource.setSummary(getString(R.string.directory) + ": " + dayDreamPath);
                }

                // Returns false, so the list never persists newValue by itself, and each branch
                // sets the value explicitly. "directory" opens the picker with request code 2 and
                // takes the value at once; onActivityResult reverts it to "gallery" if the picker
                // does not return OK. "favorites" falls back to "gallery" when the favorites list
                // is null or empty.
                screensaverSource.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if (newValue.equals("directory")) {
                            Intent intent = new Intent(getActivity(), DirectoryPickerActivity.class);
                            Bundle b = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle();
                            startActivityForResult(intent, 2, b);
                            screensaverSource.setValue(newValue.toString());
                        }
                        if (newValue.equals("favorites")) {
                            ArrayList<String> files = new ArrayList<>();
                            files = getMedia.getFavoritesList();
                            if (files == null || files.size() == 0) {
                                Toast.makeText(getActivity(), getString(R.string.no_favorites), Toast.LENGTH_LONG).show();
                                screensaverSource.setValue("gallery");
                                screensaverSource.setSummary(getString(R.string.entire_gallery));
                            } else {
                                screensaverSource.setValue(newValue.toString());
                                screensaverSource.setSummary(getString(R.string.favorites));
                            }
                        }

                        if (newValue.equals("gallery")) {
                            screensaverSource.setValue(newValue.toString());
                            screensaverSource.setSummary(getString(R.string.entire_gallery));
                        }

                        // Because this returns false, only the setValue calls above change the
                        // stored choice.
                        return false;
                    }
                });



                unLock = (Preference) findPreference("unlock_tvphoto");
                buyScreensaver = (Preference) findPreference("buy_screensaver");
                ssOff = (ListPreference) findPreference("screensaver_off");
                Preference about = (Preference) findPreference("settings_about");
                // The About summary is the version label followed by a fixed version string.
                about.setSummary(getString(R.string.version) + "1.0210514");

                // Hidden mode, restored from the store, always shows the screensaver-off list. The
                // two purchase test entries are shown as well only on a debuggable build.
                hiddenShow = prefs.getBoolean("show_hidden", false);
                // Purchase test entries are only shown on debuggable builds
                if (hiddenShow) {
                    if (isDebuggable(TVPhotoApplication.getContext())) {
                        unLock.setVisible(true);
                        buyScreensaver.setVisible(true);
                    }
                    ssOff.setVisible(true);
                } else {
                    unLock.setVisible(false);
                    buyScreensaver.setVisible(false);
                    ssOff.setVisible(false);
                }

                final ListPreference orderBy = (ListPreference) findPreference("settings_order_by");
                // This listener and the next two follow the same pattern. Each stores the value
                // itself, shows the chosen entry's label as the summary, and raises triggerUpdate;
                // returning false keeps the list from storing the value a second time.
                orderBy.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        orderBy.setValue(newValue.toString());
                        preference.setSummary(orderBy.getEntry());
                        triggerUpdate = true;
                        return false;
                    }
                });

                final ListPreference orderAlbumBy = (ListPreference) findPreference("settings_album_order_by");
                orderAlbumBy.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        orderAlbumBy.setValue(newValue.toString());
                        preference.setSummary(orderAlbumBy.getEntry());
                        triggerUpdate = true;
                        return false;
                    }
                });

                final ListPreference tileSize = (ListPreference) findPreference("settings_tile_size");
                tileSize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        tileSize.setValue(newValue.toString());
                        preference.setSummary(tileSize.getEntry());
                        triggerUpdate = true;
                        return false;
                    }
                });

                final ListPreference slideshowScrollDuration = (ListPreference) findPreference("settings_slideshow_scroll_duration");
                // The duration is stored in seconds and counted from 1, so the entry index is the
                // value minus one. For example, a stored 3 selects index 2. A value of 0 or less
                // leaves the index unchanged, but the summary still shows the number.
                int value = prefs.getInt("slideshow_scroll_duration", 3);

                if (value > 0) {
                    slideshowScrollDuration.setValueIndex(value - 1);
                }
                slideshowScrollDuration.setSummary(value + " " + getString(R.string.sec));

                slideshowScrollDuration.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The new value is parsed as whole seconds, and its entry index is derived
                        // as that number minus one. For example, "4" is stored as 4 and selects
                        // index 3.
                        prefs.putInt("slideshow_scroll_duration", Integer.parseInt(newValue.toString()));
                        slideshowScrollDuration.setValueIndex(Integer.parseInt(newValue.toString()) - 1);
                        slideshowScrollDuration.setSummary(slideshowScrollDuration.getEntry());
                        return false;
                    }
                });

                final ListPreference slideshowInterval = (ListPreference) findPreference("settings_slideshow_interval");
                // Values below 6 are used directly as the entry index. For example, 5 selects
                // index 5. Larger values, which come from manual entry, select index 0, and the
                // summary still shows the actual seconds.
                int slideshowIntervalValue = prefs.getInt("slideshow_interval", 5);

                if (slideshowIntervalValue < 6) {
                    slideshowInterval.setValueIndex(slideshowIntervalValue);
                } else {
                    slideshowInterval.setValueIndex(0);
                }
                slideshowInterval.setSummary(slideshowIntervalValue + " " + getString(R.string.sec));

                slideshowInterval.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The entry whose value is "0" opens a number dialog for a manual interval
                        // and does not store 0 itself.
                        if (newValue.toString().equals("0")) {
                            final EditText inputEditTextField = new EditText(getActivity());
                            // The decimal flag lets a value such as "2.5" be typed, but
                            // isStringInt rejects it, so it ends in the incorrect-value toast.
                            inputEditTextField.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            inputEditTextField.setSingleLine();
                            inputEditTextField.setImeOptions(EditorInfo.IME_ACTION_DONE);

                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.settings_slideshow_interval_manual)
                                    .setView(inputEditTextField)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String sec = inputEditTextField.getText().toString();
                                            // Only whole numbers above zero are stored. For
                                            // example, "0" parses but fails the check, and "abc"
                                            // fails to parse; both only show a toast and keep the
                                            // old interval.
                                            if (isStringInt(sec)) {
                                                int secInt = Integer.parseInt(sec);
                                                if (secInt > 0) {
                                                    prefs.putInt("slideshow_interval", secInt);
                                                    // A manual interval keeps index 0 selected, and the
                                                    // typed seconds appear in the summary.
                                                    slideshowInterval.setValueIndex(0);
                                                    slideshowInterval.setSummary(sec + " " + getString(R.string.sec));
                                                } else {
                                                    Toast.makeText(getActivity(), getString(R.string.incorrect_value), Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(getActivity(), getString(R.string.incorrect_value), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null).create().show();
                        } else {
                            // A preset value serves as both the stored seconds and the entry
                            // index. For example, "3" stores 3 and selects index 3.
                            prefs.putInt("slideshow_interval", Integer.parseInt(newValue.toString()));
                            slideshowInterval.setValueIndex(Integer.parseInt(newValue.toString()));
                            slideshowInterval.setSummary(slideshowInterval.getEntry());
                        }
                        return false;
                    }
                });

                findPreference("settings_album_path").setSummary(prefs.getString("settings_album_path", ""));
                // The listener accepts only an existing directory and stores it with exactly one
                // trailing slash. For example, "/sdcard/DCIM" is stored as "/sdcard/DCIM/", while
                // the summary shows the text as typed. Returning false means only the putString
                // here persists the path.
                findPreference("settings_album_path").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        String newPath = newValue.toString();
                        File source = new File(newPath);

                        if (source.isDirectory()  && source.length() != 0) {
                            if (newPath.substring(newPath.length() - 1).equals("/")) {
                                prefs.putString("settings_album_path", newValue.toString());
                            } else {
                                prefs.putString("settings_album_path", newValue.toString() + "/");
                            }
                            preference.setSummary(newValue.toString());
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.path_not_valid), Toast.LENGTH_LONG).show();
                        }
                        return false;
                    }
                });

                // Channel options appear only on Android O or later on a leanback device.
                // Otherwise the category and both switches are hidden.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isTV) {
                    // A stored id of 0, the default, means no channel has been recorded.
                    Long channelRecent = prefs.getLong("channelRecent", 0L);
                    Long channelRandom = prefs.getLong("channelRandom", 0L);

                    // a stored channel id means the recent channel exists
                    if (channelRecent == 0) {
                        recentChannel = false;
                    } else {
                        recentChannel = true;
                    }

                    // The switch is checked when a channel id is stored. Otherwise only its
                    // default value changes, and its current checked state is left as it was.
                    if (recentChannel) {
                        ((SwitchPreference) findPreference("settings_recent")).setChecked(true);
                    } else {
                        findPreference("settings_recent").setDefaultValue(false);
                    }

                    // a stored channel id means the random channel exists
                    if (channelRandom == 0) {
                        randomChannel = false;
                    } else {
                        randomChannel = true;
                    }

                    if (randomChannel) {
                        ((SwitchPreference) findPreference("settings_random")).setChecked(true);
                    } else {
                        findPreference("settings_random").setDefaultValue(false);
                    }

                } else {
                    PreferenceCategory channelPrefs = (PreferenceCategory) findPreference("channel_category");
                    SwitchPreference channelRecentPref = (SwitchPreference) findPreference("settings_recent");
                    SwitchPreference channelRandomPref = (SwitchPreference) findPreference("settings_random");
                    channelRecentPref.setVisible(false);
                    channelRandomPref.setVisible(false);
                    channelPrefs.setVisible(false);
                }

                // The summary shows the combined size of the internal and external cache
                // directories.
                findPreference("settings_clear_cache").setSummary(getCache());

                // Both flags default to true, so the unlock and buy entries stay visible until a
                // stored false hides them.
                Boolean lockScreensaver = prefs.getBoolean("screensaverLocked", true);
                Boolean freeScreensaver = prefs.getBoolean("freeVersion", true);

                if (!Boolean.valueOf(freeScreensaver)) {
                    findPreference("settings_unlock_tvphoto").setVisible(false);
                }

                if (!lockScreensaver) {
                    findPreference("settings_buy_screensaver").setVisible(false);
                }

                // Without launch extras, the gallery, channel, maintenance and video entries are
                // hidden, which matches the screensaver title set in onViewCreated for the same
                // case.
                if (extras == null) {
                    findPreference("settings_switch_album_path").setVisible(false);
                    findPreference("settings_album_path").setVisible(false);
                    findPreference("settings_album_order_by").setVisible(false);
                    findPreference("settings_order_by").setVisible(false);
                    findPreference("settings_transform").setVisible(false);
                    findPreference("settings_screensaver").setVisible(false);
                    findPreference("settings_tile_size").setVisible(false);
                    findPreference("channel_category").setVisible(false);
                    findPreference("settings_text_fields").setVisible(false);
                    findPreference("settings_maintenance").setVisible(false);
                    findPreference("settings_show_videos").setVisible(false);
                    findPreference("settings_video_browser").setVisible(false);
                    findPreference("settings_album_background").setVisible(false);
                }

            }
            // Only the overlay subscreen runs this block. There, the extension switch is shown
            // only while the file-name switch is on.
            if (Objects.equals(root, "settings_screensaver_overlay")) {
                SwitchPreference showFileName    = (SwitchPreference) findPreference("settings_screensaver_filename_switch");
                SwitchPreference hideFileNameExtension    = (SwitchPreference) findPreference("settings_screensaver_filename_extension_hide");
                // At build time the extension switch is only made visible. When the file-name
                // switch is off, the visibility from the XML stands.
                if (showFileName.isChecked()) {
                    hideFileNameExtension.setVisible(true);
                }

                showFileName.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if ((boolean)newValue) {
                            hideFileNameExtension.setVisible(true);
                        } else {
                            hideFileNameExtension.setVisible(false);
                        }

                        // Returning true lets the switch persist its new state, unlike the list
                        // listeners above.
                        return true;
                    }
                });
            }
        }

        /**
         * Reads the debuggable bit from the application flags of the given context.
         */
        public static boolean isDebuggable(Context context) {
            return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }

        /**
         * True only when Integer.parseInt accepts the whole string. For example, "12" gives true,
         * while "", "1.5" and "12a" give false.
         */
        public boolean isStringInt(String s) {
            try {
                Integer.parseInt(s);
                return true;
            } catch (NumberFormatException ex) {
                return false;
            }
        }

        @Override
        public boolean onPreferenceTreeClick(final Preference preference) {
            if (preference.getKey().equals("settings_screensaver")) {
                // On a leanback device the screensaver entry opens the TV settings activity by
                // explicit component; on other devices it uses the dream settings action. A
                // missing activity shows a toast instead of crashing.
                if (isTV) {
                    ComponentName toLaunch = new ComponentName("com.android.tv.settings", "com.android.tv.settings.device.display.daydream.DaydreamActivity");
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.setComponent(toLaunch);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), R.string.settings_intent_error, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Intent intent = new Intent(Settings.ACTION_DREAM_SETTINGS);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            if (preference.getKey().equals("settings_animation_sample")) {
                startActivity(new Intent(getActivity(), AnimationSampleActivity.class));
            }

            // The unlock purchase uses request code 3 and the screensaver purchase uses 4.
            // onActivityResult hides the matching entry on success.
            if (preference.getKey().equals("settings_unlock_tvphoto")) {
                Intent intent = new Intent(getActivity(), PurchaseActivity.class);
                intent.putExtra("version", "unlock_functions");
                Bundle b = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle();
                startActivityForResult(intent, 3, b);
            }

            if (preference.getKey().equals("settings_buy_screensaver")) {
                Intent intent = new Intent(getActivity(), PurchaseActivity.class);
                intent.putExtra("version", "unlock_screensaver");
                Bundle b = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle();
                startActivityForResult(intent, 4, b);
            }

            // The hidden test entries open the same purchase screens with the same request codes
            // and add a "dev" extra set to true.
            if (preference.getKey().equals("unlock_tvphoto")) {
                Intent intent = new Intent(getActivity(), PurchaseActivity.class);
                intent.putExtra("version", "unlock_functions");
                intent.putExtra("dev", true);
                Bundle b = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle();
                startActivityForResult(intent, 3, b);
            }

            if (preference.getKey().equals("buy_screensaver")) {
                Intent intent = new Intent(getActivity(), PurchaseActivity.class);
                intent.putExtra("version", "unlock_screensaver");
                intent.putExtra("dev", true);
                Bundle b = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle();
                startActivityForResult(intent, 4, b);
            }

            if (preference.getKey().equals("settings_switch_album_path")) {
                triggerUpdate = true;
            }

            // The picker result arrives under request code 1. The update flag is raised before any
            // folder is chosen.
            if (preference.getKey().equals("settings_album_path")) {
                Intent intent = new Intent(getActivity(), DirectoryPickerActivity.class);
                Bundle b = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle();
                startActivityForResult(intent, 1, b);
                triggerUpdate = true;
            }

            if (preference.getKey().equals("settings_show_videos")) {
                triggerUpdate = true;
            }

            if (preference.getKey().equals("settings_video_browser")) {
                // Shows a toast with the video icon, then opens the video browser on the host
                // activity.
                Toasty.normal(getActivity(), R.string.video_browser, AppCompatResources.getDrawable(getActivity(), R.drawable.ic_control_video_browser)).show();
                Intent i = new Intent(getActivity(), VideoBrowserActivity.class);
                getActivity().startActivity(i);
            }

            // This picker shares request code 2 with the screensaver-source listener, so its
            // result goes through the same branch.
            if (preference.getKey().equals("settings_daydream_path")) {
                Intent intent = new Intent(getActivity(), DirectoryPickerActivity.class);
                Bundle b = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle();
                startActivityForResult(intent, 2, b);
            }


            // The switch has already toggled by the time this click is delivered, so isChecked
            // reports the new state.
            if (preference.getKey().equals("settings_switch_album_path")) {
                if (!enableAlbumPath.isChecked()) {
                    albumPath.setEnabled(false);
                    albumPath.setSummary(null);
                } else {
                    albumPath.setEnabled(true);
                    String pickedAlbumDirectory = prefs.getString("settings_album_path", null);
                    if (pickedAlbumDirectory != null) {
                        albumPath.setSummary(pickedAlbumDirectory);
                        // Writes the same stored path back unchanged.
                        prefs.putString("settings_album_path", pickedAlbumDirectory);
                    }
                }

            }

            if (preference.getKey().equals("settings_switch_daydream_path")) {
                if (!enableDaydreamPath.isChecked()) {
                    daydreamPath.setEnabled(false);
                    daydreamPath.setSummary(null);
                } else {
                    Toast.makeText(getActivity(), R.string.settings_daydream_path_info, Toast.LENGTH_LONG).show();
                    daydreamPath.setEnabled(true);
                    String dayPath = prefs.getString("settings_daydream_path", null);
                    // With no daydream path stored, the album path entry's current summary is used
                    // and stored as the daydream path.
                    if (dayPath == null) {
                        dayPath = String.valueOf(albumPath.getSummary());
                    }
                    daydreamPath.setSummary(dayPath);
                    prefs.putString("settings_daydream_path", dayPath);
                }
            }

            if (preference.getKey().equals("settings_album_background")) {
                triggerUpdate = true;
            }

            if (preference.getKey().equals("settings_recent")) {
                // The stored-state flag, not the switch, decides between adding and removing. On
                // the home app matched by checkHome, enabling this channel first removes the
                // random channel and unchecks its switch, so only one of the two exists there.
                if (!recentChannel) {
                    if (isGoogleTV && randomChannel) {
                        disableRandomChannel();
                        ((SwitchPreference) findPreference("settings_random")).setChecked(false);
                    }
                    enableRecentChannel();
                } else {
                    disableRecentChannel();
                }
            }

            if (preference.getKey().equals("settings_random")) {
                // Mirror of the recent-channel block: on that home app, the recent channel is
                // removed before the random one is added.
                if (!randomChannel) {
                    if (isGoogleTV && recentChannel) {
                        disableRecentChannel();
                        ((SwitchPreference) findPreference("settings_recent")).setChecked(false);
                    }
                    enableRandomChannel();
                } else {
                    disableRandomChannel();
                }
            }

            if (preference.getKey().equals("settings_favorites")) {
                startActivity(new Intent(getActivity(), FavoritesImportExportActivity.class),
                        ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle());
            }


            if (preference.getKey().equals("settings_restore_defaults")) {
                // Confirming clears all app data through ActivityManager, which includes the
                // stored preferences and channel ids.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityManager act = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                                act.clearApplicationUserData();
                                triggerUpdate = true;
                                Toast.makeText(getActivity(), getString(R.string.deafults_restored), Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };

                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.are_you_sure)
                        .setMessage(R.string.clear_data)
                        .setPositiveButton(R.string.yes, dialogClickListener)
                        .setNegativeButton(R.string.no, dialogClickListener)
                        .show();

                // Focus moves to "no", so pressing OK straight away cancels the action.
                Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.requestFocus();
            }

            if (preference.getKey().equals("settings_clear_cache")) {
                // Confirming deletes only the internal cache directory. The summary is then
                // recomputed from both cache directories.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                deleteCache(getActivity());
                                triggerUpdate = true;
                                Toast.makeText(getActivity(), getString(R.string.cache_cleared), Toast.LENGTH_SHORT).show();
                                findPreference("settings_clear_cache").setSummary(getCache());
                                dialog.dismiss();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };

                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.are_you_sure)
                        .setPositiveButton(R.string.yes, dialogClickListener)
                        .setNegativeButton(R.string.no, dialogClickListener)
                        .show();

                Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.requestFocus();
            }

            // The first tap, or any tap more than 3 seconds after startMillis, opens a new window
            // with a count of 1 and schedules a check 1.5 seconds later. Taps inside the window
            // raise the count. For example, taps at 0, 0.5, 1.0, 1.5 and 2.0 seconds reach 5 and
            // toggle hidden mode, and the scheduled check finds a count above 1, so no details
            // page opens.
            if (preference.getKey().equals("settings_about")) {

                long time = System.currentTimeMillis();


                if (startMillis != 0 && (time - startMillis <= 3000)) {
                    aboutClick++;
                } else {
                    // Wait 1.5 seconds; a single tap opens the app details
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            // The app details page opens only if no second tap arrived within the
                            // 1.5 seconds.
                            if (aboutClick == 1) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + packageName));
                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, 1500);

                    startMillis = time;
                    aboutClick = 1;

                }

                // Resetting the count to 0 here keeps the next block from undoing the toggle
                // during the same click.
                if (aboutClick == 5 && !hiddenShow) {
                    aboutClick = 0;
                    // Purchase test entries are only shown on debuggable builds

                    if (isDebuggable(TVPhotoApplication.getContext())) {
                        unLock.setVisible(true);
                        buyScreensaver.setVisible(true);
                    }

                    ssOff.setVisible(true);

                    prefs.putBoolean("show_hidden", true);
                    hiddenShow = true;
                    Toast.makeText(getActivity(), getString(R.string.show_hidden), Toast.LENGTH_LONG).show();
                }

                // Five quick taps while hidden mode is on hide the three entries again and store
                // false.
                if (aboutClick == 5 && hiddenShow) {
                    aboutClick = 0;
                    unLock.setVisible(false);
                    buyScreensaver.setVisible(false);
                    ssOff.setVisible(false);
                    prefs.putBoolean("show_hidden", false);
                    hiddenShow = false;
                }
            }

            return super.onPreferenceTreeClick(preference);

        }

        private boolean checkHome(String packageName) {
            // Resolves the default handler of the HOME intent and compares its package. A result
            // without activity info counts as no match.
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            final ResolveInfo homeInfo = getActivity().getPackageManager().resolveActivity(
                    homeIntent, 0);
            if (homeInfo.activityInfo == null) {
                return false;
            }
            return packageName.equals(homeInfo.activityInfo.packageName);
        }

        /**
         * Replaces any stored recent channel with a new preview channel on the calling thread. It
         * stores the new id and logo, loads the "recent" pictures, and adds up to 20 programs.
         * Each program's path and program id are stored under "recent_pic"+i and "recent"+i.
         * Finally it asks the system to show the channel.
         */
        private void enableRecentChannel() {
            long channelRecent = prefs.getLong("channelRecent", 0L);

            // An old channel is deleted before a new one is created. If the delete fails, a toast
            // is shown and creation continues anyway.
            if (channelRecent != 0) {
                Uri uri = TvContractCompat.buildChannelUri(channelRecent);
                int deleted = getActivity().getContentResolver().delete(uri, null, null);
                if (deleted < 1) {
                    Toast.makeText(getActivity(), R.string.settings_remove_channel_failed,
                            Toast.LENGTH_SHORT).show();
                } else {
                    prefs.remove("channelRecent");
                    Toast.makeText(getActivity(), R.string.settings_remove_channel_success,
                            Toast.LENGTH_SHORT).show();
                }
            }

            Intent intent = new Intent(getActivity(), SplashActivity.class);
            Channel channel = new Channel.Builder()
                    .setDisplayName(getString(R.string.recent))
                    .setType(TvContractCompat.Channels.TYPE_PREVIEW)
                    .setInputId("9323")
                    .setAppLinkIntentUri(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)))
                    .setInternalProviderId("8814")
                    .build();

            Uri channelUri = getActivity().getContentResolver().insert(
                    TvContractCompat.Channels.CONTENT_URI, channel.toContentValues());
            // A null or empty URI means the insert failed. Then only a toast is shown, and
            // recentChannel keeps its value.
            if (channelUri != null && !channelUri.equals(Uri.EMPTY)) {
                channelRecent = ContentUris.parseId(channelUri);
                prefs.putLong("channelRecent", channelRecent);
                prefs.putLong("channelRecent", channelRecent);
                Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.tvphoto_logo);
                ChannelLogoUtils.storeChannelLogo(getActivity(), channelRecent, bitmap);

                allpictures = new ArrayList<>();
                if (allpictures.isEmpty()) {
                    allpictures = getMedia.getChannelPictures("recent");
                }
                // The list from getMedia is reversed, so the programs are taken from its end.
                Collections.reverse(allpictures);
                int imgSize = allpictures.size();
                albumImages = new String[imgSize];
                albumImageTitles = new String[imgSize];
                imageCount = albumImages.length;

                for (int i = 0; i < imageCount; i++) {
                    PictureFacer obj = allpictures.get(i);
                    String path = obj.getPicturePath();
                    String image = obj.getPictureName();
                    albumImages[i] = path;
                    albumImageTitles[i] = image;
                }

                ImagesCount = albumImages.length;
                // For example, 7 pictures give 7 programs and 50 pictures give 20.
                recentLoop = ImagesCount < 20 ? ImagesCount : 20;
                // All 20 path slots are cleared first, so paths stored by an earlier, larger run
                // do not remain past the new count.
                for (int i = 0; i < 20; i++) {
                    prefs.remove("recent_pic" + i);
                }
                for (int i = 0; i < recentLoop; i++) {

                    String currentPicture = albumImages[i];
                    // The album name is the last folder in the path. For example,
                    // ".../DCIM/Camera/a.jpg" gives the title "Camera" and the author "a.jpg".
                    String picHint = currentPicture.substring(0, currentPicture.lastIndexOf('/'));
                    String pictureAlbumName = picHint.substring(picHint.lastIndexOf("/") + 1);
                    String pictureName = currentPicture.substring(currentPicture.lastIndexOf("/") + 1);
                    File photo = new File(currentPicture);
                    // Poster art is served through the app's FileProvider, whose authority is the
                    // package name plus ".fileprovider". Files ending in ".mpg" use a fixed
                    // drawable instead.
                    Uri pictureUri = FileProvider.getUriForFile(getActivity(), packageName + ".fileprovider", photo);
                    if (pictureName.endsWith(".mpg")) {
                        pictureUri = Uri.parse("android.resource://com.alremex.tvphoto/drawable/photo");
                    }

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Read and write access to the poster URI is granted to the two launcher
                    // packages so that either one can load the art.
                    grantUriPermissionToApp(getActivity(), "com.google.android.apps.tv.launcherx", pictureUri);
                    grantUriPermissionToApp(getActivity(), "com.google.android.tvlauncher", pictureUri);

                    Intent viewPhoto = new Intent(getActivity(), PhotoPagerActivity.class);
                    viewPhoto.putExtra("pagerMode", "recentIntent");
                    // The program's intent opens the photo pager with a mode string and the
                    // program's index i.
                    viewPhoto.putExtra("photoId", i);

                    PreviewProgram previewProgram = new PreviewProgram.Builder()
                            .setChannelId(channelRecent)
                            .setPosterArtUri(pictureUri)
                            .setPosterArtAspectRatio(TvContractCompat.PreviewPrograms.ASPECT_RATIO_1_1)
                            .setIntentUri(Uri.parse(viewPhoto.toUri(Intent.URI_INTENT_SCHEME)))
                            .setTitle(pictureAlbumName)
                            .setAuthor(pictureName)
                            .setType(TvContractCompat.PreviewPrograms.TYPE_CLIP)
                            .build();
                    Uri programUri = getActivity().getContentResolver().insert(PREVIEW_PROGRAMS_CONTENT_URI, previewProgram.toContentValues());

                    // Only successful inserts record a path and a program id, so a failed insert
                    // leaves slot i empty. The sync job is scheduled unless it is already pending.
                    if (programUri != null && !programUri.equals(Uri.EMPTY)) {
                        prefs.putString("recent_pic" + i, currentPicture);
                        prefs.putLong("recent" + i, ContentUris.parseId(programUri));

                        //starts the job if it isn't running
                        if (!isJobIdRunning(getActivity(), 9323)) {
                            ChannelUpdate.scheduleSyncingChannel(getActivity());
                        }
                    }
                }

                // The channel id is read back from the store to ask the system to make the channel
                // visible.
                promptUserToDisplayChannel(prefs.getLong("channelRecent", 0L));
                recentChannel = true;
            } else {
                Toast.makeText(getActivity(), R.string.settings_add_channel_failed,
                        Toast.LENGTH_LONG).show();
            }
        }

        private void disableRecentChannel() {
            // Deletes by the stored id. If the delete removes nothing, the stored id and
            // recentChannel stay as they were, so the next click tries to remove it again.
            long channelRecent = prefs.getLong("channelRecent", 0L);
            Uri uri = TvContractCompat.buildChannelUri(channelRecent);
            int deleted = getActivity().getContentResolver().delete(uri, null, null);
            if (deleted < 1) {
                Toast.makeText(getActivity(), R.string.settings_remove_channel_failed,
                        Toast.LENGTH_LONG).show();
            } else {
                prefs.remove("channelRecent");
                Toast.makeText(getActivity(), getString(R.string.recent) + " - " + getString(R.string.settings_remove_channel_success),
                        Toast.LENGTH_LONG).show();
                recentChannel = false;
            }
        }

        /**
         * Works like enableRecentChannel, but keeps the picture order from getMedia and inserts
         * the programs on a background thread.
         */
        private void enableRandomChannel() {
            long channelRandom = prefs.getLong("channelRandom", 0L);

            if (channelRandom != 0) {
                Uri uri = TvContractCompat.buildChannelUri(channelRandom);
                int deleted = getActivity().getContentResolver().delete(uri, null, null);
                if (deleted < 1) {
                    Toast.makeText(getActivity(), R.string.settings_remove_channel_failed,
                            Toast.LENGTH_SHORT).show();
                } else {
                    prefs.remove("channelRandom");
                    Toast.makeText(getActivity(), R.string.settings_remove_channel_success,
                            Toast.LENGTH_SHORT).show();
                }
            }

            final Intent intent = new Intent(getActivity(), SplashActivity.class);
            Channel channel = new Channel.Builder()
                    .setDisplayName(getString(R.string.random))
                    .setType(TvContractCompat.Channels.TYPE_PREVIEW)
                    .setInputId("8814")
                    .setAppLinkIntentUri(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)))
                    .setInternalProviderId("9323")
                    .build();

            Uri channelUri = getActivity().getContentResolver().insert(
                    TvContractCompat.Channels.CONTENT_URI, channel.toContentValues());
            if (channelUri != null && !channelUri.equals(Uri.EMPTY)) {
                // The new id is final so the background runnable below can use it.
                final long channelId = ContentUris.parseId(channelUri);
                prefs.putLong("channelRandom", channelId);
                Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.tvphoto_logo);
                ChannelLogoUtils.storeChannelLogo(getActivity(), channelId, bitmap);

                allpictures = new ArrayList<>();
                if (allpictures.isEmpty()) {
                    allpictures = getMedia.getChannelPictures("random");
                }
                int imgSize = allpictures.size();
                albumImages = new String[imgSize];
                albumImageTitles = new String[imgSize];
                imageCount = albumImages.length;

                for (int i = 0; i < imageCount; i++) {
                    PictureFacer obj = allpictures.get(i);
                    String path = obj.getPicturePath();
                    String image = obj.getPictureName();
                    albumImages[i] = path;
                    albumImageTitles[i] = image;
                }
                ImagesCount = albumImages.length;

                randomLoop = ImagesCount < 20 ? ImagesCount : 20;

                for (int i = 0; i < 20; i++) {
                    prefs.remove("random_pic" + i);
                }

                // The runnable works on its own copies of the activity, the pictures and the count,
                // so leaving settings or rebuilding the recent channel meanwhile changes nothing.
                final Activity activity = getActivity();
                final String[] randomImages = albumImages;
                final int randomCount = randomLoop;
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the main thread. The loop has the same per-picture steps as the
                        // recent channel, with "random" keys and the "randomIntent" pager mode.
                        for (int i = 0; i < randomCount; i++) {
                            String currentPicture = randomImages[i];
                            String picHint = currentPicture.substring(0, currentPicture.lastIndexOf('/'));
                            String pictureAlbumName = picHint.substring(picHint.lastIndexOf("/") + 1);
                            String pictureName = currentPicture.substring(currentPicture.lastIndexOf("/") + 1);
                            final File photo = new File(currentPicture);
                            Uri pictureUri = FileProvider.getUriForFile(activity, packageName + ".fileprovider", photo);
                            if (pictureName.endsWith(".mpg")) {
                                pictureUri = Uri.parse("android.resource://com.alremex.tvphoto/drawable/photo");
                            }
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            grantUriPermissionToApp(activity, "com.google.android.apps.tv.launcherx", pictureUri);
                            grantUriPermissionToApp(activity, "com.google.android.tvlauncher", pictureUri);

                            Intent viewPhoto = new Intent(activity, PhotoPagerActivity.class);
                            viewPhoto.putExtra("pagerMode", "randomIntent");
                            viewPhoto.putExtra("photoId", i);

                            PreviewProgram previewProgram = new PreviewProgram.Builder()
                                    .setChannelId(channelId)
                                    .setPosterArtUri(pictureUri)
                                    .setPosterArtAspectRatio(TvContractCompat.PreviewPrograms.ASPECT_RATIO_1_1)
                                    .setIntentUri(Uri.parse(viewPhoto.toUri(Intent.URI_INTENT_SCHEME)))
                                    .setTitle(pictureAlbumName)
                                    .setAuthor(pictureName)
                                    .setType(TvContractCompat.PreviewPrograms.TYPE_CLIP)
                                    .build();
                            Uri programUri = activity.getContentResolver().insert(PREVIEW_PROGRAMS_CONTENT_URI, previewProgram.toContentValues());
                            if (programUri != null && !programUri.equals(Uri.EMPTY)) {
                                prefs.putString("random_pic" + i, currentPicture);
                                prefs.putLong("random" + i, ContentUris.parseId(programUri));

                                // starts the job if it isn't running
                                if (!isJobIdRunning(activity, 9323)) {
                                    ChannelUpdate.scheduleSyncingChannel(activity);
                                }
                            }
                        }
                    }
                };
                // AsyncTask.execute runs the runnable on AsyncTask's serial background executor,
                // so this method continues at once.
                AsyncTask.execute(r);
                // The prompt and randomChannel = true both happen while the programs may still be
                // in the middle of being inserted.
                promptUserToDisplayChannel(prefs.getLong("channelRandom", 0L));
                randomChannel = true;
            } else {
                Toast.makeText(getActivity(), R.string.settings_add_channel_failed,
                        Toast.LENGTH_LONG).show();
            }

        }

        private void disableRandomChannel() {
            // Same as disableRecentChannel, for the stored random channel id.
            long channelRandom = prefs.getLong("channelRandom", 0L);
            Uri uri = TvContractCompat.buildChannelUri(channelRandom);
            int deleted = getActivity().getContentResolver().delete(uri, null, null);
            if (deleted < 1) {
                Toast.makeText(getActivity(), R.string.settings_remove_channel_failed,
                        Toast.LENGTH_LONG).show();
            } else {
                prefs.remove("channelRandom");
                Toast.makeText(getActivity(), getString(R.string.random) + " - " + getString(R.string.settings_remove_channel_success),
                        Toast.LENGTH_LONG).show();
                randomChannel = false;
            }
        }

        @Override
        public void onAttach(Context context) {
            // Pushed before super.onAttach, so while this fragment builds its preferences, the
            // host's findPreference already resolves to it.
            GeneralSettingsFragment.fragments.push(this);
            super.onAttach(context);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            if (requestCode == 1) {
                if (resultCode == Activity.RESULT_OK) {
                    String pickedDirectory = data.getStringExtra("pickedDirectory");
                    // The album path is stored exactly as the picker returned it, with no slash
                    // added.
                    PreferenceScreen root = (PreferenceScreen) getPreferenceScreen();
                    Preference preference = root.findPreference("settings_album_path");
                    if (preference != null) {
                        preference.setSummary(pickedDirectory);
                        prefs.putString("settings_album_path", pickedDirectory);
                    }
                }
            }
            if (requestCode == 2) {
                // This uses the fragment's own findPreference, so it searches only this screen.
                // Any result other than OK reverts the source to "gallery".
                ListPreference screensaverSource = (ListPreference) findPreference("settings_screensaver_source");
                if (resultCode == Activity.RESULT_OK) {
                    String pickedDirectory = data.getStringExtra("pickedDirectory");
                    if (screensaverSource != null) {
                        screensaverSource.setSummary(getString(R.string.directory) + ": " + pickedDirectory);
                        prefs.putString("settings_daydream_path", pickedDirectory);
                    }
                } else {
                    screensaverSource.setSummary(getString(R.string.entire_gallery));
                    screensaverSource.setValue("gallery");
                }
            }
            if (requestCode == 3) {
                if (resultCode == Activity.RESULT_OK) {
                    triggerUpdate = true;
                    // A successful unlock hides its entry and raises triggerUpdate.
                    findPreference("settings_unlock_tvphoto").setVisible(false);
                }
            }
            if (requestCode == 4) {
                if (resultCode == Activity.RESULT_OK) {
                    findPreference("settings_buy_screensaver").setVisible(false);
                }
            }
        }
        @Override
        public void onDetach() {
            super.onDetach();
            // Removes this instance wherever it sits in the stack, not only from the top.
            GeneralSettingsFragment.fragments.remove(this);
        }

        private void grantUriPermissionToApp(Context context, String packageName, Uri pictureUri) {
            // Grants both read and write access on the URI to the named package.
            context.grantUriPermission(packageName, pictureUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        private void promptUserToDisplayChannel(long channelId) {
            // Asks the system to make the given channel browsable. If no activity handles the
            // request, the exception is caught and nothing else happens.
            Intent intent = new Intent(TvContract.ACTION_REQUEST_CHANNEL_BROWSABLE);
            intent.putExtra(TvContract.EXTRA_CHANNEL_ID, channelId);
            try {
                startActivityForResult(intent, MAKE_BROWSABLE_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
            }
        }

        /**
         * Adds the sizes of the internal and external cache directories and formats the total for
         * display.
         */
        private String getCache() {
            long size = 0;
            size += getDirSize(getActivity().getCacheDir());
            size += getDirSize(getActivity().getExternalCacheDir());
            return readableFileSize(size);
        }

        /**
         * Sums file lengths recursively through subdirectories. A null directory counts as 0, and
         * entries that are neither file nor directory are skipped.
         */
        private long getDirSize(File dir) {
            long size = 0;
            if (dir != null) {
                for (File file : dir.listFiles()) {
                    if (file != null && file.isDirectory()) {
                        size += getDirSize(file);
                    } else if (file != null && file.isFile()) {
                        size += file.length();
                    }
                }
            }
            return size;
        }

        public static void deleteCache(Context context) {
            // Deletes the internal cache directory only. Any exception is caught and discarded.
            try {
                File dir = context.getCacheDir();
                deleteDir(dir);
            } catch (Exception e) { }
        }

        /**
         * Deletes depth-first and returns false at the first child that fails, leaving its
         * remaining siblings and the directory itself in place. A null or missing path returns
         * false.
         */
        public static boolean deleteDir(File dir) {
            if (dir != null && dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
                return dir.delete();
            } else if (dir != null && dir.isFile()) {
                return dir.delete();
            } else {
                return false;
            }
        }

        /**
         * The unit index is floor(log1024(size)). For example, 1536 gives 1, and 1536/1024 formats
         * as "1.5 kB". 3145728 gives 2 and "3 MB", because the pattern drops a zero decimal. Sizes
         * of 0 or less return "0 Bytes".
         */
        private static String readableFileSize(long size) {
            if (size <= 0) return "0 Bytes";
            final String[] units = new String[] { "Bytes", "kB", "MB", "GB", "TB" };
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        }
    }

}
