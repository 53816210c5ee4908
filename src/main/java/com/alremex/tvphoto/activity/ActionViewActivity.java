/*
 * Empty activity that adds nothing to the platform Activity.
 */
package com.alremex.tvphoto.activity;

import android.app.Activity;

public class ActionViewActivity extends Activity
{
}
