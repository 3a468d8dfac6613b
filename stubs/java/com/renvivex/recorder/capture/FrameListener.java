/*
 * Stand-in for com.renvivex.recorder.capture.FrameListener (the in-house screen recorder
 * library), which no registry serves.
 */
package com.renvivex.recorder.capture;

public interface FrameListener {
    /**
     * A captured frame is about to be encoded; calling ScreenRecorder.skipFrame() from here drops
     * it.
     */
    void onFrameRequested();

    /**
     * A captured frame was dropped (skipped, or every output buffer still held by the sender).
     */
    void onFrameSkipped();
}
