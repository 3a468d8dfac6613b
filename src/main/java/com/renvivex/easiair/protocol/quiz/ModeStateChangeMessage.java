package com.renvivex.easiair.protocol.quiz;

import com.renvivex.easiair.protocol.Message;

/**
 * Quiz start (13/101), exit (13/102) or new race round (13/103); mode 0 single, 1 multi,
 * 2 judge, 3 preempt, 4 random selection, 5 score.
 */
public class ModeStateChangeMessage extends Message {

    private int mode;
    private int count;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
