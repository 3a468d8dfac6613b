/*
 * Extends BaseResponse with three ints that the phone reads after asking for remote desktop: the
 * port to receive the video stream on, and the width and height of the remote desktop. A
 * default-built instance reads zero for all three until they are set.
 */
package com.renvivex.easiair.protocol.remotedesktop;

import com.renvivex.easiair.protocol.BaseResponse;

/**
 * The receiver's answer to remote desktop (4/101): the video port and the desktop size.
 */
public class RemoteDesktopResponse extends BaseResponse {

    private int videoPort;
    private int screenWidth;
    private int screenHeight;

    public int getVideoPort() {
        return videoPort;
    }

    public void setVideoPort(int videoPort) {
        this.videoPort = videoPort;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }
}
