// Stand-in for the native MaxMediaEngine library (libMaxMediaEngine.so), which no registry serves:
// a Robolectric shadow of com.synevel.maxme.jnisdk.WhiteboardJNI's natives. A plain engine: it
// keeps the observer and sends nothing.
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
}
