/*
 * Stand-in for com.renvivex.recorder.codec.CommandEvent (the in-house screen recorder library),
 * which no registry serves. Only the listener the app implements.
 */
package com.renvivex.recorder.codec;

public interface CommandEvent {

    interface CommandListener {
        /**
         * The encoder (re)started at this output size.
         */
        void onEncoderStarted(int width, int height);
    }
}
