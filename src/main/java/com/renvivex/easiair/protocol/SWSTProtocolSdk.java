/*
 * Declares native calls into the "protocol" library, loaded at class initialization, that convert
 * between byte buffers and Message frames for an id.
 */
package com.renvivex.easiair.protocol;

import android.util.Log;

import com.renvivex.log.util.Logger;

public class SWSTProtocolSdk {
    static {
        System.loadLibrary("protocol");
    }
    
    /**
     * The level is prepended with no separator, e.g. 2 and "ok" log "2ok"; levels below 3 go to
     * Logger, higher ones to Log.d.
     */
    public static void printLog(int level, String message) {
        if(level < 3) {
            Logger.log("SWSTProtocolSdk", level + message);
        } else {
            Log.d("SWSTProtocolSdk", level + message);
        }

    }

    public static native Message[] bufferToFrame(String id, byte[] buffer);

    public static native byte[] frameToBuffer(Message message);

    public static native void release(String id);
}
