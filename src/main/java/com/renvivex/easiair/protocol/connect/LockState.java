/*
 * Holds the receiver's lock flag as an int rather than a boolean, so callers compare it with 1
 * instead of testing it directly.
 */
package com.renvivex.easiair.protocol.connect;

import com.renvivex.easiair.protocol.Message;

/**
 * Whether the receiver's windows are locked (1/110): 1 locked.
 */
public class LockState extends Message {

    private int windowsLocked;

    public int getWindowsLocked() {
        return windowsLocked;
    }

    public void setWindowsLocked(int windowsLocked) {
        this.windowsLocked = windowsLocked;
    }
}
