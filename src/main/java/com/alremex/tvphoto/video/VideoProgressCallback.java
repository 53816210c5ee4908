/*
 * Receives a playback progress report as a current position against a maximum.
 */
package com.alremex.tvphoto.video;

public interface VideoProgressCallback {

    void onVideoProgressUpdate(int current, int max);

}
