/*
 * Java interface to the native audio module. The constructor calls initAudioJNI, so native setup
 * happens as soon as the object exists, and every operation is a native call. IAudioObserver is
 * the callback interface handed to setAudioObserver.
 */
package com.synevel.maxme.jnisdk;

public class AudioJNI {

    private final static String TAG = "AudioJNI";

    public AudioJNI() {
        this.initAudioJNI();
    }

    public native int initAudioJNI();

    /**
     * 设置语音事件观察者
     */
    public native void setAudioObserver(IAudioObserver observer);

    /**
     * 开启麦克风采集
     */
    public native int enableAudio();

    /**
     * 关闭麦克风采集
     */
    public native int disableAudio();

    /**
     * 查询麦克风采集状态
     * @return 是否正在采集
     */
    public native boolean isAudioEnabled();

    /**
     * 是否为打开状态
     */
    public native boolean isAudioOpened();

    /**
     * 打开或关闭用户
     */
    public native int openOtherAudio(String toUserId, boolean open);

    /**
     * 打开或关闭本地用户
     */
    public native int openLocalAudio(boolean open);

    /**
     * 打开或关闭扬声器
     */
    public native int openAudioPlayout(boolean open);

    public native String getAudioSendStatistics();

    public native String getAudioReceiveStatistics();

    public interface IAudioObserver {

        void onMicrophoneVolume(int volume);

        /**
         * Reports a per-user speaker level keyed by userId, while the microphone callback above
         * carries only a level.
         */
        void onSpeakerVolume(String userId, int speakerVolume);

        /**
         * 用户是否打开扬声器
         */
        void onAudioOpen(String userId, int enabled, boolean isLocal);
    }
}
