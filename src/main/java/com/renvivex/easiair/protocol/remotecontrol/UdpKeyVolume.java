/*
 * Carries a volume step plus an int time stamp; both have setters only, so the message is built
 * here and sent, not read back.
 */
package com.renvivex.easiair.protocol.remotecontrol;

import com.renvivex.easiair.protocol.Message;

/**
 * A volume key over UDP (3/62): +1 or -1.
 */
public class UdpKeyVolume extends Message {

    private int increment;
    private int timeStamp;

    public void setIncrement(int increment) {
        this.increment = increment;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }
}
