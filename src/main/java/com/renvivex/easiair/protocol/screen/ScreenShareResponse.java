package com.renvivex.easiair.protocol.screen;

import com.renvivex.easiair.protocol.BaseResponse;

/**
 * The receiver's answer to a share request ((6|7)/102) with the port for the video.
 */
public class ScreenShareResponse extends BaseResponse {

    private int videoPort;

    public int getVideoPort() {
        return videoPort;
    }

    public void setVideoPort(int videoPort) {
        this.videoPort = videoPort;
    }
}
