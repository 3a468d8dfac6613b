package com.renvivex.config.callback;

/**
 * Receives what a handler throws and why a handler class could not be built.
 */
public interface ErrorCallback {

    void onError(Throwable error);
}
