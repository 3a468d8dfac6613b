package com.renvivex.easiair.protocol.connect;

import com.renvivex.easiair.protocol.Message;

/**
 * Lock mode set by the phone (1/18) or pushed by the receiver (1/118).
 */
public class LockModeChangeMessage extends Message {

    private boolean lockMode;

    public boolean getLockMode() {
        return lockMode;
    }

    public void setLockMode(boolean lockMode) {
        this.lockMode = lockMode;
    }
}
