/*
 * Stand-in for com.renvivex.media.ViewException (the in-house camera streaming library), which no
 * registry serves: unchecked, thrown when the camera source cannot be set up.
 */
package com.renvivex.media;

public class ViewException extends RuntimeException {

    public ViewException(String message) {
        super(message);
    }
}
