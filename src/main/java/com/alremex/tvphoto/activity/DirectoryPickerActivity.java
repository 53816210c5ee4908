/*
 * Hosts a directory picker fragment rooted at the external storage directory over a transparent
 * window. Each start and each permission answer calls startFilePickerFragment, which adds the
 * fragment under the tag "root" only when no fragment with that tag is found. Picking a file shows
 * a toast with its URI; picking a directory opens it in the same fragment.
 */
package com.alremex.tvphoto.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.alremex.tvphoto.R;
import com.alremex.tvphoto.fragment.DirectoryPickerFragment;
import com.alremex.tvphoto.model.AbstractFile;

public class DirectoryPickerActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window background is the transparent colour resource, so what lies behind shows around
        // the picker.
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_background)));
        setContentView(R.layout.activity_dirpicker);

        // Sets the fragment's static flag before onStart creates an instance; being static, it
        // stays set for later pickers too.
        DirectoryPickerFragment.storageList = true;

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start; only the first adds the picker, later starts keep it.
        startFilePickerFragment();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Called again after a permission answer, which adds the picker if no start has added it
        // yet.
        startFilePickerFragment();
    }

    /**
     * Returns early once a fragment tagged root is found; a fragment restored by the fragment
     * manager after the activity is recreated carries the same tag, so no second one is added.
     */
    private void startFilePickerFragment() {
        if (getSupportFragmentManager().findFragmentByTag("root") != null) {
            return;
        }
        DirectoryPickerFragment fragment = DirectoryPickerFragment.newInstance(this,
                AbstractFile.fromLocalPath(Environment.getExternalStorageDirectory()),
                new DirectoryPickerFragment.SelectionCallback() {
                    @Override
                    public boolean onFilePicked(DirectoryPickerFragment fragment, AbstractFile file) {
                        // Returning true reports the pick as handled after the toast.
                        Toast.makeText(DirectoryPickerActivity.this, "User selected " + file.getUri(),
                                Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    @Override
                    public boolean onDirectoryPicked(DirectoryPickerFragment fragment, AbstractFile file) {
                        // Directories open in place: explore receives a local copy of the picked
                        // entry and its result is returned as handled or not.
                        return fragment.explore(AbstractFile.fromLocalAbstractFile(file));
                    }
                });

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Added to the window's content frame, over the layout's views; the tag is what the check
        // at the top looks for.
        transaction.add(android.R.id.content, fragment, "root");
        transaction.commit();
    }
}
