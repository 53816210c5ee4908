/*
 * Receives playback lifecycle events from a video player: preparing, prepared, started, paused,
 * buffering percentage, completion and errors with their exception.
 */
package com.alremex.tvphoto.video;

public interface VideoCallback {

    void onStarted(VideoPlayer player);

    void onPaused(VideoPlayer player);

    void onPreparing(VideoPlayer player);

    void onCompletion(VideoPlayer player);

    void onBuffering(int percent);

    void onPrepared(VideoPlayer player);

    void onError(VideoPlayer player, Exception e);

}
