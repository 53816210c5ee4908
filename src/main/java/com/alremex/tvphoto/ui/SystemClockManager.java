package com.alremex.tvphoto.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * Ticks once a second between start and stop, handing the listener the current wall-clock time in
 * milliseconds.
 */
public class SystemClockManager {

    public interface SystemClockListener {
        void onTimeChanged(long elapsedRealTime);
    }

    private final SystemClockListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            mListener.onTimeChanged(now);
            // The next tick falls on the next whole second.
            mHandler.postDelayed(this, 1000 - now % 1000);
        }
    };

    public SystemClockManager(SystemClockListener listener) {
        mListener = listener;
    }

    public void start() {
        mHandler.removeCallbacks(mTick);
        mTick.run();
    }

    public void stop() {
        mHandler.removeCallbacks(mTick);
    }
}
