package com.renvivex.easiair.protocol.remotecontrol;

import com.renvivex.easiair.protocol.Message;

/**
 * Starts remote control (3/1): requestType 1 plain, 2 from remote desktop, 3 after a
 * document upload.
 */
public class RemoteControlRequest extends Message {

    private int requestType;

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }
}
