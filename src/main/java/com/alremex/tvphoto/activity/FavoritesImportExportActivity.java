/*
 * Hosts an import/export fragment that lists local storage from the external storage root,
 * filtered by the txt extension, over a transparent window. startFilePickerFragment runs on every
 * start and after each permission answer, adding the fragment under the tag "root" only when none
 * is found.
 */
package com.alremex.tvphoto.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.alremex.tvphoto.R;
import com.alremex.tvphoto.filters.FileExtensionFilter;
import com.alremex.tvphoto.fragment.FavoritesImportExportFragment;
import com.alremex.tvphoto.model.AbstractFile;

public class FavoritesImportExportActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_background)));
        setContentView(R.layout.activity_favorites_import_export);

        // Sets both static flags of the fragment to true in one chained assignment, before onStart
        // builds an instance.
        FavoritesImportExportFragment.initialList = FavoritesImportExportFragment.storageList = true;

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start; returns early once the picker is in place.
        startFilePickerFragment();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Retries after a permission answer in case no start has added the picker yet.
        startFilePickerFragment();
    }

    private void startFilePickerFragment() {
        if (getSupportFragmentManager().findFragmentByTag("root") != null) {
            return;
        }
        FavoritesImportExportFragment fragment = FavoritesImportExportFragment.newInstance(this,
                AbstractFile.fromLocalPath(Environment.getExternalStorageDirectory()),
                new FileExtensionFilter("txt"),
                new FavoritesImportExportFragment.SelectionCallback() {
                    @Override
                    public boolean onFilePicked(FavoritesImportExportFragment fragment, AbstractFile file) {
                        // Picks are reported as handled with no action taken here.
                        return true;
                    }

                    @Override
                    public boolean onDirectoryPicked(FavoritesImportExportFragment fragment, AbstractFile file) {
                        // Directories open in place: explore receives a local copy of the picked
                        // entry.
                        return fragment.explore(AbstractFile.fromLocalAbstractFile(file));
                    }
                });

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Tag root is the marker the early-return check looks for.
        transaction.add(android.R.id.content, fragment, "root");
        transaction.commit();
    }
}
