/*
 * Lets the app into MainActivity only once the external-storage read permission is held. onCreate
 * goes straight through when the permission is already granted, or on API levels below M.
 * Otherwise it either shows a rationale dialog or asks the system directly. A grant arrives in
 * onRequestPermissionsResult, which only sets a flag; the following onResume reads that flag,
 * shows a toast and launches MainActivity. A denial replaces the content with the denied layout,
 * and the activity stays.
 */
package com.alremex.tvphoto.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alremex.tvphoto.R;

public class SplashActivity extends Activity {

    /**
     * Request code shared by the direct request and the dialog's retry, so both results land in
     * the same case of onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 9323;
    /**
     * Carries a grant from the result callback to the next onResume.
     */
    private boolean permissionOk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check if permissions have been provided. If yes then go to MainActivity.
        if(checkPermission(this)) {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onResume() {
        if(permissionOk) {
            Toast.makeText(this, getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
            // Cleared after use so a later resume does not start MainActivity a second time.
            permissionOk = false;
        }
        super.onResume();
    }

    // Check external storage read permission.
    public boolean checkPermission(Context context) {
        // Runtime permissions exist only from API 23; earlier levels fall to the final return
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // True after an earlier denial where the user did not opt out of further prompts;
                // the explanation dialog then asks instead of the system prompt.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showDialog("External storage", this, Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                // false means a request or dialog is now pending, and the caller must wait for the
                // result callback rather than proceed.
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    // Explain why the storage read permission is needed and ask for it again.
    public void showDialog(String msg, Context context, final String permission) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        // Cancelable: dismissing it without pressing yes issues no permission request at all.
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission");
        alertBuilder.setMessage(msg + " permission is necessary");
        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{permission},MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE  );
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionOk = true;
                    return;
                } else {
                    // Show a permission denied message screen.
                    setContentView(R.layout.permission_denied);
                    return;
                }
            }
        }
    }
}
