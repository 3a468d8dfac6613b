package com.synevel.maxme.sdk;

import android.content.Context;
import android.view.SurfaceView;

import com.synevel.maxme.jnisdk.VideoQuality;

import org.webrtc.SurfaceViewRenderer;

/**
 * Media control API. MaxConferenceServiceImpl calls releaseAllRenderers after leave, cancel and
 * dismiss.
 */
public interface MaxMediaService {
    interface SubscribeCallback {
        void onSubscribeActiveVideo(int envCode, int uidHash);
    }

    interface IMediaEventListener {

        /**
         * 应答
         * @param userID
         * @param uidHash
         * @param open
         */
        void onAudioOpen(String userID, int uidHash, boolean open);
        void onVideoOpen(String userID, boolean open);
        void onDesktopShareEnabled(String userID, boolean enabled);
        void onVideoFirstFrameRendered(String userID);
        void onDesktopFirstFrameRendered(String userID);

        /**
         * 扬声器音量
         * @param _uid
         * @param volume
         */
        void onSpeakerVolume(String _uid, int volume);
        void onMicrophoneVolume(int volume);
        void onActiveDesktopFirstFrameRender(int uidHash);
        void onActiveVideoEnabled(int uidHash, String uid, boolean enabled);
        void onActiveVideoFirstFrameRender(int uidHash);
        void onActiveVideoQualityChanged(int uidHash, VideoQuality quality, int code);
        void onActiveVideoUserChanged(String uid);
        void onVideoQualityChanged(String uid, VideoQuality quality, int uidHash);
    }

    /**
     * Plain int facing values 0 and 1. No method here takes them; isFrontCamera reports facing as
     * a boolean.
     */
    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    /**
     * 开启音频上行
     * @param open
     * @return
     */
    int openLocalAudio(boolean open);
    /**
     * 是否打开了音频上行
     * @return
     */
    boolean isAudioOpened();
    /**
     * 打开音频下行，主要流程为传递PeerConnection offerSDP 和其他信息给服务器
     * @param open
     * @return
     */
    int openAudioPlayout(boolean open);
    // 是否为前置摄像头
    boolean isFrontCamera();
    /**
     * 切换摄像头
     * @return
     */
    int switchCamera();
    /**
     * 开启视频上行，初始化一个VideoCaptureManager
     * @param open
     * @return
     */
    int openLocalVideo(boolean open);
    /**
     * 是否打开了视频上行
     * @return
     */
    boolean isVideoOpened();

    // 添加本地设置到during环境中
    /**
     * CaptureDeviceInfo id 为一个期望的videoEncoderWidth和videoEncoderHeight
     * @param id
     * @param _captureDeviceId
     * @return
     */
    int addLocalVideo(SurfaceView id, int _captureDeviceId);
    /**
     * MixerDuringManager videoInputDeviceChanged
     * @param _captureDeviceId
     * @return
     */
    int removeLocalVideo(int _captureDeviceId);

    // 添加用户信息到during移除用户信息从during
    /**
     * 添加远端视频,一个远端视频流对应一个LayoutConfiguration其中包含了Render等渲染相关信息
     * @param id
     * @param uid
     * @param videoQuality
     * @return
     */
    int addRemoteVideo(SurfaceView id, String uid, VideoQuality videoQuality);
    /**
     * Keyed by uid, the same uid passed to addRemoteVideo.
     */
    int removeRemoteVideo(String _uid);

    /**
     * 开启允许别人的音频下行
     * @param _uid
     * @param _open
     * @return
     */
    int openOtherAudio(String _uid, boolean _open);

    /**
     * 取消订阅 / 订阅活跃视频
     */
    int unsubscribeActiveVideo(int uidHash);
    /**
     * Returns nothing. The outcome arrives through callback.onSubscribeActiveVideo with envCode
     * and uidHash, and unsubscribeActiveVideo takes that uidHash.
     */
    void subscribeActiveVideo(SurfaceView renderView, VideoQuality quality, MaxMediaService.SubscribeCallback callback);
    /**
     * 添加下行共享屏幕
     * @return
     */
    int addRemoteDesktopRender(SurfaceView _render);
    /**
     * Takes no render argument, unlike addRemoteDesktopRender.
     */
    int removeRemoteDesktopRender();

    /**
     * 开启发送桌面流
     * @return
     */
    int startDesktopShare();
    /**
     * 停止发送桌面流
     * @return
     */
    int stopDesktopShare();
    /**
     * 是否正在发送桌面流
     * @return
     */
    boolean isDesktopSharing();

    /**
     * 媒体事件回调
     * @param mediaEventListener
     */
    void setOnMediaEventListener(IMediaEventListener mediaEventListener);
    /**
     * Called by the conference service after every leave, cancel or dismiss, whatever their result
     * code.
     */
    void releaseAllRenderers();

    // 释放渲染控件上下文（Between createVideoRenderer +  initVideoRendererContext &  releaseVideoRendererContext)
    void releaseVideoRendererContext(SurfaceViewRenderer renderer);

    // 初始化渲染控件上下文
    void initVideoRendererContext(SurfaceViewRenderer renderer, boolean enable);
    // 创建渲染控件
    SurfaceView createVideoRenderer(Context context);

    // 获取音频上传服务端统计信息
    String getAudioSendStatistics();
    // 获取音频接收服务端统计信息
    String getAudioReceiveStatistics();
    // 获取视频上传服务端统计信息
    String getVideoSendStatistics();
    // 获取视频接收服务端统计信息
    String getVideoReceiveStatistics();
}
