// Stand-in for the native MaxMediaEngine library (libMaxMediaEngine.so), which no registry serves:
// a Robolectric shadow of com.synevel.maxme.jnisdk.VideoJNI's natives. A plain engine: it keeps the
// observer and the on/off state, gives each active-video subscription the next id through the
// private setActiveId (as the native code does) and reports its first frame on the main looper.
// It draws nothing.
package com.synevel.maxme.shadow;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.synevel.maxme.jnisdk.VideoJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = VideoJNI.class, isInAndroidSdk = false)
public class ShadowVideoJNI {

    @RealObject
    private VideoJNI realObject;

    private VideoJNI.IVideoObserver observer;
    private boolean enabled;
    private boolean opened;
    private int nextActiveId;
    private volatile SurfaceView activeView;

    @Implementation
    protected int initVideoJNI() {
        return 0;
    }

    @Implementation
    protected void setVideoObserver(VideoJNI.IVideoObserver observer) {
        this.observer = observer;
    }

    @Implementation
    protected int enableVideo() {
        enabled = true;
        return 0;
    }

    @Implementation
    protected int disableVideo() {
        enabled = false;
        return 0;
    }

    @Implementation
    protected boolean isVideoEnabled() {
        return enabled;
    }

    @Implementation
    protected int openLocalVideo(boolean open) {
        opened = open;
        return 0;
    }

    @Implementation
    protected boolean isVideoOpened() {
        return opened;
    }

    @Implementation
    protected int subscribeActiveVideo(final SurfaceView surfaceView, int quality) {
        final int id = nextActiveId++;
        activeView = surfaceView;
        ReflectionHelpers.callInstanceMethod(realObject, "setActiveId", ClassParameter.from(int.class, id));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activeView == surfaceView && observer != null) {
                    observer.onActiveVideoFirstFrameRender(id);
                }
            }
        });
        return 0;
    }

    @Implementation
    protected int unsubscribeActiveVideo(int index) {
        if (index == realObject.getActiveId()) {
            activeView = null;
            ReflectionHelpers.callInstanceMethod(realObject, "setActiveId", ClassParameter.from(int.class, -1));
        }
        return 0;
    }

    public VideoJNI.IVideoObserver getObserver() {
        return observer;
    }
}
