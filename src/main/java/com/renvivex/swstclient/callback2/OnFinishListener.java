/*
 * Declares a single no-argument callback, onFinish(), that returns nothing.
 */
package com.renvivex.swstclient.callback2;

public interface OnFinishListener {
    void onFinish();
}
