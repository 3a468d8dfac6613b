package com.renvivex.easiair.protocol.remotecontrol;

import com.renvivex.easiair.protocol.Message;

/**
 * A D-pad key over UDP (3/61): 1 left, 2 up, 3 right, 4 down, 5 centre.
 */
public class UdpKeyDirection extends Message {

    private int direction;
    private int timeStamp;

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }
}
