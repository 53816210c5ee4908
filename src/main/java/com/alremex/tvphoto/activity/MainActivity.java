/*
 * Hosts the app's single fragment container, shows MainFragment first and swaps between
 * MainFragment and PhotoFragment on request. Navigation state lives in public static fields that
 * other classes read and write. onCreate copies launch extras into those statics, clears the back
 * stack and registers a receiver for storage mount and removal events. Back presses are routed by
 * the static currentFragment name. Long presses of D-pad center or Enter become a local
 * "longpress" broadcast carrying the focused view's resource name.
 */
package com.alremex.tvphoto.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alremex.tvphoto.R;
import com.alremex.tvphoto.TVPhotoApplication;
import com.alremex.tvphoto.fragment.MainFragment;
import com.alremex.tvphoto.fragment.PhotoFragment;
import com.alremex.tvphoto.helper.LongClickManager;
import com.alremex.tvphoto.system.USBBroadcastReceiver;

public class MainActivity extends FragmentActivity {

    /**
     * These fields are static so fragments and other activities can read them without a reference
     * to this instance; values persist until overwritten, even across activity restarts.
     */
    public static int albumId;
    public static  String folderName;
    public static String folderPath;
    public static Boolean showFavorites = false;
    public static Boolean showSamples = false;
    public static int sampleId = 0;
    public static Boolean openAlbum = false;

    public static String tileSize = "medium";

    public static String firstImage;
    public static int photoId = 0;

    /**
     * Captured in onCreate and used by switchToFragment; being static, it holds the fragment
     * manager of the most recently created instance.
     */
    private static FragmentManager mfragmentManager = null;
    public static Boolean backStackListener = true;
    /**
     * Compared by simple class name in onBackPressed; any value other than MainFragment or
     * PhotoFragment makes a back press do nothing.
     */
    public static String currentFragment = MainFragment.class.getSimpleName();
    /**
     * When set, back presses on MainFragment go to it instead of closing the activity.
     */
    protected OnBackPressedListener onBackPressedListener;

    public static int videoBackId = 0;

    USBBroadcastReceiver mReceiver;
    IntentFilter usbIntent;

    private LongClickManager mLongClickManager;

    public static Boolean updateFavorites = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();

        mLongClickManager = new LongClickManager();

        mfragmentManager = getSupportFragmentManager();
        // Pops every back-stack entry, including the bottom one, so each launch starts with an
        // empty stack.
        mfragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        if (bundle != null) {
            albumId = bundle.getInt("albumId");
            folderName = bundle.getString("folderName");
            folderPath = bundle.getString("folderPath");
            openAlbum = bundle.getBoolean("openAlbum");
        }

        setContentView(R.layout.activity_main);
        // On recreation the framework restores the existing fragment, so MainFragment is added
        // only on a fresh start to avoid a duplicate in the container.
        if(savedInstanceState == null) {
            addFragment(R.id.main_fragment, new MainFragment(), MainFragment.TAG);
        }

        mReceiver = new USBBroadcastReceiver();
        usbIntent = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        usbIntent.addAction(Intent.ACTION_MEDIA_EJECT);
        usbIntent.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        usbIntent.addAction(Intent.ACTION_MEDIA_REMOVED);
        usbIntent.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // The media actions carry file URIs for the mount point, and a filter without this data
        // scheme would match none of them.
        usbIntent.addDataScheme("file");
        registerReceiver(mReceiver, usbIntent);
    }

    public interface IOnBackPressed {
        boolean onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // On MainFragment the listener decides if one is set; otherwise the default back handling
        // runs and the activity finishes.
        if(currentFragment.equals(MainFragment.class.getSimpleName())) {
            if (onBackPressedListener != null) {
                onBackPressedListener.doBack();
            } else {
                super.onBackPressed();
                finish();
            }
        }

        // On PhotoFragment the fragment may consume the press; if it returns false, the default
        // handling pops the entry that switchToFragment pushed.
        if(currentFragment.equals(PhotoFragment.class.getSimpleName())) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment);
            if (fragment instanceof IOnBackPressed) {
                boolean consumed;
                if ((consumed = ((IOnBackPressed) fragment).onBackPressed())) {
                    return;
                }
            }
            super.onBackPressed();
        }
    }

    public interface OnBackPressedListener {
        void doBack();
    }
    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    protected void addFragment(int containerViewId, Fragment fragment, String fragmentTag) {
        // Skips the add when the activity is going away or the fragment is already attached;
        // commitAllowingStateLoss lets the commit run even after state was saved.
        if (!isFinishing() && !isDestroyed() && !fragment.isAdded()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(containerViewId, fragment, fragmentTag)
                    .disallowAddToBackStack()
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Only the names MainFragment and PhotoFragment are handled: MainFragment replaces the
     * container with no back-stack entry, while PhotoFragment is pushed so Back returns to the
     * previous fragment.
     */
    public void switchToFragment(String name) {
        FragmentTransaction transaction = mfragmentManager.beginTransaction();
        Fragment obj = null;

        switch (name) {
            case "MainFragment":
                obj = new MainFragment();
                transaction.disallowAddToBackStack();
                break;
            case "PhotoFragment":
                obj = new PhotoFragment();
                transaction.addToBackStack(null);
                break;
        }
        transaction.replace(R.id.main_fragment, obj);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // enableUsbIntent is true only while this activity is resumed; onPause, onStop and
        // onDestroy each clear it.
        TVPhotoApplication.enableUsbIntent = true;
    }

    @Override
    protected void onPause() {
        TVPhotoApplication.enableUsbIntent = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        TVPhotoApplication.enableUsbIntent = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        TVPhotoApplication.enableUsbIntent = false;
        super.onDestroy();
    }

    /**
     * Reports a long press to local listeners as action "longpress" with extra clickedOn set to
     * the focused view's resource entry name; nothing is sent when no view has focus.
     */
    private void sendBroadcast() {
        Intent intent = new Intent("longpress");

        if(getCurrentFocus() != null) {
            int backgroundResourceId = -1;
            backgroundResourceId = getCurrentFocus().getId();
            String resourceName = "";
            // View.NO_ID is -1, so a view without an id skips the lookup, which would throw, and
            // sends an empty name.
            if (backgroundResourceId != -1)
                resourceName = getResources().getResourceEntryName(backgroundResourceId);

            intent.putExtra("clickedOn", resourceName);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event reaches LongClickManager first, so isLongClick stays current however the
        // event is handled below.
        mLongClickManager.dispatchKeyEvent(event);

        int action = event.getAction();
        int keyCode = event.getKeyCode();

        switch (keyCode) {
            // A long DPAD_CENTER press broadcasts and consumes the event; any other DPAD_CENTER
            // event falls through into the ENTER case, fails the same check and goes to the
            // default dispatch.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (action == KeyEvent.ACTION_DOWN) {
                    if(event.isLongPress()) {
                        sendBroadcast();
                        return true;
                    }
                }
            case KeyEvent.KEYCODE_ENTER:
                if (action == KeyEvent.ACTION_DOWN) {
                    if(event.isLongPress()) {
                        sendBroadcast();
                        return true;
                    }
                }
                return super.dispatchKeyEvent(event);
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    public boolean isLongClick() {
       return mLongClickManager.isLongClick();
    }
}
