package com.renvivex.easiair.protocol.media;

import com.renvivex.easiair.protocol.Message;

/**
 * Playback state of the media videoId (8/109 finished, 110 error, 111 paused, 112 playing).
 */
public class MediaIdentify extends Message {

    private String videoId;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
