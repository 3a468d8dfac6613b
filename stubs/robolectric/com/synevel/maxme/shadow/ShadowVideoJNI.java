// Stand-in for the native MaxMediaEngine library (libMaxMediaEngine.so), which no registry serves:
// a Robolectric shadow of com.synevel.maxme.jnisdk.VideoJNI's natives. A plain engine: it keeps the
// observer. It draws nothing.
package com.synevel.maxme.shadow;

import com.synevel.maxme.jnisdk.VideoJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = VideoJNI.class, isInAndroidSdk = false)
public class ShadowVideoJNI {

    private VideoJNI.IVideoObserver observer;

    @Implementation
    protected int initVideoJNI() {
        return 0;
    }

    @Implementation
    protected void setVideoObserver(VideoJNI.IVideoObserver observer) {
        this.observer = observer;
    }
}
