/*
 * Checks that values arrive in order as 0, 1, 2 and so on; after any mismatch, isFailed stays
 * true.
 */
package com.renvivex.swstclient.controller;

public class SequenceTracker {
    private int position = 0;
    private boolean failed;

    public void checkSequence(int value) {
        if (position == value) {
            ++position;
        } else {
            failed = true;
        }
    }

    public boolean isFailed() {
        return failed;
    }
}
