package com.renvivex.easiair.protocol.connect;

import com.renvivex.easiair.protocol.Message;

/**
 * Full-screen request of the phone (1/5) and the receiver's report (1/105).
 */
public class FullScreenMessage extends Message {

    private boolean fullScreen;

    public boolean getFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }
}
