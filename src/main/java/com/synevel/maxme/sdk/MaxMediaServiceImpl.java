/*
 * Wraps the native media engine singleton behind the MaxMediaService interface. The constructor
 * starts the engine, attaches three observers that pass native audio, video and desktop-share
 * events to one app listener, sets up the speaker controller and registers for phone call state.
 * Each video display method casts the given view to SurfaceViewRenderer and hands it to the
 * engine. It then tracks the renderer in a map keyed by camera index, remote uid or active id, or
 * in the single desktop slot, so that replacing, removing or releasing everything also releases
 * the renderers. A Java-side camera index is updated only after a successful native switch and
 * drives preview mirroring. Phone calls moving between idle and off-hook become interruption begin
 * and end calls on the conference manager.
 */
package com.synevel.maxme.sdk;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.SurfaceView;

import com.synevel.logging.LogUtil;
import com.synevel.maxme.jnisdk.AudioJNI;
import com.synevel.maxme.jnisdk.DesktopShareJNI;
import com.synevel.maxme.jnisdk.MediaEngineJNI;
import com.synevel.maxme.jnisdk.VideoJNI;
import com.synevel.maxme.jnisdk.VideoQuality;
import com.synevel.maxme.sdk.speaker.SpeakerController;

import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.SurfaceViewRenderer;

/**
 * Extending PhoneStateListener lets the constructor register this same object for call-state
 * callbacks, which arrive in onCallStateChanged.
 */
class MaxMediaServiceImpl extends PhoneStateListener implements MaxMediaService {
    private static final String TAG = "MediaEngine";

    /**
     * Holds one listener at a time and is null until set. Every observer callback checks for null,
     * so native events that arrive before a listener is set are dropped.
     */
    private MaxMediaService.IMediaEventListener mMediaEventListener;

    // 本地预览renderer
    private ConcurrentHashMap<Integer, SurfaceViewRenderer> mPreviewRenderers = new ConcurrentHashMap<>();

    // 远程视频renderer
    private ConcurrentHashMap<String, SurfaceViewRenderer> mRemoteVideoRenderers = new ConcurrentHashMap<>();

    // 活跃用户视频renderer
    private ConcurrentHashMap<Integer, SurfaceViewRenderer> mActiveVideoRenderers = new ConcurrentHashMap<>();

    // 远程共享renderer
    private SurfaceViewRenderer mDesktopRenderer;

    // 当前摄像头 0: rear, 1: front
    private int mCurrentCameraIndex = 1;

    // 通话状态
    private int mCallState = 0;

