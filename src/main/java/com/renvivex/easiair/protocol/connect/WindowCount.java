/*
 * Plain bean with one int field for the count; a default-built instance reads zero until
 * setNumOfWindows is called.
 */
package com.renvivex.easiair.protocol.connect;

import com.renvivex.easiair.protocol.Message;

/**
 * Number of windows the receiver shows (1/106).
 */
public class WindowCount extends Message {

    private int numOfWindows;

    public int getNumOfWindows() {
        return numOfWindows;
    }

    public void setNumOfWindows(int numOfWindows) {
        this.numOfWindows = numOfWindows;
    }
}
