/*
 * Stand-in for com.renvivex.recorder.codec.EncoderMonitor (the in-house screen recorder library),
 * which no registry serves. Only the listener the app implements.
 */
package com.renvivex.recorder.codec;

public interface EncoderMonitor {

    interface EncoderListener {
        /**
         * Codec configuration: SPS then PPS, each after a 4-byte start code.
         */
        void onEncodedFrame(byte[] data, int length);

        /**
         * One encoded picture (Annex B). The buffer counts as held until
         * ScreenRecorder.releaseFrame().
         */
        void onFrameSend(byte[] data, int length);

        void onError(int code, String msg);
    }
}
