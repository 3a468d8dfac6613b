// Stand-in for the native MaxMediaEngine library (libMaxMediaEngine.so), which no registry serves:
// a Robolectric shadow of com.synevel.maxme.jnisdk.DesktopShareJNI's natives. A plain engine: it
// keeps the observer, gives each remote desktop subscription the next id through the private
// setActiveId (as the native code does) and reports that subscription's first frame through
// onActiveDesktopFirstFrameRender(id), posted on the main looper (never from inside the call).
// It draws nothing.
package com.synevel.maxme.shadow;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.synevel.maxme.jnisdk.DesktopShareJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = DesktopShareJNI.class, isInAndroidSdk = false)
public class ShadowDesktopShareJNI {

    @RealObject
    private DesktopShareJNI realObject;

    private DesktopShareJNI.IDesktopShareObserver observer;
    private int nextActiveId;
    private volatile SurfaceView activeView;

    @Implementation
    protected int initDesktopShareJNI() {
        return 0;
    }

    @Implementation
    protected void setDesktopShareObserver(DesktopShareJNI.IDesktopShareObserver observer) {
        this.observer = observer;
    }

    @Implementation
    protected int subscribeRemoteDesktopShare(final SurfaceView surfaceView) {
        final int id = nextActiveId++;
        activeView = surfaceView;
        ReflectionHelpers.callInstanceMethod(realObject, "setActiveId", ClassParameter.from(int.class, id));
        // The first frame of a subscription removed before it arrives is not reported.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activeView == surfaceView && observer != null) {
                    observer.onActiveDesktopFirstFrameRender(id);
                }
            }
        });
        return 0;
    }

    @Implementation
    protected int removeSubscribeDesktopShare(int id) {
        if (id == realObject.getActiveId()) {
            activeView = null;
            ReflectionHelpers.callInstanceMethod(realObject, "setActiveId", ClassParameter.from(int.class, -1));
        }
        return 0;
    }
}
