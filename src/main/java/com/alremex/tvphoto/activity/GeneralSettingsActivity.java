/*
 * Shows the general settings layout with a slide transition and, on every exit through finish,
 * including the back key, returns RESULT_OK with a triggerUpdate extra copied from the settings
 * fragment's static flag.
 */
package com.alremex.tvphoto.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.alremex.tvphoto.R;
import com.alremex.tvphoto.fragment.GeneralSettingsFragment;

public class GeneralSettingsActivity extends FragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.general_settings_fragment);

        overridePendingTransition(R.anim.enter_from_right,R.anim.exit_to_right);
    }


    @Override
    public void finish() {
        // The result is set before super.finish so the caller receives it.
        Boolean triggerUpdate = GeneralSettingsFragment.triggerUpdate;
        Intent addIntent = new Intent();
        addIntent.putExtra("triggerUpdate", triggerUpdate);
        setResult(RESULT_OK, addIntent);
        super.finish();
        // The exit animation is set after finish so it applies to this activity's closing.
        onLeaveThisActivity();
    }

    protected void onLeaveThisActivity() {
        overridePendingTransition(R.anim.enter_from_right,R.anim.exit_to_right);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
