/*
 * Java interface to the native conference manager. The constructor runs initConferenceManagerJNI,
 * and each operation is a native call. IConferenceManagerObserver is the callback interface handed
 * to setConferenceManagerObserver; it receives connection changes tagged with an int server code,
 * membership and host changes, and dismissal. getCurrentConferenceInfo is deprecated, and
 * getConferenceInfo returns a String instead.
 */
package com.synevel.maxme.jnisdk;

import java.util.Map;

public class ConferenceManagerJNI {

    private final static String TAG = "ConferenceManagerJNI";

    public ConferenceManagerJNI() {
        this.initConferenceManagerJNI();
    }

    public interface IConferenceManagerObserver {

        /**
         * Shared string constant whose value equals its name; the connection callbacks' extra maps
         * are String to String.
         */
        String KEY_SERVER_ADDRESS = "KEY_SERVER_ADDRESS";

        /**
         * Server codes 1 to 4; the three connection callbacks below take their server argument as
         * a plain int, the same type as these codes.
         */
        int SERVER_ICE_AUDIO = 1;

        int SERVER_ICE_VIDEO = 2;

        int SERVER_ICE_DESKTOP = 3;

        int SERVER_SOCKET_IO = 4;

        void onConnected(int server, Map<String, String> extra);

        void onReconnecting(int server, Map<String, String> extra);

        void onDisconnected(int server, Map<String, String> extra);

        /**
         * Passes a whole ConferenceStatus, the same type that ConferenceInfo.transform builds from
         * JSON.
         */
        void onConferenceUpdated(ConferenceStatus conferenceStatus);

        void onHostChanged(String hostUid);

        /**
         * Delivers members as an array of MemberInfo. onUserJoin and onUserLeave report single
         * changes, and the leave callback carries only the uid.
         */
        void onUpdateMembers(MemberInfo[] memberInfos);

        void onMemberRecovered(String uid);

        void onUserJoin(MemberInfo memberInfo);
        void onUserLeave(String uid);
        void onUserKickOut(String user);

        void onConferenceDismiss();
    }

    public native int initConferenceManagerJNI();

    /**
     * 设置会议室事件观察类
     * @param observer java层的回调接口
     */
    public native void setConferenceManagerObserver(IConferenceManagerObserver observer);

    public native void initLogger(boolean isDebug);

    /**
     * 加入会议室
     */
    public native int joinConference(String conferenceId);

    /**
     * 匿名加入会议
     */
    public native int anonymousJoinConference(String token, String uid);

    /**
     * 开启一个快速会议
     */
    public native MeetingResult fastConference(ConferenceParams conferenceParams);

    /**
     * 关闭会议
     */
    public native int dismissConference();

    /**
     * 离开会议
     */
    public native int leaveConference();

    /**
     * 踢出会议
     */
    public native int kickUser(String userId);

    /**
     * 将主持人转给用户
     */
    public native int passHostTo(String userId);

    /**
     * 用户鉴权
     */
    public native int authenticate(String token);

    /**
     * 取消申请加入会议
     */
    public native int cancelJoinConference();

    /**
     * 设置服务器配置
     */
    public native boolean connectWithServerConfig(Map<String, String> serverConfig);

    /**
     * 设置会议参数
     */
    public native int setConfiguration(ConferenceConfig conferenceConfig);

    /**
     * 设置用户id
     */
    public native int setUserId(String uid);

    /**
     * 设置用户昵称
     */
    public native int setNickname(String nickname);

    /**
     * 切换视图状态
     */
    public native int updateViewState(int viewState);

    /**
     * 获得Offer sdp
     */
    public native String getOfferSdp();

    /**
     * 获得Answer sdp
     */
    public native String getAnswerSdp();

    /**
     * 会议室状态
     */
    @Deprecated
    public native ConferenceInfo getCurrentConferenceInfo();

    /**
     * Returns a String; ConferenceInfo.transform is the shown parser from a JSON string to a
     * ConferenceInfo.
     */
    public native String getConferenceInfo();

    public native void handleInterruptionBegin();

    public native void handleInterruptionEnd();

}
