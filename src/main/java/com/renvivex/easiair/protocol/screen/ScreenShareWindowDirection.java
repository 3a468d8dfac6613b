package com.renvivex.easiair.protocol.screen;

import com.renvivex.easiair.protocol.WindowSize;

/**
 * Orientation and size of the shared picture ((6|7)/4).
 */
public class ScreenShareWindowDirection extends WindowSize {

    private int orientation;

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
