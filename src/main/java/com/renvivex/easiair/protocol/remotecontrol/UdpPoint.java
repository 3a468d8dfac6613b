package com.renvivex.easiair.protocol.remotecontrol;

import com.renvivex.easiair.protocol.Message;

/**
 * A pointer event over UDP (3/21..29); x and y span 0..65535 across the remote screen when
 * enable is 1, or are an offset when enable is 0.
 */
public class UdpPoint extends Message {

    private double x;
    private double y;
    private int enable;
    private int timeStamp;

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }
}
