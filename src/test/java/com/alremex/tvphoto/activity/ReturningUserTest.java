package com.alremex.tvphoto.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.alremex.tvphoto.host.Device;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A TV whose user has allowed storage access and has been through the welcome steps before. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public abstract class ReturningUserTest {
    protected Device device;
    protected SharedPreferences prefs;

    @Before
    public void setUpDevice() throws Exception {
        device = new Device();
        device.setUp(null);
        device.grantStorage();
        prefs = prefs(device);
        returningUser(device);
    }

    /** The app's settings file, which its preference screens write. */
    static SharedPreferences prefs(Device device) {
        return device.app.getSharedPreferences(device.app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** Stores the version code that the welcome steps leave, so the app starts without them. */
    static void returningUser(Device device) {
        prefs(device).edit().putInt("version_code", 133).commit();
    }

    /** The screen as the system builds it again from its saved state after the process was gone. */
    static <T extends Activity> T restored(Class<T> screen) {
        Bundle state = new Bundle();
        Robolectric.buildActivity(screen).setup().saveInstanceState(state).pause().stop().destroy();
        return Robolectric.buildActivity(screen).create(state).start()
                .restoreInstanceState(state).postCreate(state).resume().visible().get();
    }

    /** The texts of the top activity's window, top to bottom. */
    protected String screen() {
        return String.join(" | ", Device.texts(device.top().getWindow().getDecorView()));
    }

    protected void keys(int... codes) {
        for (int code : codes) {
            device.key(code, false);
        }
    }
}
