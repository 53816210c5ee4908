/*
 * Runs a two-step first-run guide built from leanback guided steps, over a window background from
 * a color resource. The first step shows the welcome text with a continue action. When the
 * launching intent's "noMedia" extra is true, the text is extended and a preview action opens
 * AnimationSampleActivity. Continue pushes a features step whose single action finishes the
 * activity with its exit transition. The nested fragments are static classes, so the flag they
 * read is kept in a static field of the activity.
 */
package com.alremex.tvphoto.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.alremex.tvphoto.R;

import java.util.List;

/**
 * Welcome screen shown as a sequence of guided steps.
 */
public class WelcomeActivity extends FragmentActivity {

    /**
     * Set in every onCreate from the intent, defaulting to false; being static, it outlives this
     * activity and holds the latest launch's value.
     */
    static Boolean noMedia = false;
    static ImageView guidanceImage;
    static TextView guidanceTile;
    static TextView guidanceDescription;
    static TextView guidanceBreadcrumb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().
                getColor(R.color.transparent_background)));

        // On a fresh start only; a recreated activity gets its steps back from the fragment
        // manager.
        if (savedInstanceState == null) {
            GuidedStepSupportFragment.addAsRoot(this, new WelcomeFragment(), android.R.id.content);
        }
        noMedia = getIntent().getBooleanExtra("noMedia", false);
    }

    public static final class WelcomeFragment extends GuidedStepSupportFragment {
        @Override
        public GuidanceStylist onCreateGuidanceStylist() {
            // Supplies a custom layout for the guidance panel; its content still comes from the
            // Guidance built in onCreateGuidance.
            return new GuidanceStylist() {
                @Override
                public int onProvideLayoutId() {
                    return R.layout.welcome_guidance;
                }
            };

        }
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = getString(R.string.welcome_title);
            String breadcrumb = getString(R.string.welcome_breadcrumb);
            String description = getString(R.string.welcome_description);
            String description1 = getString(R.string.welcome_description_nomedia);
            Drawable icon = getActivity().getDrawable(R.drawable.tvphoto);
            String doubleDescription;
            // The no-media text is appended directly; it starts with its own separator.
            if (noMedia) {
                doubleDescription = description + description1;
            } else {
                doubleDescription = description;
            }
            return new GuidanceStylist.Guidance(title, doubleDescription, breadcrumb, icon);
        }
        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            actions.add(new GuidedAction.Builder()
                    .id(1)
                    .title(getString(R.string.welcome_continue))
                    .build());
            // Preview is offered only in the no-media case, so id 2 reaches the click handler only
            // then.
            if (noMedia) {
                actions.add(new GuidedAction.Builder()
                        .id(2)
                        .title(getString(R.string.transition_preview))
                        .build());
            }
        }
        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            FragmentManager fm = getFragmentManager();
            if (action.getId() == 1) {
                // Added on the same fragment manager as this step, so back returns to the welcome
                // step.
                GuidedStepSupportFragment.add(fm, new FunctionsFragment());
            }
            if (action.getId() == 2) {
                startActivity(new Intent(getActivity(), AnimationSampleActivity.class));
            }
        }
    }

    public static final class FunctionsFragment extends GuidedStepSupportFragment {
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = getString(R.string.features);
            String breadcrumb = getString(R.string.app_name);
            String description = getString(R.string.welcome_features);
            // The features step shows no icon.
            Drawable icon = null;
            return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
        }
        @Override
        public GuidanceStylist onCreateGuidanceStylist() {
            return new GuidanceStylist() {
                @Override
                public int onProvideLayoutId() {
                    // Custom guidance layout for the features step, separate from the welcome
                    // step's layout.
                    return R.layout.welcome_features;
                }
            };
        }
        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            // Finalize only when the flow has reached the last step.
            actions.add(new GuidedAction.Builder()
                    .id(1)
                    .title(getString(R.string.lets_start))
                    .build());
        }
        @Override
        public void onGuidedActionClicked(GuidedAction action) {

            if (action.getId() == 1) {
                // finishAfterTransition runs the activity's exit transition, if one is set, before
                // finishing.
                getActivity().finishAfterTransition();
            }
        }
    }
}
