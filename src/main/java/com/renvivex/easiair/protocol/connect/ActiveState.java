/*
 * Holds the receiver's activation flag as a message body field, read and written through a plain
 * getter and setter.
 */
package com.renvivex.easiair.protocol.connect;

import com.renvivex.easiair.protocol.Message;

/**
 * Whether the receiver is activated (1/109): 1 activated.
 */
public class ActiveState extends Message {

    private int activated;

    public int getActivated() {
        return activated;
    }

    public void setActivated(int activated) {
        this.activated = activated;
    }
}
