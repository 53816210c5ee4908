/*
 * Sets up process-wide state at app start: it installs a crash handler that sends crashes to
 * CrashActivity and ends background crashes silently, opens the package-named preferences, and
 * asks PurchaseHelper for purchase state. The instance initializer stores this object in a static
 * field, so get() and getContext() can reach the application from code that has no Activity.
 */
package com.alremex.tvphoto;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.alremex.tvphoto.activity.CrashActivity;
import com.alremex.tvphoto.helper.PurchaseHelper;
import com.alremex.tvphoto.helper.SharedPrefs;

public class TVPhotoApplication extends Application {
    private static SharedPrefs prefs;
    private static TVPhotoApplication sInstance;
    public static Boolean enableUsbIntent = false;
    private Boolean freeVersion = true;
    /**
     * Copied from freeVersion when the object is constructed, so it starts true, and later changes
     * to freeVersion don't change it.
     */
    private Boolean screensaverLocked = freeVersion;
    private static final String FULL_VERSION = "unlock_app";
    private static final String UNLOCK_SCREENSAVER = "unlock_daydream";

    {
        // Runs during construction, before onCreate, so get() returns this instance once the
        // Application object exists.
        sInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Global exception handler for protecting from crashes
        CaocConfig.Builder.create()
                .backgroundMode(CaocConfig.BACKGROUND_MODE_SILENT)
                .enabled(true)
                .showErrorDetails(true)
                .showRestartButton(true)
                .logErrorOnRestart(true)
                .trackActivities(false)
                .minTimeBetweenCrashesMs(3000)
                .errorDrawable(null)
                .restartActivity(null)
                .errorActivity(CrashActivity.class)
                .eventListener(null)
                .apply();

        prefs = new SharedPrefs(this, getPackageName() + "_preferences");
        new PurchaseHelper().getPurchased();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public static TVPhotoApplication get(Activity activity) {
        return (TVPhotoApplication) activity.getApplication();
    }

    public static TVPhotoApplication get() {
        return sInstance;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Relies on sInstance, so it throws NullPointerException if called before the Application has
     * been constructed.
     */
    public static Context getContext() {
        return get().getApplicationContext();
    }
}
