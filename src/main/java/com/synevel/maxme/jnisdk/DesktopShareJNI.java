/*
 * Java interface to native desktop sharing. The constructor runs initDesktopShareJNI, and each
 * operation is a native call. IDesktopShareObserver is the callback interface given to
 * setDesktopShareObserver.
 */
package com.synevel.maxme.jnisdk;

import android.view.SurfaceView;

public class DesktopShareJNI {

    private final static String TAG = "DesktopShareJNI";

    /**
     * Starts at -1 and changes only through the private setActiveId, so getActiveId returns -1
     * until that runs.
     */
    private int mActiveId = -1;

    public DesktopShareJNI() {
        this.initDesktopShareJNI();
    }

    public native int initDesktopShareJNI();

    public interface IDesktopShareObserver {

        void onDesktopShareEnabled(String uid, boolean enabled);

        void onDesktopFirstFrameRendered(String uid);

        /**
         * Keyed by an int id rather than the uid used by the other two callbacks.
         */
        void onActiveDesktopFirstFrameRender(int id);
    }

    public native void setDesktopShareObserver(IDesktopShareObserver observer);

    public native int subscribeRemoteDesktopShare(SurfaceView surfaceView);

    public native int removeSubscribeDesktopShare(int id);

    public native int startDesktopShare();

    public native int stopDesktopShare();

    public native boolean isDesktopSharing();

    public native String getDesktopShareSendStatistics();

    public native String getDesktopShareReceiveStatistics();

    private void setActiveId(int activeId) {
        mActiveId = activeId;
    }

    public int getActiveId() {
        return mActiveId;
    }

}
