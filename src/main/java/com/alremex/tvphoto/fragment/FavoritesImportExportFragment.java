/*
 * Runs a leanback guided-step screen that imports, exports and clears the favorites list. Static
 * flags choose one of three modes: the opening menu, a list of storage volumes, or a folder
 * listing. Clicking import changes the flags and rebuilds the actions. Picking a volume pushes a
 * fresh instance through explore, and each instance reads the shared flags in onCreateActions and
 * onCreateGuidance. Export writes the favorites, one path per line, to a cache file and passes it
 * to a share intent. Import reads such a file back, adds only paths that exist and are not already
 * saved, and shows a summary dialog.
 */
package com.alremex.tvphoto.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.alremex.tvphoto.R;
import com.alremex.tvphoto.filters.FilterInterface;
import com.alremex.tvphoto.helper.GetMedia;
import com.alremex.tvphoto.helper.SharedPrefs;
import com.alremex.tvphoto.model.AbstractFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Create instances through newInstance, which sets the folder, filter and callback and refreshes
 * the static volume lists before the fragment is shown.
 */
public class FavoritesImportExportFragment extends GuidedStepSupportFragment {

    /**
     * The return values decide whether onGuidedActionClicked finishes the guided steps. For a
     * file, a true return also starts importing that file as a favorites list.
     */
    public interface SelectionCallback {
        /**
         * Called when a file is picked for importing.
         *
         * @param favoritesImportExportFragment the fragment that was used to pick the file.
         * @param file Chosen file <code>AbstractFile</code>.
         * @return True to close the picker or false to keep open.
         */
        boolean onFilePicked(FavoritesImportExportFragment favoritesImportExportFragment, AbstractFile file);

        /**
         * Called when a directory is picked.
         *
         * @param filePickerFragment the fragment that provided the callback.
         * @param dir                Chosen directory <code>AbstractFile</code>.
         * @return True to close the picker or false to keep open.
         */
        boolean onDirectoryPicked(FavoritesImportExportFragment filePickerFragment, AbstractFile dir);
    }

    /**
     * Filled by newInstance on API 24 and later. The index of each volume gives its action id,
     * 8814 plus the index.
     */
    static List<StorageVolume> volumes;
    /**
     * Filled instead of volumes below API 24, from GetMedia.getPicturePaths. It uses the same id
     * scheme, with 8813 reserved for the primary external storage entry.
     */
    static ArrayList<String> mVolumes;
    /**
     * Static, so the mode carries into instances pushed by explore. While it is true the opening
     * menu is built; within this class only the import action sets it false.
     */
    public static Boolean initialList = true;
    /**
     * Read only when initialList is false: true shows the volume list and false shows a folder
     * listing. Opening a volume sets it false; the cancel button and the directory result set it
     * back to true.
     */
    public static Boolean storageList = true;
    static Boolean showBack = false;
    GetMedia getMedia;
    /**
     * Preferences file named after the package with a _favorites suffix. It is reassigned in each
     * onCreate, and the clear action removes its favorites key.
     */
    private static SharedPrefs favs;
    private FilterInterface mFilterInterface;
    private AbstractFile mFiles;
    private SelectionCallback mSelectionCallback;

    /**
     * Re-reads the volume list for the running API level, then binds the folder to list, the
     * filter and the callback to a new fragment. Every explore call passes through here, so the
     * volumes are queried again for each pushed folder.
     */
    public static FavoritesImportExportFragment newInstance(Activity activity, AbstractFile mFiles, FilterInterface mFilterInterface, SelectionCallback mSelectionCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StorageManager mStorageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
            volumes = mStorageManager.getStorageVolumes();
        } else {
            mVolumes = GetMedia.getPicturePaths(activity);
        }

        FavoritesImportExportFragment fragment = new FavoritesImportExportFragment();
        fragment.mFiles = mFiles;
        fragment.mFilterInterface = mFilterInterface;
        fragment.mSelectionCallback = mSelectionCallback;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GetMedia supplies the favorites list for export, clear and import, and saves the merged
        // list after an import.
        getMedia = new GetMedia(getContext());
        favs = new SharedPrefs(getContext(), getActivity().getPackageName() + "_favorites");
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

