/*
 * Debounces background changes for one activity. setBackgroundUrl stores the latest URL and
 * reschedules a single runnable on the main looper. That runnable loads the URL with Glide,
 * blurred when asked, into a target that hands the drawable to the leanback BackgroundManager.
 * prepareBackgroundManager must run before any load finishes, because the target uses
 * mBackgroundManager directly.
 */
package com.alremex.tvphoto.helper;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.app.BackgroundManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Shows a picture, optionally blurred, as the leanback background of one activity. Each new URL
 * replaces the pending one, and the picture is loaded after the update delay.
 */
public class BackgroundHelper {
    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BackgroundManager mBackgroundManager;
    private boolean mBlur = false;
    /**
     * Milliseconds between the last setBackgroundUrl call and the load; 0 still waits for the next
     * main-loop turn.
     */
    private long mUpdateDelay = 0;
    private String mUrl;

    private final Runnable mUpdateBackground = new Runnable() {
        @Override
        public void run() {
            // Skipped when no URL was set or the activity is going away, since Glide refuses a
            // destroyed activity.
            if (mUrl == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
                return;
            }
            RequestBuilder<Drawable> request = Glide.with(mActivity).load(mUrl);
            if (mBlur) {
                // Blur radius 25, applied to the picture after it is downsampled by 3.
                request = request.apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)));
            }
            request.into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    mBackgroundManager.setDrawable(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    // Glide takes the picture back: the background must not draw it any more.
                    if (mBackgroundManager.isAttached()) {
                        mBackgroundManager.clearDrawable();
                    }
                }
            });
        }
    };

    public BackgroundHelper(Activity activity) {
        mActivity = activity;
    }

    public void prepareBackgroundManager() {
        // getInstance gives back the activity's single manager, which may already be attached, so
        // it is attached only when it is not.
        mBackgroundManager = BackgroundManager.getInstance(mActivity);
        if (!mBackgroundManager.isAttached()) {
            mBackgroundManager.attach(mActivity.getWindow());
        }
    }

    public void setBackgroundBlur(boolean blur) {
        mBlur = blur;
    }

    public void setUpdateDelay(long delay) {
        mUpdateDelay = delay;
    }

    /**
     * Removing before posting keeps at most one pending load. With a 500 ms delay, calls at 0, 200
     * and 400 ms load only the third URL, at 900 ms.
     */
    public void setBackgroundUrl(String url) {
        mUrl = url;
        mHandler.removeCallbacks(mUpdateBackground);
        mHandler.postDelayed(mUpdateBackground, mUpdateDelay);
    }
}
