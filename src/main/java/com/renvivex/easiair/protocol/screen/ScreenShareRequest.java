package com.renvivex.easiair.protocol.screen;

import com.renvivex.easiair.protocol.Message;

/**
 * Starts screen mirroring (6/2) or the camera view (7/2); authorizeMode 1 when the receiver
 * asked for it.
 */
public class ScreenShareRequest extends Message {

    private int displayMode;
    private int authorizeMode;

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setAuthorizeMode(int authorizeMode) {
        this.authorizeMode = authorizeMode;
    }
}