        // The three branches match the three modes. The ids given here are what
        // onGuidedActionClicked tests, so changing one needs the matching change there.
        if (initialList) {
            //noinspection all
            GuidedAction bestPhoto = new GuidedAction.Builder(getActivity())
                    .icon(getActivity().getDrawable(R.drawable.ic_import))
                    .id(88149323L)
                    .title(R.string.import_title)
                    .description(R.string.import_description)
                    .build();
            actions.add(bestPhoto);

            //noinspection all
            GuidedAction lastPhotos = new GuidedAction.Builder(getActivity())
                    .icon(getActivity().getDrawable(R.drawable.ic_export))
                    .id(93238814L)
                    .title(R.string.export_title)
                    .description(R.string.export_description)
                    .build();
            actions.add(lastPhotos);

            //noinspection all
            GuidedAction clearFavs = new GuidedAction.Builder(getActivity())
                    .icon(getActivity().getDrawable(R.drawable.ic_clear))
                    .id(19800413L)
                    .title(R.string.settings_clear_favorites)
                    .description(R.string.settings_clear_favorites_desc)
                    .build();
            actions.add(clearFavs);

        } else if (storageList) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Each volume gets id 8814 plus its index, so the second volume is 8815. The click
                // handler recomputes the same id from the same list order.
                for (int i = 0; i < volumes.size(); i++) {
                    String path = "";
                    String title = "";

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        String uuid = volumes.get(i).getUuid();
                        String description = volumes.get(i).getDescription(getContext());
                        title = description;
                        // A volume with a UUID shows it after the description, as Description
                        // (UUID), so volumes with the same description can be told apart.
                        if (uuid != null) {
                            title = volumes.get(i).getDescription(getContext()) + " (" + volumes.get(i).getUuid() + ")";
                        }
                    }
                    // The path is read by reflection. If that fails, the exception is printed and
                    // the entry is still added, with an empty description.
                    try {
                        path = (String) volumes.get(i).getClass().getMethod("getPath").invoke(volumes.get(i));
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
                            .title(title)
                            .description(path)
                            .build());
                }
            } else {

                // Below API 24 the primary external storage directory comes first with its own id
                // 8813, before the entries from mVolumes.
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

            //noinspection deprecation
            actions.add(new GuidedAction.Builder(getActivity())
                    .icon(getActivity().getDrawable(R.drawable.ic_folder_white_24dp))
                    .id(-1)
                    .title("../")
                    .build());

            // The parent entry with id -1 always comes first. Child entries use their index in
            // getFiles as their id, so filtered-out entries leave gaps and the click handler can
            // index the same array directly. If getFiles returns null, only the parent entry is
            // shown.
            if (mFiles.getFiles() != null) {
                for (int i = 0; i < mFiles.getFiles().length; i++) {
                    AbstractFile file = mFiles.getFiles()[i];
                    // Both kinds must pass the filter, and each entry passes at most one of the
                    // two tests, since they differ only in isDirectory.
                    if (file.isDirectory() && mFilterInterface.matches(file)) {
                        actions.add(new GuidedAction.Builder(getActivity())
                                .icon(getActivity().getDrawable(R.drawable.ic_folder_white_24dp))
                                .id(i)
                                .title(file.getTitle())
                                .build());
                    }
                    if (!file.isDirectory() && mFilterInterface.matches(file)) {
                        //noinspection all
                        actions.add(new GuidedAction.Builder(getActivity())
                                .icon(getActivity().getDrawable(R.drawable.ic_file))
                                .id(i)
                                .title(file.getTitle())
                                .build());
                    }
                }
            }

        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        // Volume ids are tested first for every clicked action, whatever list is showing; only the
        // clicked volume gets an AbstractFile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Each volume's path is computed before its id is compared. A failed reflection leaves
            // path null.
            for (int i = 0; i < volumes.size(); i++) {
                String path = null;
                try {
                    path = (String) volumes.get(i).getClass().getMethod("getPath").invoke(volumes.get(i));
                } catch (Exception ignore) {
                }

                if (action.getId() == 8814 + i) {
                    AbstractFile volume = AbstractFile.fromLocalPath(new File(path));
                    // Leaving the volume list before exploring makes the pushed instance build a
                    // folder listing and show the folder URI as its guidance.
                    storageList = false;
                    showBack = true;
                    explore(AbstractFile.fromLocalAbstractFile(volume));
                    return;
                }
            }
        } else {
            if (action.getId() == 8813) {
                storageList = false;
                showBack = true;
                explore(AbstractFile.fromLocalPath(Environment.getExternalStorageDirectory()));
                return;
            }
            for (int i = 0; i < mVolumes.size(); i++) {
                String path = null;
                try {
                    path = mVolumes.get(i);
                } catch (Exception ignore) {
                }

                // Below API 24 each mVolumes path is wrapped in an AbstractFile before the id
                // test, and a match opens it the same way as on newer versions.
                AbstractFile volume = AbstractFile.fromLocalPath(new File(path));
                if (action.getId() == 8814 + i) {
                    storageList = false;
                    showBack = true;
                    explore(AbstractFile.fromLocalAbstractFile(volume));
                    return;
                }
            }
        }

        if (action.getId() == 93238814L) {
            // The name carries the date down to the minute, so two exports within the same minute
            // write to the same file.
            String date = new SimpleDateFormat("yyyyMMdd_HHmm", Locale.getDefault()).format(new Date());
            File directory = getActivity().getCacheDir();
            File favFile = new File(directory, "tv_photo_favorites_" + date + ".txt");
            FileWriter fw = null;
            try {
                fw = new FileWriter(favFile.getAbsoluteFile());
                BufferedWriter bw = new BufferedWriter(fw);

                ArrayList<String> items = getMedia.getFavoritesList();
                // With no favorites, the writer is closed, which leaves an empty file in the
                // cache, and nothing is shared.
                if (items == null || items.isEmpty()) {
                    bw.close();
                    Toast.makeText(getActivity(), getString(R.string.no_favorites), Toast.LENGTH_SHORT).show();
                    return;
                }
                for (String item : items) {
                    bw.write(item + "\n");
                }
                bw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The authority is the package name plus .fileprovider and must match a provider that
            // can serve the cache directory. The read grant lets the receiving app open the URI.
            Uri fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", favFile);

            Intent intent1 = new Intent();
            intent1.setAction(Intent.ACTION_SEND);
            intent1.putExtra(Intent.EXTRA_STREAM, fileUri);
            intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent1.setType("text/plain");
            startActivity(intent1);
            closeFavoritesImportExportFragment();
        } else if (action.getId() == 19800413L) {

            final ArrayList<String> favorites = getMedia.getFavoritesList();

            // An empty list skips the confirmation dialog.
            if (favorites == null || favorites .isEmpty()) {
                Toast.makeText(getActivity(), getString(R.string.no_favorites), Toast.LENGTH_SHORT).show();
                return;
            }

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Only the favorites key is removed from the preferences file opened
                            // in onCreate.
                            favs.remove("favorites");
                            Toast.makeText(getActivity(), getString(R.string.favs_cleared), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            closeFavoritesImportExportFragment();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                    }
                }
            };

            AlertDialog alreadyExist = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.are_you_sure)
                    .setMessage(R.string.clear_favs)
                    .setPositiveButton(R.string.yes, dialogClickListener)
                    .setNegativeButton(R.string.no, dialogClickListener)
                    .show();

            // Focus starts on the negative button, so pressing select right away keeps the list.
            alreadyExist.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();

        } else if (action.getId() == 88149323L) {
            storageList = true;
            initialList = false;
            // Calling onCreate again, with the flags now set for the volume list, has the base
            // class rebuild the actions through onCreateActions. It also recreates getMedia and
            // favs.
            onCreate(new Bundle());
        } else if (action.getId() == 9323L) {
            Intent returnIntent = new Intent();
            // The result carries the URI of the folder this instance lists, under the
            // pickedDirectory key.
            returnIntent.putExtra("pickedDirectory", mFiles.getUri().toString());
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            storageList = true;
            closeFavoritesImportExportFragment();
        } else if (action.getId() == 1488L) {
            // The cancel button restores the volume-list flag before closing.
            storageList = true;
            closeFavoritesImportExportFragment();
        } else if (action.getId() == -1) {
            // Back pops the instance that explore pushed and returns to the screen shown before
            // it.
            getActivity().onBackPressed();
        } else {

            // Any other id is an index into getFiles, matching the ids assigned in
            // onCreateActions.
            AbstractFile file = mFiles.getFiles()[(int) action.getId()];
            if (file.isDirectory()) {
                // Notify callback.
                if (mSelectionCallback.onDirectoryPicked(this, file)) {
                    closeFavoritesImportExportFragment();
                }
            } else if (mSelectionCallback.onFilePicked(this, file)) {
                // The import merges into the stored list; a null list starts out empty.
                ArrayList<String> favorites = getMedia.getFavoritesList();
                if (favorites == null) {
                    favorites = new ArrayList<>();
                }

                StringBuilder text = new StringBuilder();
                int notFound = 0;
                int alreadyExist = 0;
                int added = 0;
                // The picked file is read through the path part of its URI.
                File originalPath = new File(file.getUri().getPath());
                String line = "";
                try (BufferedReader input = new BufferedReader(new FileReader(originalPath))) {
                    // Each line is one path, sorted into one of three counts. A path that does not
                    // exist is not found. An existing path already in the list counts as already
                    // there. Anything else is appended. For lines holding a saved path, a new
                    // existing path twice and a missing path, the counts are added 1, already 2
                    // and not found 1, because the repeated line is in the list after its first
                    // read.
                    while ((line = input.readLine()) != null) {
                        File zipFile = new File(line);
                        if (zipFile.exists()) {
                            if (favorites.contains(line)) {
                                alreadyExist += 1;
                                text.append(getString(R.string.already_exist));
                                text.append(" - ");
                                text.append(line);
                                text.append('\n');
                            } else {
                                favorites.add(line);
                                added += 1;
                                text.append(getString(R.string.added));
                                text.append(" - ");
                                text.append(line);
                                text.append('\n');
                            }
                        } else {
                            notFound += 1;
                            text.append(getString(R.string.not_found));
                            text.append(" - ");
                            text.append(line);
                            text.append('\n');
                        }
                    }
                    input.close();
                } catch (IOException e) {
                    // A file that can't be read changes nothing.
                    Toast.makeText(getActivity(), getString(R.string.open_file_error), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The list is saved only after the whole file has been read, so it is written once
                // per import.
                getMedia.saveFavoritesList(favorites);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View mView = getLayoutInflater().inflate(R.layout.custom_alertdialog, null);
                builder.setView(mView);
                TextView dialog_message = mView.findViewById(R.id.dialog_message);
                TextView log_text = mView.findViewById(R.id.log_text);
                HorizontalScrollView scroll_view = mView.findViewById(R.id.scroll_view);

                Resources res = getResources();

                // Each plural string is chosen by its own count and also receives that count as
                // its format argument.
                dialog_message.setText(res.getQuantityString(R.plurals.item_added, added, added) + res.getQuantityString(R.plurals.item_exist, alreadyExist, alreadyExist) + res.getQuantityString(R.plurals.item_not_found, notFound, notFound));

                log_text.setText(text);
                log_text.setHorizontallyScrolling(true);

                // Done, and any other way of dismissing the dialog, both lead to closing the
                // guided steps, through this handler and the dismiss listener.
                builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        closeFavoritesImportExportFragment();
                    }
                });

                // The neutral button gets a null listener here. Its real handler is set in onShow,
                // once the button exists, and a handler attached to the button directly keeps the
                // dialog open when the button is pressed.
                builder.setNeutralButton(R.string.details, null);

                AlertDialog alert = builder.create();

                alert.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {

                        // Done takes focus so a single press finishes the import.
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();

                        Button neutralButton = alert.getButton(AlertDialog.BUTTON_NEUTRAL);

                        neutralButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The first press reveals the log and turns this button into a
                                // copy button. Later presses copy the full log text to the
                                // clipboard.
                                scroll_view.setVisibility(View.VISIBLE);

                                neutralButton.setText(R.string.clipboard);

                                neutralButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData clipData = ClipData.newPlainText("label", text);
                                        if (clipboard != null && clipData != null) {
                                            clipboard.setPrimaryClip(clipData);
                                            Toast.makeText(getActivity(), R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        });
                    }
                });

                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        closeFavoritesImportExportFragment();
                    }
                });

                alert.show();
            }
        }
    }

    @Override
    public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

        // Cancel uses id 1488, which onGuidedActionClicked handles by resetting the volume-list
        // flag and closing.
        GuidedAction cancelButton = new GuidedAction.Builder(getActivity())
                .id(1488L)
                .title(getActivity().getString(R.string.cancel))
                .build();

        actions.add(cancelButton);
    }

    @Override
    public void setUiStyle(int uiStyle) {
        // The requested style is ignored, and the activity-root style is applied every time.
        super.setUiStyle(GuidedStepSupportFragment.UI_STYLE_ACTIVITY_ROOT);
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String foldername = getActivity().getString(R.string.favorites);
        String breadcrumb = getString(R.string.settings_maintenance);
        String description = getString(R.string.favorites_description);
        // In a folder listing the description shows the listed folder's URI instead of the fixed
        // text.
        if (!storageList) {
            description = mFiles.getUri().toString();
        }
        Drawable icon = getActivity().getDrawable(R.drawable.favorites);
        return new GuidanceStylist.Guidance(foldername, description, breadcrumb, icon);
    }

    public void closeFavoritesImportExportFragment() {
        finishGuidedStepSupportFragments();
    }

    public boolean explore(AbstractFile folder) {
        // add pushes the new instance onto the fragment back stack, so the parent entry's back
        // press returns to this one. The return value is false in every case.
        add(getActivity().getSupportFragmentManager(), newInstance(getActivity(), folder, mFilterInterface, mSelectionCallback));
        return false;
    }

    @Override
    public int onProvideTheme() {
        // Gives the screen the directory picker theme.
        return R.style.Theme_Directory_Picker;
    }

}
