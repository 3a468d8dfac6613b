// Stand-in for the native "protocol" library (libprotocol.so), which no registry serves: a
// Robolectric shadow of com.renvivex.easiair.protocol.SWSTProtocolSdk's natives. The library is not
// loaded; the frames are made and cut by ProtocolCodec (its own format, described there), so the
// phone talks to the receiver stand-in, not to a real receiver.
package com.renvivex.stubs.protocol;

import com.renvivex.easiair.protocol.Message;
import com.renvivex.easiair.protocol.SWSTProtocolSdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SWSTProtocolSdk.class, isInAndroidSdk = false)
public class ShadowSWSTProtocolSdk {

    private static final ProtocolCodec CODEC = new ProtocolCodec() {
        @Override
        protected void log(String text) {
            SWSTProtocolSdk.printLog(2, text);
        }
    };

    /** Replaces the static block that loads the native library. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static Message[] bufferToFrame(String id, byte[] buffer) {
        return CODEC.decode(id, buffer);
    }

    @Implementation
    protected static byte[] frameToBuffer(Message message) {
        return CODEC.encode(message);
    }

    @Implementation
    protected static void release(String id) {
        CODEC.release(id);
    }
}
