// Stand-in for the native MaxMediaEngine library (libMaxMediaEngine.so), which no registry serves:
// a Robolectric shadow of com.synevel.maxme.jnisdk.AudioJNI's natives. A plain engine: it keeps the
// observer; it records and plays no sound.
package com.synevel.maxme.shadow;

import com.synevel.maxme.jnisdk.AudioJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AudioJNI.class, isInAndroidSdk = false)
public class ShadowAudioJNI {

    private AudioJNI.IAudioObserver observer;

    @Implementation
    protected int initAudioJNI() {
        return 0;
    }

    @Implementation
    protected void setAudioObserver(AudioJNI.IAudioObserver observer) {
        this.observer = observer;
    }
}
