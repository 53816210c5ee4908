package com.alremex.tvphoto.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alremex.tvphoto.TVPhotoApplication;
import com.alremex.tvphoto.activity.StorageActivity;

/**
 * Opens the storage screen when a volume is mounted or removed while the gallery is in front.
 */
public class USBBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TVPhotoApplication.enableUsbIntent) {
            Intent storage = new Intent(context, StorageActivity.class);
            storage.putExtra("storageActivity", intent.getAction());
            storage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(storage);
            // One change sends several broadcasts; MainActivity.onResume answers again.
            TVPhotoApplication.enableUsbIntent = false;
        }
    }
}
