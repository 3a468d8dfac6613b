package com.renvivex.easiair.protocol;

/**
 * The receiver ended a session: type 1 normal close, 2 taken over by another device, below 0
 * a failed transfer.
 */
public class CloseBaseResponse extends Message {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
