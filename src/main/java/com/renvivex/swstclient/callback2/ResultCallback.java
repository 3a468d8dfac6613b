/*
 * Declares a single callback, onResult, that takes its result as an untyped Object.
 */
package com.renvivex.swstclient.callback2;

public interface ResultCallback {
    void onResult(Object result);
}
