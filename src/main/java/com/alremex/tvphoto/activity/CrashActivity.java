/*
 * Shows the stack trace that the CustomActivityOnCrash library passes in the launching intent and
 * wires one button to either restart or close the app, using the library configuration from the
 * same intent. Without a configuration the activity finishes straight away.
 */
package com.alremex.tvphoto.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.alremex.tvphoto.R;

public class CrashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crash);

        TextView errorDetails = findViewById(R.id.error_details);
        // The trace is read from the intent extras the library attached.
        errorDetails.setText(CustomActivityOnCrash.getStackTraceFromIntent(getIntent()));

        Button restartButton = findViewById(R.id.restart_button);

        final CaocConfig config = CustomActivityOnCrash.getConfigFromIntent(getIntent());

        if (config == null) {
            //Just finish the activity to avoid a recursive crash.
            finish();
            return;
        }

        // The button restarts only when the configuration both allows a restart button and names
        // an activity to relaunch; otherwise it closes the app and keeps the label set in the
        // layout.
        if (config.isShowRestartButton() && config.getRestartActivityClass() != null) {
            restartButton.setText(R.string.restart_app);
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomActivityOnCrash.restartApplication(CrashActivity.this, config);
                }
            });
        } else {
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomActivityOnCrash.closeApplication(CrashActivity.this, config);
                }
            });
        }



    }




}
