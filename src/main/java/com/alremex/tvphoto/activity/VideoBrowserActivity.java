/*
 * Hosts the video browsing screens in one container, swapping between a main list fragment and a
 * per-folder video grid. Public static fields hold the selected album, folder, tile size and which
 * fragment is showing. They are shared with the fragments instead of passed as arguments, so they
 * live as long as the process and keep their last written values. Back is routed by
 * currentFragment: the main list defers to a registered listener, and the grid asks the fragment
 * itself first. Long presses of center or enter are caught here and sent as a local "longpress"
 * broadcast naming the focused view.
 */
package com.alremex.tvphoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alremex.tvphoto.R;
import com.alremex.tvphoto.fragment.MainVideoFragment;
import com.alremex.tvphoto.fragment.VideoFragment;
import com.alremex.tvphoto.helper.LongClickManager;

public class VideoBrowserActivity extends FragmentActivity {

    /**
     * Filled from the launching intent's extras in onCreate; if extras are absent, the value from
     * an earlier launch remains.
     */
    public static int albumId;
    public static String folderName;
    public static String folderPath;
    public static String firstImage;
    public static Boolean showFavorites = false;
    public static Boolean showSamples = false;
    public static int photoId;
    public static int sampleId = 0;
    public static Boolean openAlbum = false;
    public static String tileSize = "medium";
    private LongClickManager mLongClickManager;
    /**
     * Static copy of this activity's manager, replaced on each onCreate and used by
     * switchToFragment.
     */
    private static FragmentManager mfragmentManager = null;
    public static Boolean backStackListener = true;
    /**
     * Must hold a fragment's simple class name; onBackPressed compares it with MainVideoFragment
     * and VideoFragment and does nothing for any other value.
     */
    public static String currentFragment = MainVideoFragment.class.getSimpleName();
    protected OnBackPressedListener onBackPressedListener;
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE  = 9323;
    private boolean permissionOk = false;

    @Override
    public void onBackPressed() {
        if(currentFragment.equals(MainVideoFragment.class.getSimpleName())){
            if (onBackPressedListener != null) {
                // With a listener registered, back is handed over entirely and the activity stays
                // open unless the listener ends it.
                onBackPressedListener.doBack();
            } else {
                super.onBackPressed();
                finish();
            }
        }

        if(currentFragment.equals(VideoFragment.class.getSimpleName())){
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_fragment);
            // The fragment gets first say: returning true consumes back. A fragment that does not
            // implement IOnBackPressed, or returns false, gets the default pop or finish.
            if (!(f instanceof IOnBackPressed) || !((IOnBackPressed)f).onBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    public interface IOnBackPressed {
        /**
         * Return true when the fragment has handled back itself.
         */
        public boolean onBackPressed();
    }

    public interface OnBackPressedListener {
        public void doBack();
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        mLongClickManager = new LongClickManager();

        // Initiate fragment manager.
        mfragmentManager = getSupportFragmentManager();
        // Clears any leftover back stack, so a relaunch starts from the main list alone.
        mfragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        if (extras != null) {
            // Get folder paths and id from extras.
            albumId = extras.getInt("albumId");
            folderName = extras.getString("folderName");
            folderPath = extras.getString("folderPath");
            openAlbum = extras.getBoolean("openAlbum");
        }
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            addFragment(R.id.main_fragment, new MainVideoFragment(), MainVideoFragment.TAG);
        }
    }

    protected void addFragment(int containerId, Fragment fragment, String tag) {
        // Skips the commit once the activity is going away; commitAllowingStateLoss lets the add
        // run even after state is saved, at the cost that it may not be restored.
        if (!isFinishing() && !isDestroyed()) {
            // Display the fragment if not already added.
            if (!fragment.isAdded()) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(containerId, fragment, tag)
                        .disallowAddToBackStack()
                        .commitAllowingStateLoss();
            }
        }
    }

    public void switchToFragment(String fragment) {
        final FragmentTransaction ft = mfragmentManager.beginTransaction();
        VerticalGridSupportFragment mVideoFragment = null;

        // VideoFragment goes on the back stack, so back returns to the fragment it replaced;
        // MainVideoFragment replaces without a record.
        switch (fragment) {
            case "VideoFragment":
                mVideoFragment = new VideoFragment();
                ft.addToBackStack(null);
                break;
            case "MainVideoFragment":
                mVideoFragment = new MainVideoFragment();
                ft.disallowAddToBackStack();
                break;
        }
        ft.replace(R.id.main_fragment, mVideoFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        // When the flag is set, the layout is inflated again and the main fragment added, then the
        // flag is cleared so this happens once.
        if(permissionOk) {
            Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();
            setContentView(R.layout.activity_main);
            addFragment(R.id.main_fragment, new MainVideoFragment(), MainVideoFragment.TAG);
            permissionOk = false;
        }
        super.onResume();
    }

    // Override dispatchKeyEvent to catch long presses of the center and enter keys.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every event goes to the manager first, including those consumed below, so isLongClick
        // sees the whole key sequence.
        mLongClickManager.dispatchKeyEvent(event);
        final int action = event.getAction();
        final int keyCode = event.getKeyCode();

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (action == KeyEvent.ACTION_DOWN) {
                    // isLongPress is true on the repeated down event sent once the key is held;
                    // returning true keeps that event from the focused view.
                    if (event.isLongPress()) {
                        sendBroadcast();
                        // Change the return of event to true.
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_ENTER:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (event.isLongPress()) {
                        sendBroadcast();
                        // Change the return of event to true.
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        // Short presses and all other keys get default handling.
        return super.dispatchKeyEvent(event);
    }

    // Access the public boolean isLongClick().
    public boolean isLongClick() {
        return mLongClickManager.isLongClick();
    }

    // Dispatch long click to fragments.
    private void sendBroadcast() {
        Intent localIntent = new Intent("longpress");
        // With no view in focus, the long press names no view.
        int id = getCurrentFocus() != null ? getCurrentFocus().getId() : View.NO_ID;
        localIntent.putExtra("clickedOn", id != View.NO_ID ? getResources().getResourceEntryName(id) : "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }
}
