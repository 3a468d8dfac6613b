package com.renvivex.easiair.protocol.connect;

/**
 * One session on a device: type is the session kind (3 control, 4 mirror, 5/6/10 screening,
 * 7 camera, 8 media, 9 photo, 11 file, 12 broadcasting), state its progress as reported (0 ended,
 * 1 requesting, 2 waiting, 3 running, ...) or the action sent (16 stop, 17 agree, 18 refuse, 19 stop
 * running).
 */
public class Function {

    private int type;
    private int state;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
