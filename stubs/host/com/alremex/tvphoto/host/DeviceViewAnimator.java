/*
 * Host part (the device's, not the app's): lets ViewAnimator (TextSwitcher, ViewSwitcher) run its
 * own code, as on a device. Robolectric's default shadow keeps the displayed child apart from the
 * one the real class reads, so a TextSwitcher wrote into the wrong child.
 */
package com.alremex.tvphoto.host;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(ViewAnimator.class)
public class DeviceViewAnimator extends ShadowViewGroup {
}
