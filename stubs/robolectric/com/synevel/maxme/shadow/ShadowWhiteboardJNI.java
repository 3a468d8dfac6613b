// Stand-in for the native MaxMediaEngine library (libMaxMediaEngine.so), which no registry serves:
// a Robolectric shadow of com.synevel.maxme.jnisdk.WhiteboardJNI's natives. A plain engine with no
// other whiteboard user: it keeps the observer, and lock and unlock are granted at once through
// onLockSucceed/onUnlockSucceed (the SDK creates its latch before the call, so a reply from inside
// the call is what it waits for). The data calls succeed and send nothing.
package com.synevel.maxme.shadow;

import com.synevel.maxme.jnisdk.WhiteboardJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = WhiteboardJNI.class, isInAndroidSdk = false)
public class ShadowWhiteboardJNI {

    private WhiteboardJNI.IWhiteboardObserver observer;

    @Implementation
    protected int initDataStreamJNI() {
        return 0;
    }

    @Implementation
    protected void setWhiteboardObserver(WhiteboardJNI.IWhiteboardObserver callback) {
        this.observer = callback;
    }

    @Implementation
    protected int lock() {
        observer.onLockSucceed();
        return 0;
    }

    @Implementation
    protected int unlock() {
        observer.onUnlockSucceed();
        return 0;
    }

    public WhiteboardJNI.IWhiteboardObserver getObserver() {
        return observer;
    }
}
