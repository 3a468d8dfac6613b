package com.renvivex.easiair.protocol;

/**
 * A screen size in pixels: sent by the phone for remote desktop (4/1), received as the size to
 * encode for (6|7)/105.
 */
public class WindowSize extends Message {

    private int screenWidth;
    private int screenHeight;

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }
}
