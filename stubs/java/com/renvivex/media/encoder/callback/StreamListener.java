/*
 * Stand-in for com.renvivex.media.encoder.callback.StreamListener (the in-house camera streaming
 * library), which no registry serves.
 */
package com.renvivex.media.encoder.callback;

public interface StreamListener {
    /**
     * Codec configuration: SPS then PPS, each after a 4-byte start code.
     */
    void onBitstream(byte[] data, int length);

    /**
     * One encoded picture (Annex B).
     */
    void onFrameReceived(byte[] data, int length);

    void onError(int code, String message);
}
