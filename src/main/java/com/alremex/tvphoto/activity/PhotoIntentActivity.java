/*
 * Turns a VIEW intent into a one-picture pager session. The data URI's path becomes the only entry
 * of a JSON list, which is handed to PhotoPagerActivity at index 0.
 */
package com.alremex.tvphoto.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Opens the picture of a VIEW intent alone in the pager ("externalIntent" mode) and closes.
 */
public class PhotoIntentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getData();
        // A URI without a path opens nothing.
        if (uri != null && uri.getPath() != null) {
            ArrayList<String> photoSet = new ArrayList<>();
            photoSet.add(uri.getPath());
            Intent intent = new Intent(this, PhotoPagerActivity.class);
            intent.putExtra("pagerMode", "externalIntent");
            intent.putExtra("photoId", 0);
            intent.putExtra("photoSet", new Gson().toJson(photoSet));
            startActivity(intent);
        }
        // Finishing in every case keeps this pass-through screen off the back stack, including
        // when nothing was launched.
        finish();
    }
}
