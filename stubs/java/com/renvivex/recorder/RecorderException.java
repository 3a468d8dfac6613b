/*
 * Stand-in for com.renvivex.recorder.RecorderException (the in-house screen recorder library),
 * which no registry serves: thrown when the recorder cannot be set up.
 */
package com.renvivex.recorder;

public class RecorderException extends Exception {

    public RecorderException(String message) {
        super(message);
    }
}
