/*
 * Stand-in for com.renvivex.media.command.CommandEvent (the in-house camera streaming library),
 * which no registry serves. Only the listener the app implements.
 */
package com.renvivex.media.command;

public interface CommandEvent {

    interface CommandListener {
        /**
         * The encoder (re)started at this size.
         */
        void onResolutionChanged(int width, int height);
    }
}
