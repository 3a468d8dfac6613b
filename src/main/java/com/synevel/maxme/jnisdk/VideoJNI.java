/*
 * Java interface to native video. The constructor runs initVideoJNI, each operation is a native
 * call, and IVideoObserver is the callback interface given to setVideoObserver. Views are passed
 * as SurfaceView objects, and quality is a plain int; VideoQuality.getValue yields 720, 360 or
 * 180.
 */
package com.synevel.maxme.jnisdk;

import android.view.SurfaceView;

public class VideoJNI {

    private final static String TAG = "VideoJNI";

    /**
     * Starts at -1 and changes only through the private setActiveId, so getActiveId returns -1
     * until that runs.
     */
    private int mActiveId = -1;

    public VideoJNI() {
        this.initVideoJNI();
    }

    public native int initVideoJNI();

    public interface IVideoObserver {

        void onVideoOpen(String nickId, boolean enabled);

        /**
         * Arguments arrive height first, then width; onActiveVideoQualityChanged keeps that order
         * and adds an index.
         */
        void onVideoQualityChanged(String uid, int height, int width);

        void onVideoFirstFrameRendered(String userId);

        void onActiveVideoQualityChanged(int height, int width, int index);

        void onActiveVideoEnabled(int index, String userId, boolean enabled);

        void onActiveVideoUserChanged(String userId);

        void onActiveVideoFirstFrameRender(int index);
    }

    public native void setVideoObserver(IVideoObserver observer);

    /**
     * The local preview and its removal are both addressed by an int index.
     */
    public native int addVideoPreview(SurfaceView surfaceView, int index);

    public native int removeVideoPreview(int index);

    public native int enableVideo();

    public native int disableVideo();

    public native int subscribeRemoteVideo(String userid, SurfaceView surfaceView, int quality);

    public native int subscribeActiveVideo(SurfaceView surfaceView, int quality);

    public native int unsubscribeActiveVideo(int index);

    public native int removeSubscribeVideo(String userid);

    public native boolean isVideoEnabled();

    public native boolean isVideoOpened();

    public native int openLocalVideo(boolean open);

    public native int switchCamera(int index);

    public native String getVideoSendStatistics();

    public native String getVideoReceiveStatistics();

    private void setActiveId(int activeId) {
        mActiveId = activeId;
    }

    public int getActiveId() {
        return mActiveId;
    }

}
