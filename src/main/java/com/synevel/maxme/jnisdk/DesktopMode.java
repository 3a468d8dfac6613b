/*
 * Maps desktop-sharing roles to the ints 0 to 2 and back.
 */
package com.synevel.maxme.jnisdk;

/**
 * 桌面共享
 */
public enum DesktopMode {

    DESKTOP_MODE_NORMAL(0), //普通模式
    DESKTOP_MODE_HOST(1),   //演讲模式的演讲者
    DESKTOP_MODE_SLAVE(2);   //演讲模式的观众

    private int value;

    private DesktopMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Inverse of getValue for 0, 1 and 2; any other value, such as 7 or -1, falls back to
     * DESKTOP_MODE_NORMAL.
     */
    public static DesktopMode getEnumFromValue(int value) {
        switch (value) {
            case 0:
                return DESKTOP_MODE_NORMAL;
            case 1:
                return DESKTOP_MODE_HOST;
            case 2:
                return DESKTOP_MODE_SLAVE;
            default:
                return DESKTOP_MODE_NORMAL;
        }
    }
}
