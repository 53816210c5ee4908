/*
 * Hosts a SearchFragment declared in the layout, plus a spinner overlay that other code can toggle
 * through setSpinner. Search requests and D-pad left are routed by whether the fragment has
 * results. With results, a search request opens a new SearchActivity on top. Without results, a
 * search request starts recognition in place, and left moves focus to the search bar.
 */
package com.alremex.tvphoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.alremex.tvphoto.R;
import com.alremex.tvphoto.fragment.SearchFragment;

/*
 *  Hosts the search fragment. A search requested while results are shown
 *  is started in a new search activity.
 *
 */

public class SearchActivity extends FragmentActivity {
    private static final String TAG = SearchActivity.class.getSimpleName();
    /**
     * Looked up from the inflated layout in onCreate, so it is set only after setContentView has
     * run; the search and key handlers rely on it.
     */
    private SearchFragment mFragment;
    public LinearLayout spinnerLayout;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        spinnerLayout = findViewById(R.id.spinner_layout);
        FragmentManager fm = getSupportFragmentManager();
        mFragment = (SearchFragment) fm.findFragmentById(R.id.search_fragment);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden spinner also gives up its layout space.
     */
    public void setSpinner(Boolean visable) {
        if (visable) {
            spinnerLayout.setVisibility(View.VISIBLE);
        } else {
            spinnerLayout.setVisibility(View.GONE);
            }
    }

    @Override
    public boolean onSearchRequested() {
        if (mFragment.hasResults()) {
            startActivity(new Intent(this, SearchActivity.class));
        } else {
            mFragment.startRecognition();
        }
        // Returning true reports the request handled in both branches.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Move the focus to the search bar on D-pad left while there are no results.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && !mFragment.hasResults()) {
            mFragment.focusOnSearch();
        }
        // The key still goes on to default handling, so focus movement is not consumed.
        return super.onKeyDown(keyCode, event);
    }
}
