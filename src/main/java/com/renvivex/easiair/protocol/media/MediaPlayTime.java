package com.renvivex.easiair.protocol.media;

/**
 * Play position of the media videoId in milliseconds (8/102).
 */
public class MediaPlayTime extends MediaIdentify {

    private int playTime;

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }
}
