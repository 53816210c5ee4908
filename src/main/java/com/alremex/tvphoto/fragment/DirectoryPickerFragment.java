/*
 * Lets the user pick a folder on a TV, first from a list of storage volumes and then by stepping
 * into subfolders, each level being a new guided-step fragment pushed onto the stack. A static
 * flag, storageList, and static volume lists are shared across instances: newInstance fills the
 * lists, onCreateActions and onGuidedActionClicked read them, and the flag must be set before a
 * new level is added. Choosing Select returns the current folder URI to the activity as a result,
 * while clicking a listed folder goes to the SelectionCallback.
 */
package com.alremex.tvphoto.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.alremex.tvphoto.R;
import com.alremex.tvphoto.helper.GetMedia;
import com.alremex.tvphoto.model.AbstractFile;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DirectoryPickerFragment extends GuidedStepSupportFragment {

    /**
     * True while the volume list is shown and false while a folder's contents are shown; being
     * static, it decides the mode of the next instance created, and both Select and Cancel reset
     * it to true.
     */
    public static Boolean storageList = true;
    static Boolean showBack = false;
    /**
     * Volume paths on devices before Android 7.0 and storage volumes on 7.0 and later; newInstance
     * fills only the one matching the running SDK.
     */
    static ArrayList<String> mVolumes;
    static List<StorageVolume> volumes;

    private static String finalpath;
    private SelectionCallback mSelectionCallback;

    /**
     * Folder whose children are listed in folder mode; its URI is what Select returns.
     */
    private AbstractFile mFiles;
    /**
     * Refreshes the static volume lists from the system on every call, so each level reads the
     * current volumes, then builds the fragment with the given folder and callback.
     */
    public static DirectoryPickerFragment newInstance(final Activity activity, final AbstractFile files,
                                                      final SelectionCallback selectionCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StorageManager sm = activity.getSystemService(StorageManager.class);
            volumes = sm.getStorageVolumes();
        } else {
            mVolumes = GetMedia.getPicturePaths(activity);
        }

        DirectoryPickerFragment fragment = new DirectoryPickerFragment();
        fragment.mFiles = files;
        fragment.mSelectionCallback = selectionCallback;
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateActions(@NonNull final List<GuidedAction> actions, final Bundle savedInstanceState) {

        if (storageList == true) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                // Each volume i becomes action id 8814 + i, so two volumes get ids 8814 and 8815,
                // and onGuidedActionClicked maps them back with the same formula.
                for (int i = 0; i < volumes.size(); i++) {

                    String path = "";
                    String description = volumes.get(i).getUuid();

                    // Volumes without a UUID are shown by description only; others add the UUID in
                    // parentheses.
                    if (volumes.get(i).getUuid() == null) {
                        description = volumes.get(i).getDescription(getContext());
                    } else {
                        description = volumes.get(i).getDescription(getContext()) + " (" + volumes.get(i).getUuid() + ")";
                    }

                    // The path is read by reflection on a getPath method; if that fails the stack
                    // trace is printed and the action shows an empty path.
                    try {
                        Method method = volumes.get(i).getClass().getMethod("getPath");
                        path =(String) method.invoke(volumes.get(i));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }

                    actions.add(new GuidedAction.Builder(getActivity())
                            .icon(getActivity().getDrawable(R.drawable.ic_storage_white_24dp))
                            .id(8814 + i)
                            .title(description)
                            .description(path)
                            .build());

                }

            } else {

                // Before Android 7.0 the primary external storage gets the fixed id 8813, handled
                // separately in onGuidedActionClicked, and each path from GetMedia follows with id
                // 8814 + i.
                actions.add(new GuidedAction.Builder(getActivity())
                        .icon(getActivity().getDrawable(R.drawable.ic_storage_white_24dp))
                        .id(8813)
                        .title("Internal shared storage")
                        .description(Environment.getExternalStorageDirectory().toString())
                        .build());

                for (int i = 0; i < mVolumes.size(); i++) {

                    actions.add(new GuidedAction.Builder(getActivity())
                            .icon(getActivity().getDrawable(R.drawable.ic_storage_white_24dp))
                            .id(8814 + i)
                            .title("External storage")
                            .description(mVolumes.get(i))
                            .build());
                }
            }

        } else {

            // Folder mode starts with a parent entry whose id -1 makes the click handler go back
            // one step.
            actions.add(new GuidedAction.Builder(getActivity())
                    .icon(getActivity().getDrawable(R.drawable.ic_folder_white_24dp))
                    .id(-1)
                    .title("../")
                    .build());

            // Only directories are listed, each with its index in getFiles() as id, so ids can
            // skip numbers: for children [a.jpg, Trips] the single action is Trips with id 1, and
            // the click handler indexes getFiles() with that id directly.
            if (mFiles != null && mFiles.getFiles() != null) {
                for (int i = 0; i < mFiles.getFiles().length; i++) {
                    final AbstractFile file = mFiles.getFiles()[i];
                    if (file.isDirectory()) {
                        actions.add(new GuidedAction.Builder(getActivity())
                                .icon(getActivity().getDrawable(R.drawable.ic_folder_white_24dp))
                                .id(i)
                                .title(file.getTitle())
                                .build());
                    }
                }
            }
        }
    }

    @Override
    public void onGuidedActionClicked(final GuidedAction action) {

        // Volume ids are checked first; a match opens that volume as a new folder-mode level and
        // returns before the button and folder ids below are tested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android 7.0 or better device
            for (int i = 0; i < volumes.size(); i++) {

                String path = null;
                try {
                    Method method = volumes.get(i).getClass().getMethod("getPath");
                    path =(String) method.invoke(volumes.get(i));
                } catch (Exception e) { /* Nothing to do (NoSuchMethodException | IllegalAccessException | InvocationTargetException ) */ }

                if (action.getId() == (8814 + i)) {
                    final AbstractFile internalFile = AbstractFile.fromLocalPath(new File(path));
                    // Cleared before explore because the pushed instance reads this static flag
                    // when it creates its actions and buttons.
                    DirectoryPickerFragment.storageList = false;
                    showBack = true;
                    explore(AbstractFile.fromLocalAbstractFile(internalFile));
                    return;
                }
            }

        } else {
            // Android 6.0 or smaller "legacy" device

            if (action.getId() == 8813) {
                DirectoryPickerFragment.storageList = false;
                showBack = true;
                explore(AbstractFile.fromLocalPath(Environment.getExternalStorageDirectory()));
                return;
            }

            // Legacy volume paths map to ids the same way as on newer devices, 8814 + i.
            for (int i = 0; i < mVolumes.size(); i++) {

                String path = null;
                try {
                    path = mVolumes.get(i);
                } catch (Exception e) { }
                final AbstractFile internalFile = AbstractFile.fromLocalPath(new File(path));

                if (action.getId() == (8814 + i)) {
                    DirectoryPickerFragment.storageList = false;
                    showBack = true;
                    explore(AbstractFile.fromLocalAbstractFile(internalFile));
                    return;
                }
            }
        }

        // Select returns the shown folder's URI under the pickedDirectory extra with RESULT_OK,
        // restores storage-list mode for the next picker, and closes every guided step.
        if (action.getId() == 9323) {
            final Intent resultData = new Intent();
            resultData.putExtra("pickedDirectory", mFiles.getUri().toString());
            getActivity().setResult(Activity.RESULT_OK, resultData);
            DirectoryPickerFragment.storageList = true;
            closeDirectoryPickerFragment();
        } else if (action.getId() == 1488) {
            DirectoryPickerFragment.storageList = true;
            closeDirectoryPickerFragment();
        } else if (action.getId() == -1) {
            // Goes back to the previous guided step, which is the parent level.
            getActivity().onBackPressed();
        } else {
            // Any other id is an index into the current folder's children; the callback's return
            // value decides whether all steps close.
            final AbstractFile file = mFiles.getFiles()[(int) action.getId()];
            if (file.isDirectory()) {
                if (mSelectionCallback.onDirectoryPicked(this, file)) {
                    closeDirectoryPickerFragment();
                }
            } else {
                if (mSelectionCallback.onFilePicked(this, file)) {
                    closeDirectoryPickerFragment();
                }
            }
        }
    }

    @Override
    public void onCreateButtonActions(@NonNull final List<GuidedAction> actions, final Bundle savedInstanceState) {
        // Select is offered only in folder mode, so a bare volume list cannot be returned; Cancel
        // is always shown.
        if (DirectoryPickerFragment.storageList == false) {
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(9323)
                    .title(getActivity().getString(R.string.select))
                    .build());
        }
        actions.add(new GuidedAction.Builder(getActivity())
                .id(1488)
                .title(getActivity().getString(R.string.cancel))
                .build());
    }

    @Override
    public void setUiStyle(int uiStyle) {
        // The requested style is ignored and the fixed value 2 is always passed to the superclass.
        super.setUiStyle(2);
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(@NonNull final Bundle savedInstanceState) {

        final String title = getActivity().getString(R.string.directory_picker);
        final String breadcrumb = getActivity().getString(R.string.picker_breadcrumb);
        final String description;

        // In folder mode the guidance text shows the current folder's URI; on the volume list it
        // is left empty.
        if (!storageList && mFiles != null) {
            description = mFiles.getUri().toString();
        } else {
            description = null;
        }

        final Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.directory);
        return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
    }

    public void closeDirectoryPickerFragment() {
        // Finishes all guided steps this picker pushed, not just the current level.
        finishGuidedStepSupportFragments();
    }

    /**
     * Pushes a new level onto the activity's fragment manager, reusing the same callback so picks
     * at any depth reach it; it always returns false.
     */
    public boolean explore(final AbstractFile folder) {
        add(getActivity().getSupportFragmentManager(), DirectoryPickerFragment.newInstance(getActivity(), folder,
                mSelectionCallback));
        return false;
    }

    @Override
    public int onProvideTheme() {
        return R.style.Theme_Directory_Picker;
    }

    /**
     * Implemented by the caller of newInstance and handed down to every deeper level by explore.
     */
    public interface SelectionCallback {

        /**
         * Called when user picked a folder.
         *
         * @param fragment Reference to the fragment
         * @param folder   The picked folder.
         * @return `true` if the fragment should be closed.
         */
        boolean onDirectoryPicked(DirectoryPickerFragment fragment, AbstractFile folder);

        /**
         * Called when user picked a file.
         *
         * @param fragment Reference to the fragment
         * @param file     The picked file.
         * @return `true` if the fragment should be closed.
         */
        boolean onFilePicked(DirectoryPickerFragment fragment, AbstractFile file);
    }
}
