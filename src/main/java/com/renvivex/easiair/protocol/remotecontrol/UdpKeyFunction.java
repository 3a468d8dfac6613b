package com.renvivex.easiair.protocol.remotecontrol;

import com.renvivex.easiair.protocol.Message;

/**
 * A function key over UDP (3/63): 1 menu, 2 home, 3 back, 5 remote desktop.
 */
public class UdpKeyFunction extends Message {

    private int function;
    private int timeStamp;

    public void setFunction(int function) {
        this.function = function;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }
}
