package com.renvivex.easiair.protocol.remotecontrol;

import com.renvivex.easiair.protocol.BaseResponse;

/**
 * The receiver's answer to remote control (3/101) with the UDP port for input.
 */
public class RemoteControlResponse extends BaseResponse {

    private int port;

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
