/*
 * Maps the conference view kinds to the ints 0 to 2 and back.
 */
package com.synevel.maxme.jnisdk;

/**
 * 多人会议的视图类型
 */
public enum MaxViewState {

    MAX_VIEW_STATE_VIDEO(0),
    MAX_VIEW_STATE_DESKTOP(1),
    MAX_VIEW_STATE_WHITEBOARD(2);

    private int value;

    private MaxViewState(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Unlike DesktopMode, the fallback here is the last constant: 0 and 1 map exactly, while 2, 5
     * or -1 all give MAX_VIEW_STATE_WHITEBOARD.
     */
    public static MaxViewState getEnumFromValue(int value) {
        switch (value) {
            case 0:
                return MAX_VIEW_STATE_VIDEO;
            case 1:
                return MAX_VIEW_STATE_DESKTOP;
            default:
                return MAX_VIEW_STATE_WHITEBOARD;
        }
    }
}
