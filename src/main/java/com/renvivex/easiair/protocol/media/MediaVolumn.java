/*
 * Carries only the step; increment has a setter but no getter here.
 */
package com.renvivex.easiair.protocol.media;

import com.renvivex.easiair.protocol.Message;

/**
 * Volume step, +1 or -1 (8/4).
 */
public class MediaVolumn extends Message {

    private int increment;

    public void setIncrement(int increment) {
        this.increment = increment;
    }
}
