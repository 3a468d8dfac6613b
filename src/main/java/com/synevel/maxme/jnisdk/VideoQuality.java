/*
 * Names the quality values 720, 360 and 180 and maps ints back to them.
 */
package com.synevel.maxme.jnisdk;

public enum VideoQuality {

    VIDEO_720(720),
    VIDEO_360(360),
    VIDEO_180(180);

    private int value;

    private VideoQuality(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Exact for 720, 360 and 180; anything else, such as 480, gives VIDEO_720.
     */
    public static VideoQuality getEnumFromValue(int value) {
        switch (value) {
            case 720:
                return VIDEO_720;
            case 360:
                return VIDEO_360;
            case 180:
                return VIDEO_180;
            default:
                return VIDEO_720;
        }
    }
}
