package com.renvivex.easiair.protocol.media;

import com.renvivex.easiair.protocol.Message;

/**
 * Seek to a fraction of the duration (8/3).
 */
public class MediaProgress extends Message {

    private double progress;

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }
}
