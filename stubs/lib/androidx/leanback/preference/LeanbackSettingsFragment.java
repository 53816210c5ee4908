/*
 * Stand-in for androidx.leanback:leanback-preference's LeanbackSettingsFragment (not served by
 * the registries here): only what the app calls. A framework Fragment that shows one preference
 * screen at a time in a child container; nested screens go on the child back stack, which the back
 * key pops, and list preferences open the preference library's own choice dialogs.
 */
package androidx.leanback.preference;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.preference.ListPreference;
import androidx.preference.ListPreferenceDialogFragment;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.MultiSelectListPreferenceDialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;

public abstract class LeanbackSettingsFragment extends Fragment
        implements PreferenceFragment.OnPreferenceStartFragmentCallback,
        PreferenceFragment.OnPreferenceStartScreenCallback,
        PreferenceFragment.OnPreferenceDisplayDialogCallback {
    private static final String DIALOG_TAG = "androidx.leanback.preference.LeanbackSettingsFragment.DIALOG";
    private final int mContainerId = View.generateViewId();

    public abstract void onPreferenceStartInitialScreen();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root may take the id of a <fragment> tag, so the screens go into a child.
        FrameLayout root = new RootView(inflater.getContext());
        FrameLayout screens = new FrameLayout(inflater.getContext());
        screens.setId(mContainerId);
        root.addView(screens);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            onPreferenceStartInitialScreen();
        }
    }

    public void startPreferenceFragment(Fragment fragment) {
        android.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentById(mContainerId) != null) {
            transaction.addToBackStack(null);
        }
        transaction.replace(mContainerId, fragment).commit();
    }

    @Override
    public boolean onPreferenceDisplayDialog(PreferenceFragment caller, Preference pref) {
        final DialogFragment dialog;
        if (pref instanceof ListPreference) {
            dialog = ListPreferenceDialogFragment.newInstance(pref.getKey());
        } else if (pref instanceof MultiSelectListPreference) {
            dialog = MultiSelectListPreferenceDialogFragment.newInstance(pref.getKey());
        } else {
            return false;
        }
        // The dialog finds its preference through the screen that holds it.
        dialog.setTargetFragment(caller, 0);
        dialog.show(caller.getFragmentManager(), DIALOG_TAG);
        return true;
    }

    private class RootView extends FrameLayout {
        RootView(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    && getChildFragmentManager().getBackStackEntryCount() > 0) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    getChildFragmentManager().popBackStack();
                }
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
    }
}
