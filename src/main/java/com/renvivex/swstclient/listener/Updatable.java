/*
 * Declares a single no-argument update() method for implementers.
 */
package com.renvivex.swstclient.listener;

public interface Updatable {
    void update();
}