    /**
     * Field initializers run before the constructor body, so the three observer fields are already
     * built when they are passed to the engine. initMediaEngine is called first, and the audio,
     * video and desktop-share observers are attached only after it.
     */
    public MaxMediaServiceImpl(Context context) {
        MediaEngineJNI.JNI_ENGINE.initMediaEngine(context);

        MediaEngineJNI.JNI_ENGINE.audio().setAudioObserver(mAudioObserver);
        MediaEngineJNI.JNI_ENGINE.video().setVideoObserver(mVideoObserver);
        MediaEngineJNI.JNI_ENGINE.desktopShare().setDesktopShareObserver(mDesktopShareObserver);

        SpeakerController.INSTANCE.init(context);
        SpeakerController.INSTANCE.registerReceiver(context);

        // If the telephony service is unavailable, call-state tracking is skipped and
        // onCallStateChanged never fires, so calls never interrupt the conference.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            tm.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }


    @Override
    public void setOnMediaEventListener(MaxMediaService.IMediaEventListener listener) {
        // Replaces any earlier listener. Passing null stops all event forwarding.
        mMediaEventListener = listener;
    }

    @Override
    public int openLocalAudio(boolean open) {
        LogUtil.debug(TAG, "open local audio:" + open);
        return MediaEngineJNI.JNI_ENGINE.audio().openLocalAudio(open);
    }

    @Override
    public boolean isAudioOpened() {
        LogUtil.debug(TAG, "is audio opened.");
        return MediaEngineJNI.JNI_ENGINE.audio().isAudioOpened();
    }

    @Override
    public int openAudioPlayout(boolean open) {
        LogUtil.debug(TAG, "open audio playout:" + open);
        return MediaEngineJNI.JNI_ENGINE.audio().openAudioPlayout(open);
    }

    @Override
    public int openOtherAudio(final String uid, boolean open) {
        LogUtil.debug(TAG, "open other audio, uid:" + uid + " open:" + open);
        return MediaEngineJNI.JNI_ENGINE.audio().openOtherAudio(uid, open);
    }

    @Override
    public String getAudioSendStatistics() {
        return MediaEngineJNI.JNI_ENGINE.audio().getAudioSendStatistics();
    }

    @Override
    public String getAudioReceiveStatistics() {
        return MediaEngineJNI.JNI_ENGINE.audio().getAudioReceiveStatistics();
    }

    @Override
    public int openLocalVideo(boolean open) {
        LogUtil.debug(TAG, "open local video:" + open);
        return MediaEngineJNI.JNI_ENGINE.video().openLocalVideo(open);
    }

    @Override
    public boolean isVideoOpened() {
        LogUtil.debug(TAG, "is video opened.");
        return MediaEngineJNI.JNI_ENGINE.video().isVideoOpened();
    }

    /**
     * Returns a renderer with no EGL context yet. That context is bound separately through
     * initVideoRendererContext.
     */
    @Override
    public SurfaceView createVideoRenderer(Context context) {
        return new SurfaceViewRenderer(context);
    }

    @Override
    public void initVideoRendererContext(SurfaceViewRenderer renderer, boolean isPreviewType) {
        // A null renderer is ignored without an error.
        if (renderer == null) {
            return;
        }

        // Local previews share the engine's local EGL context, while remote, active and desktop
        // renderers use its remote context.
        if (isPreviewType) {
            renderer.init(MediaEngineJNI.JNI_ENGINE.getLocalEglContext(), null);
        } else {
            renderer.init(MediaEngineJNI.JNI_ENGINE.getRemoteEglContext(), null);
        }
    }

    @Override
    public void releaseVideoRendererContext(SurfaceViewRenderer renderer) {
        if (renderer != null) {
            renderer.release();
        }
    }

    /**
     * 将本地摄像头视频提供给View
     *
     * @param videoIndex 摄像头的Index
     */
    @Override
    public int addLocalVideo(SurfaceView renderer, int videoIndex) {
        LogUtil.debug(TAG, "add local video with id:" + videoIndex);

        // 如果这个id已经存在，释放原来的Renderer
        if (mPreviewRenderers.containsKey(videoIndex)) {
            // The old renderer for this camera index is removed from the map and released before
            // the new one is registered, so each index keeps at most one renderer.
            SurfaceViewRenderer oldRenderer = mPreviewRenderers.remove(videoIndex);
            oldRenderer.release();// 释放原来的Renderer资源
            LogUtil.verbose(TAG, "remove old preview:" + videoIndex);
        }

        // The cast throws ClassCastException for any SurfaceView that is not a
        // SurfaceViewRenderer, for example one not made by createVideoRenderer.
        SurfaceViewRenderer previewRenderer = (SurfaceViewRenderer) renderer;
        previewRenderer.setIsLocalPreviewRender();
        int ret = MediaEngineJNI.JNI_ENGINE.video().addVideoPreview(previewRenderer, videoIndex);

        // The renderer is stored whatever addVideoPreview returned, so a failed add is still
        // released later by removeLocalVideo or releaseAllRenderers.
        mPreviewRenderers.put(videoIndex, previewRenderer);
        return ret;
    }

    /**
     * 取消本地摄像头视频的显示
     *
     * @param videoIndex 摄像头的Index
     */
    @Override
    public int removeLocalVideo(int videoIndex) {
        LogUtil.debug(TAG, "remove local video with id:" + videoIndex);

        // The native preview is removed even if no renderer is tracked for this index. The map
        // lookup afterwards simply finds nothing to release.
        int ret = MediaEngineJNI.JNI_ENGINE.video().removeVideoPreview(videoIndex);

        if (mPreviewRenderers.containsKey(videoIndex)) {
            SurfaceViewRenderer renderer = mPreviewRenderers.remove(videoIndex);
            renderer.release();
            LogUtil.verbose(TAG, "release video preview renderer id:" + videoIndex);
        }

        return ret;
    }

    /**
     * 显示远端用户的视频
     */
    @Override
    public int addRemoteVideo(SurfaceView renderer, String remoteId, VideoQuality quality) {
        LogUtil.debug(TAG, "add remote video with uid:" + remoteId);

        // 如果这个id已经存在，释放原来的Renderer
        if (mRemoteVideoRenderers.containsKey(remoteId)) {
            // As with previews, the earlier renderer for the same uid is released before the new
            // one replaces it, keeping one renderer per remote user.
            SurfaceViewRenderer oldRenderer = mRemoteVideoRenderers.remove(remoteId);
            oldRenderer.release();// 释放原来的Renderer资源
            LogUtil.verbose(TAG, "remove old remote renderer:" + remoteId);
        }

        SurfaceViewRenderer remoteRenderer = (SurfaceViewRenderer) renderer;
        // A null quality throws NullPointerException here, before the map is updated.
        int ret = MediaEngineJNI.JNI_ENGINE.video().subscribeRemoteVideo(remoteId, remoteRenderer, quality.getValue());

        // The renderer is tracked regardless of the subscribe result, and the returned code is
        // passed back to the caller unchanged.
        mRemoteVideoRenderers.put(remoteId, remoteRenderer);

        return ret;
    }

    /**
     * 取消远端用户视频的显示
     */
    @Override
    public int removeRemoteVideo(String remoteId) {
        LogUtil.debug(TAG, "remove remote video with uid:" + remoteId);

        // The native unsubscribe runs first, then any tracked renderer for the uid is released. An
        // unknown uid only reaches the native call.
        int ret = MediaEngineJNI.JNI_ENGINE.video().removeSubscribeVideo(remoteId);

        if (mRemoteVideoRenderers.containsKey(remoteId)) {
            SurfaceViewRenderer renderer = mRemoteVideoRenderers.remove(remoteId);
            renderer.release();
            LogUtil.verbose(TAG, "remove remote renderer:" + remoteId);
        }

        return ret;
    }

    /**
     * 请求订阅活跃大画面的视频
     *
     * @param quality  流质量
     * @param callback 回调
     */
    @Override
    public void subscribeActiveVideo(SurfaceView renderer, VideoQuality quality, SubscribeCallback callback) {
        LogUtil.debug(TAG, "subscribeActiveVideo quality:" + quality);

        SurfaceViewRenderer surfaceRenderer = (SurfaceViewRenderer) renderer;

        // Only a result of 0 counts as success here. In that case the engine's active id is read
        // right after the subscribe and used as the map key.
        int result = MediaEngineJNI.JNI_ENGINE.video().subscribeActiveVideo(renderer, quality.getValue());
        // On failure the callback receives -1 as the active id, and the renderer is not tracked,
        // so this service never releases it.
        int activeId = -1;
        if (result == 0) {
            activeId = MediaEngineJNI.JNI_ENGINE.video().getActiveId();
            mActiveVideoRenderers.put(activeId, surfaceRenderer);
        }
        // The callback runs synchronously on the calling thread before this method returns. A null
        // callback throws only after the native subscribe has already run.
        callback.onSubscribeActiveVideo(result, activeId);
    }

    @Override
    public int unsubscribeActiveVideo(int activeId) {
        LogUtil.debug(TAG, "unsubscribe active video, activeId:" + activeId);

        // 取消订阅
        int ret = MediaEngineJNI.JNI_ENGINE.video().unsubscribeActiveVideo(activeId);

        // 释放renderer
        if (mActiveVideoRenderers.containsKey(activeId)) {
            SurfaceViewRenderer renderer = mActiveVideoRenderers.remove(activeId);
            renderer.release();
            LogUtil.verbose(TAG, "remove active video renderer:" + activeId);
        }

        return ret;
    }

    /**
     * 释放所有已添加的视频渲染器
     */
    @Override
    public void releaseAllRenderers() {
        // Releases the renderers in all three maps plus the desktop renderer and empties each
        // store. No native remove or unsubscribe call is made here. Later remove calls still reach
        // the engine but find no renderer to release.
        for (SurfaceViewRenderer renderer : mPreviewRenderers.values()) {
            renderer.release();
        }
        mPreviewRenderers.clear();

        for (SurfaceViewRenderer renderer : mRemoteVideoRenderers.values()) {
            renderer.release();
        }
        mRemoteVideoRenderers.clear();

        for (SurfaceViewRenderer renderer : mActiveVideoRenderers.values()) {
            renderer.release();
        }
        mActiveVideoRenderers.clear();

        if (mDesktopRenderer != null) {
            mDesktopRenderer.release();
            mDesktopRenderer = null;
        }
    }

    /**
     * 切换摄像头
     */
    @Override
    public int switchCamera() {
        LogUtil.debug(TAG, "switch camera");

        // 0: rear, 1: front
        int cameraIndex = (mCurrentCameraIndex == 1) ? 0 : 1;
        // The index toggles between 1 (front) and 0 (rear). For example, starting from the initial
        // 1 the engine is asked for 0. Any other stored value would also map to 1.
        int ret = MediaEngineJNI.JNI_ENGINE.video().switchCamera(cameraIndex);

        // The index and mirroring change only on OK. A failed switch leaves the stored index and
        // the preview mirroring as they were.
        if (ret == MaxErrorCode.OK.intValue()) {
            mCurrentCameraIndex = cameraIndex;

            // 需要刷新预览模式，前置摄像头需要镜像
            for (SurfaceViewRenderer renderer : mPreviewRenderers.values()) {
                // Front camera previews are mirrored and rear ones are not. Only renderers already
                // in the preview map are updated.
                if (mCurrentCameraIndex == 1) { // 前置摄像头
                    renderer.setMirror(true);
                } else {
                    renderer.setMirror(false);
                }
            }
        }

        return ret;
    }

    /**
     * 是否为前置摄像头
     *
     * @return true: 前置；false: 后置
     */
    @Override
    public boolean isFrontCamera() {
        // Reads the Java-side index, not the engine, so it is true before any switch because the
        // index starts at 1.
        return mCurrentCameraIndex == 1;
    }

    @Override
    public String getVideoSendStatistics() {
        return MediaEngineJNI.JNI_ENGINE.video().getVideoSendStatistics();
    }

    @Override
    public String getVideoReceiveStatistics() {
        return MediaEngineJNI.JNI_ENGINE.video().getVideoReceiveStatistics();
    }

    /**
     * 开始演示共享
     */
    @Override
    public int startDesktopShare() {
        LogUtil.debug(TAG, "start desktop share");

        return MediaEngineJNI.JNI_ENGINE.desktopShare().startDesktopShare();
    }

    /**
     * 停止演示共享
     */
    @Override
    public int stopDesktopShare() {
        LogUtil.debug(TAG, "stop desktop share");

        return MediaEngineJNI.JNI_ENGINE.desktopShare().stopDesktopShare();
    }

    /**
     * 是否正在演示共享
     */
    @Override
    public boolean isDesktopSharing() {
        LogUtil.debug(TAG, "is desktop sharing");
        return MediaEngineJNI.JNI_ENGINE.desktopShare().isDesktopSharing();

    }

    /**
     * 将远程共享数据流显示到屏幕
     */
    @Override
    public int addRemoteDesktopRender(SurfaceView renderer) {
        LogUtil.debug(TAG, "add remote desktop render");

        // The previous desktop renderer is released only when a different view is passed. Passing
        // the same renderer again reuses it without releasing it.
        if (mDesktopRenderer != null && mDesktopRenderer != renderer) {
            mDesktopRenderer.release();// 释放原来的Renderer资源
        }
        // The original SurfaceView goes to the engine before the cast. A view that is not a
        // SurfaceViewRenderer is subscribed first and then throws ClassCastException on the next
        // line.
        int ret = MediaEngineJNI.JNI_ENGINE.desktopShare().subscribeRemoteDesktopShare(renderer);
        // The renderer is stored whatever the subscribe returned, so removeRemoteDesktopRender or
        // releaseAllRenderers will release it later.
        mDesktopRenderer = (SurfaceViewRenderer) renderer;

        return ret;
    }

    /**
     * 移除远程共享显示
     */
    @Override
    public int removeRemoteDesktopRender() {
        LogUtil.debug(TAG, "remove remote desktop render");

        // The desktop share to drop is taken from the engine's current active id, not from any
        // value stored here.
        int ret = MediaEngineJNI.JNI_ENGINE.desktopShare().removeSubscribeDesktopShare(
                MediaEngineJNI.JNI_ENGINE.desktopShare().getActiveId());
        // The renderer is released and cleared even if the native removal failed, so a later add
        // starts with no stored renderer.
        if (mDesktopRenderer != null) {
            mDesktopRenderer.release();
            mDesktopRenderer = null;
        }

        return ret;
    }


    /**
     * Logs open and close changes with their reason code. Volume callbacks are forwarded without
     * logging.
     */
    private AudioJNI.IAudioObserver mAudioObserver = new AudioJNI.IAudioObserver() {
        /**
         * 音频开关通知
         *
         * @param uid 用户ID
         * @param reason 开关原因
         * @param open 是否开启
         */
        @Override
        public void onAudioOpen(String uid, int reason, boolean open) {
            LogUtil.debug(TAG, uid + " change audio status:" + open + " with reason:" + reason);
            if (mMediaEventListener != null) {
                mMediaEventListener.onAudioOpen(uid, reason, open);
            }
        }

        /**
         * 麦克风音量通知
         *
         * @param volume 音量
         */
        @Override
        public void onMicrophoneVolume(int volume) {
            if (mMediaEventListener != null) {
                mMediaEventListener.onMicrophoneVolume(volume);
            }
        }

        /**
         * 音频播放音量通知
         *
         * @param uid 用户ID
         * @param volume 音量
         */
        @Override
        public void onSpeakerVolume(String uid, int volume) {
            if (mMediaEventListener != null) {
                mMediaEventListener.onSpeakerVolume(uid, volume);
            }
        }
    };

    /**
     * Passes native video events to the listener. The quality callbacks turn the engine's int into
     * a VideoQuality through getEnumFromValue before forwarding.
     */
    private VideoJNI.IVideoObserver mVideoObserver = new VideoJNI.IVideoObserver() {
        /**
         * 视频开关打开通知
         *
         * @param uid 用户ID
         * @param open 是否开启
         */
        @Override
        public void onVideoOpen(String uid, boolean open) {
            LogUtil.debug(TAG, uid + " change video status:" + open);
            if (mMediaEventListener != null) {
                mMediaEventListener.onVideoOpen(uid, open);
            }
        }

        /**
         * 大画面用户切换回调
         *
         * @param uid 用户ID
         */
        @Override
        public void onActiveVideoUserChanged(String uid) {
            LogUtil.debug(TAG, uid + " is active video");
            if (mMediaEventListener != null) {
                mMediaEventListener.onActiveVideoUserChanged(uid);
            }
        }

        /**
         * 当渲染窗口第一帧视频展示时回调
         *
         * @param uid 用户ID
         */
        @Override
        public void onVideoFirstFrameRendered(String uid) {
            LogUtil.debug(TAG, uid + " first frame is rendered");
            if (mMediaEventListener != null) {
                mMediaEventListener.onVideoFirstFrameRendered(uid);
            }
        }

        /**
         * 当大画面第一帧视频展示时回调
         *
         * @param activeId 大画面ID
         */
        @Override
        public void onActiveVideoFirstFrameRender(int activeId) {
            LogUtil.debug(TAG, activeId + " active video first frame is rendered");
            if (mMediaEventListener != null) {
                mMediaEventListener.onActiveVideoFirstFrameRender(activeId);
            }
        }

        /**
         * 大画面视频流开关回调
         *
         * @param activeId 大画面ID
         * @param uid 用户ID
         * @param enable 是否开启
         */
        @Override
        public void onActiveVideoEnabled(int activeId, String uid, boolean enable) {
            // This call uses the single-argument form of LogUtil.debug without TAG, unlike the
            // audio and desktop callbacks.
            LogUtil.debug("on active video " + activeId + ", enabled " + enable + " - uid : " + uid);
            if (mMediaEventListener != null) {
                mMediaEventListener.onActiveVideoEnabled(activeId, uid, enable);
            }
        }

        /**
         * 大画面视频流质量改变回调
         *
         * @param activeId 大画面ID
         * @param quality 流质量
         * @param reason 变化原因
         */
        @Override
        public void onActiveVideoQualityChanged(int activeId, int quality, int reason) {
            LogUtil.debug("on active video " + activeId + ", quality " + quality + ", reason : " + reason);
            if (mMediaEventListener != null) {
                // The raw quality int is converted to the enum here, so the listener never sees
                // the native number. The reason code is passed on unchanged.
                mMediaEventListener.onActiveVideoQualityChanged(activeId,
                        VideoQuality.getEnumFromValue(quality),
                        reason);
            }
        }

        /**
         * 远端视频流质量改变回调
         *
         * @param uid 用户ID
         * @param quality 流质量
         * @param reason 变化原因
         */
        @Override
        public void onVideoQualityChanged(String uid, int quality, int reason) {
            LogUtil.debug("on remote video, quality " + quality + " - uid : " + uid + ", reason : " + reason);
            if (mMediaEventListener != null) {
                mMediaEventListener.onVideoQualityChanged(uid, VideoQuality.getEnumFromValue(quality), reason);
            }
        }
    };

    /**
     * Passes desktop-share status changes and first-frame events to the listener, with the same
     * null check on mMediaEventListener.
     */
    private DesktopShareJNI.IDesktopShareObserver mDesktopShareObserver
            = new DesktopShareJNI.IDesktopShareObserver() {
        @Override
        public void onDesktopShareEnabled(String s, boolean b) {
            LogUtil.debug(TAG, s + " change desktop share status:" + b);
            if (mMediaEventListener != null) {
                mMediaEventListener.onDesktopShareEnabled(s, b);
            }
        }

        @Override
        public void onDesktopFirstFrameRendered(String uid) {
            LogUtil.debug(TAG, uid + " first frame rendered");
            if (mMediaEventListener != null) {
                mMediaEventListener.onDesktopFirstFrameRendered(uid);
            }
        }

        @Override
        public void onActiveDesktopFirstFrameRender(int activeId) {
            LogUtil.debug(TAG, activeId + " onActiveDesktopFirstFrameRender");
            if (mMediaEventListener != null) {
                mMediaEventListener.onActiveDesktopFirstFrameRender(activeId);
            }
        }
    };

    /**
     * mCallState starts at 0, which equals CALL_STATE_IDLE. RINGING falls to default and is
     * ignored, so only answering or placing a call interrupts the conference. For example, IDLE to
     * RINGING to OFFHOOK to IDLE triggers handleInterruptionBegin once at OFFHOOK and
     * handleInterruptionEnd once at the final IDLE.
     */
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);

        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                // Ending the interruption needs a prior OFFHOOK. A call that rang and was never
                // answered goes from RINGING back to IDLE without any engine call.
                if (mCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    // phone call end, trigger service resume
                    MediaEngineJNI.JNI_ENGINE.conferenceManager().handleInterruptionEnd();
                    mCallState = TelephonyManager.CALL_STATE_IDLE;
                }
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                // The guard stops repeated OFFHOOK reports from calling handleInterruptionBegin
                // again while a call is already in progress.
                if (mCallState == TelephonyManager.CALL_STATE_IDLE) {
                    // phone call start, trigger service interrupt
                    MediaEngineJNI.JNI_ENGINE.conferenceManager().handleInterruptionBegin();
                    mCallState = TelephonyManager.CALL_STATE_OFFHOOK;
                }
                break;

            default:
                break;
        }
    }
}
