// Stand-in for the native MaxMediaEngine library (libMaxMediaEngine.so), which no registry serves:
// a Robolectric shadow of com.synevel.maxme.jnisdk.AudioJNI's natives. A plain engine: it keeps the
// observer and the on/off state; it records and plays no sound.
package com.synevel.maxme.shadow;

import com.synevel.maxme.jnisdk.AudioJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AudioJNI.class, isInAndroidSdk = false)
public class ShadowAudioJNI {

    private AudioJNI.IAudioObserver observer;
    private boolean enabled;
    private boolean opened;

    @Implementation
    protected int initAudioJNI() {
        return 0;
    }

    @Implementation
    protected void setAudioObserver(AudioJNI.IAudioObserver observer) {
        this.observer = observer;
    }

    @Implementation
    protected int enableAudio() {
        enabled = true;
        return 0;
    }

    @Implementation
    protected int disableAudio() {
        enabled = false;
        return 0;
    }

    @Implementation
    protected boolean isAudioEnabled() {
        return enabled;
    }

    @Implementation
    protected int openLocalAudio(boolean open) {
        opened = open;
        return 0;
    }

    @Implementation
    protected boolean isAudioOpened() {
        return opened;
    }

    public AudioJNI.IAudioObserver getObserver() {
        return observer;
    }
}
