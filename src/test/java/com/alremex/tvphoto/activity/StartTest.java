/*
 * Starts the app as the device does, checking the splash screen's storage permission handling and
 * the crash screen. Unlike the ReturningUserTest tests, setUp grants no storage and stores no
 * version code, so each test sets up what it needs. The granted test marks a returning user, the
 * denied test answers no, and the crash test grants storage before launch.
 */
package com.alremex.tvphoto.activity;

import android.widget.Button;

import com.alremex.tvphoto.R;
import com.alremex.tvphoto.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Start and storage permission, and the crash screen, as the device starts the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class StartTest {
    private Device device;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        device.setUp(null);
    }

    @Test
    public void grantedPermissionOpensTheGallery() {
        // A returning user: the first run's welcome steps start on a real-time timer.
        ReturningUserTest.returningUser(device);
        device.run(device::launch);
        assertEquals(SplashActivity.class, device.top().getClass());
        // Answering yes toasts "Permission granted" and moves from the splash screen to the
        // gallery.
        device.answerPermission(true);
        assertEquals("Permission granted", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class, device.top().getClass());
    }

    @Test
    public void deniedPermissionShowsTheDeniedScreen() {
        // No returning-user mark here: the answer is no, so the splash screen stays on top showing
        // access_denied.
        device.run(device::launch);
        device.answerPermission(false);
        assertEquals(SplashActivity.class, device.top().getClass());
        assertTrue(Device.texts(device.top().getWindow().getDecorView())
                .contains(device.app.getString(R.string.access_denied)));
    }

    @Test
    public void crashShowsTheCrashScreenWhoseButtonRestartsTheApp() {
        device.grantStorage();
        device.run(device::launch);
        // An exception thrown on the device's loop after launch brings up CrashActivity, whose
        // details contain the exception message.
        device.run(() -> {
            throw new IllegalStateException("broken tile");
        });
        assertEquals(CrashActivity.class, device.top().getClass());
        String details = String.join(" ", Device.texts(device.top().getWindow().getDecorView()));
        assertTrue(details, details.contains("broken tile"));

        Button restart = device.top().findViewById(R.id.restart_button);
        assertEquals(device.app.getString(R.string.restart_app), restart.getText().toString());
        // Storage is still granted, so the restart goes straight to the gallery.
        device.run(restart::performClick);
        assertEquals(MainActivity.class, device.top().getClass());
    }
}
