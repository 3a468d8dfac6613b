/*
 * Stand-in for com.renvivex.media.preview.PreviewListener (the in-house camera streaming library),
 * which no registry serves. Called for every captured camera frame while streaming.
 */
package com.renvivex.media.preview;

public interface PreviewListener {
    /**
     * A captured frame goes to the encoder. Pausing capture from here holds the following frames
     * (until capture is resumed), not this one.
     */
    void onPreviewStarted();

    /**
     * A captured frame was dropped because capture is paused.
     */
    void onPreviewStopped();
}
