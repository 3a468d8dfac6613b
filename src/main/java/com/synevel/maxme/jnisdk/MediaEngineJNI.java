/*
 * Single-instance media engine. Loading the class loads the native library and creates three EGL
 * contexts. initMediaEngine starts the native engine, passes it those contexts, and builds one
 * object per native module. The accessors return those objects, and each one is null until
 * initMediaEngine has run.
 */
package com.synevel.maxme.jnisdk;

import android.content.Context;

import com.synevel.logging.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.EglBase;

/**
 * 媒体引擎类
 */
public enum MediaEngineJNI {

    JNI_ENGINE;

    private final static String TAG = "MediaEngineJNI";

    private ConferenceManagerJNI mConferenceManagerJNI;
    private ConferenceSchedulerJNI mConferenceSchedulerJNI;
    private AudioJNI mAudioJNI;
    private VideoJNI mVideoJNI;
    private DesktopShareJNI mDesktopShareJNI;
    private WhiteboardJNI mWhiteboardJNI;

    /**
     * Root context; the local and remote contexts are created to share it.
     */
    private final EglBase mRootEgl;

    private final EglBase mLocalEgl;

    private final EglBase mRemoteEgl;

    /**
     * Makes initMediaEngine a one-time step; nothing resets it.
     */
    private AtomicBoolean mIsInited;

    static {
        // Enum constants are built before this block runs, so the constructor must call no native
        // method. A load failure is only logged, and later native calls then fail.
        try {
            System.loadLibrary("MaxMediaEngine");
        } catch (Exception | UnsatisfiedLinkError e) {
            LogUtil.error(TAG, "Could not load Systemlibrary 'MaxMediaEngine'");
        }
    }

    MediaEngineJNI() {

        mRootEgl = EglBase.create();
        mLocalEgl = EglBase.create(mRootEgl.getEglBaseContext());
        mRemoteEgl = EglBase.create(mRootEgl.getEglBaseContext());

        mIsInited = new AtomicBoolean(false);
    }

    private native void initRtcEngine(Context context);

    private native void setEGLContext(EglBase.Context localEglContext);

    private native void setMediaCodecContext(EglBase.Context localEglContext, EglBase.Context remoteEglContext);

    /**
     * 初始化引擎
     */
    public void initMediaEngine(Context context) {
        if (!mIsInited.get()) {
            mIsInited.set(true);

            // The native engine starts first and then gets the contexts. The module objects are
            // built last, so the native init call in each of their constructors runs after the
            // engine and contexts are set.
            initRtcEngine(context);
            setEGLContext(mLocalEgl.getEglBaseContext());

            setMediaCodecContext(mLocalEgl.getEglBaseContext(), mRemoteEgl.getEglBaseContext());

            mConferenceManagerJNI = new ConferenceManagerJNI();
            mConferenceSchedulerJNI = new ConferenceSchedulerJNI();
            mAudioJNI = new AudioJNI();
            mVideoJNI = new VideoJNI();
            mDesktopShareJNI = new DesktopShareJNI();
            mWhiteboardJNI = new WhiteboardJNI();
        }
    }

    /**
     * Hands the same two contexts to the native side again without rebuilding anything or touching
     * the init flag.
     */
    public void resetEGLContext() {
        setEGLContext(mLocalEgl.getEglBaseContext());
        setMediaCodecContext(mLocalEgl.getEglBaseContext(), mRemoteEgl.getEglBaseContext());
    }

    public ConferenceManagerJNI conferenceManager() {
        return mConferenceManagerJNI;
    }

    public ConferenceSchedulerJNI conferenceScheduler() {
        return mConferenceSchedulerJNI;
    }

    public AudioJNI audio() {
        return mAudioJNI;
    }

    public VideoJNI video() {
        return mVideoJNI;
    }

    public DesktopShareJNI desktopShare() {
        return mDesktopShareJNI;
    }

    public WhiteboardJNI whiteboard() {
        return mWhiteboardJNI;
    }

    public EglBase.Context getLocalEglContext() {
        return mLocalEgl.getEglBaseContext();
    }

    public EglBase.Context getRemoteEglContext() {
        return mRemoteEgl.getEglBaseContext();
    }
}
