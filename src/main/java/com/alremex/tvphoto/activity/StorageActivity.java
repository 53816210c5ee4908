/*
 * Shows a guided-step notice about a storage change, with the text chosen from the
 * "storageActivity" extra of the launching intent. Two actions are offered. Refresh restarts the
 * app into MainActivity in a new task and ends the current process. Cancel only closes this
 * screen. The window background comes from a color resource, drawn behind the guided step.
 */
package com.alremex.tvphoto.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.alremex.tvphoto.R;

import java.util.List;

public class StorageActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().
                getColor(R.color.transparent_background)));

        // Only on a fresh start; after recreation the fragment manager restores the step itself.
        if (savedInstanceState == null) {
            GuidedStepSupportFragment.addAsRoot(this, new StorageFragment(), android.R.id.content);
        }
    }

    public static final class StorageFragment extends GuidedStepSupportFragment {
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = getString(R.string.attention);
            String breadcrumb = getString(R.string.app_name);
            String description = getString(R.string.removed_storage);
            Drawable icon = getActivity().getDrawable(R.drawable.ic_usb);

            Bundle extras = getActivity().getIntent().getExtras();
            String storageActivity = "";
            // Mounted selects the new-storage text and unmounted the removed-storage text; any
            // other value, or missing extras, keeps the removed-storage default.
            if (extras != null) {
                storageActivity = extras.getString("storageActivity", "s\u00f6mmi");
            }
            if (storageActivity.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                description = getString(R.string.new_storage);
            }
            if (storageActivity.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                description = getString(R.string.removed_storage);
            }
            return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
        }
        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            // Ids 1 and 2 are matched in onGuidedActionClicked; change them together.
            actions.add(new GuidedAction.Builder()
                    .id(1)
                    .title(getString(R.string.refresh))
                    .build());
            actions.add(new GuidedAction.Builder()
                    .id(2)
                    .title(getString(R.string.cancel))
                    .build());
        }
        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            FragmentManager fm = getFragmentManager();
            if (action.getId() == 1) {
                triggerRebirth(getContext());
            }
            if (action.getId() == 2) {
                getActivity().finish();
            }
        }
    }
        /**
         * The order matters: the new task is started before this activity finishes and the process
         * exits, so MainActivity comes up in a fresh process with all static state reset.
         */
        public static void triggerRebirth(Context context) {
            Intent intent = new Intent(context, MainActivity.class);
            // Required so the start also works when the given context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
            // Ends the process with status 0; nothing after this call runs.
            Runtime.getRuntime().exit(0);
        }
    }
