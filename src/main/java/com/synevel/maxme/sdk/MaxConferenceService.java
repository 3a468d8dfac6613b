package com.synevel.maxme.sdk;

import com.synevel.maxme.jnisdk.ConferenceConfig;
import com.synevel.maxme.jnisdk.ConferenceInfo;
import com.synevel.maxme.jnisdk.ConferenceParams;
import com.synevel.maxme.jnisdk.ConferenceStatus;
import com.synevel.maxme.jnisdk.MaxViewState;
import com.synevel.maxme.jnisdk.MemberInfo;

import java.util.List;
import java.util.Map;

/**
 * Conference control API, obtained through MaxMeFactory.MAXME.getMaxConferenceService() after
 * init. Methods returning int give MaxErrorCode values, where OK is 0. In the implementation, a
 * successful joinConference, anonymousJoinConference or fastConference registers the speaker
 * sensor listener. leaveConference, cancelJoinConference and dismissConference always release all
 * renderers and unregister that listener, whatever code they return. On success, fastConference
 * and scheduleConference write the meeting number into confParams.accessNumber, so the argument is
 * both input and output. fetchScheduleConference returns a fixed-size list.
 */
public interface MaxConferenceService {

    /**
     * Receives events forwarded from the native observer, but only while set; events raised before
     * setOnConferenceEventListener are not replayed. serverType holds one of the SERVER_TYPE_*
     * values (1–4). onServerDisconnected and onServerReconnecting pass the native serverType and
     * map through unchanged. onServerConnected passes the native serverType, but no map.
     */
    interface IConferenceEventListener {
        // 服务器类型：音频 ICE 地址
        int SERVER_TYPE_ICE_AUDIO = 1;
        // 服务器类型：视频 ICE 地址
        int SERVER_TYPE_ICE_VIDEO = 2;
        // 服务器类型：共享桌面 ICE 地址
        int SERVER_TYPE_ICE_DESKTOP = 3;
        // 服务器类型：SocketIO使用URL地址
        int SERVER_TYPE_SOCKET_IO = 4;

        // 服务器地址的键
        String KEY_SERVER_ADDRESS = "KEY_SERVER_ADDRESS";

        /**
         * 会议更新
         * @param _conferenceStatus 会议状态信息
         */
        void onConferenceUpdated(ConferenceStatus _conferenceStatus);

        /**
         * 会议销毁
         */
        void onConferenceDismissed();

        /**
         * 人员列表更新
         * @param _memberInfo 人员列表信息
         */
        void onUserListUpdated(List<MemberInfo> _memberInfo);

        /**
         * 人员加入
         * @param _memberInfo 加入人员信息
         */
        void onUserJoin(MemberInfo _memberInfo);

        /**
         * 人员退出
         * @param _uid 退出人员uid
         */
        void onUserLeave(String _uid);

        /**
         * 被踢出
         * @param _uid 当前人员
         */
        void onUserKickOut(String _uid);

        /**
         * 主持人交换
         * @param uid 新主持人uid
         */
        void onHostChange(String uid);

        /**
         * 服务器连接成功
         * @param serverType 服务器类型，分别包括音频、视频、桌面和IO
         */
        void onServerConnected(int serverType);

        /**
         * 服务器连接断开
         * @param serverType 服务器类型，分别包括音频、视频、桌面和IO
         * @param map 服务器信息
         */
        void onServerDisconnected(int serverType, Map<String, String> map);

        /**
         * 服务器重连中
         * @param serverType 服务器类型，分别包括音频、视频、桌面和IO
         * @param map 服务器信息
         */
        void onServerReconnecting(int serverType, Map<String, String> map);

        /**
         * 用户恢复
         * @param userId 用户id
         */
        void onMemberRecovered(String userId);
    }

    /**
     * 设置会议事件回调
     * @param eventListener 会议事件监听器
     */
    void setOnConferenceEventListener(IConferenceEventListener eventListener);

    /**
     * 日志初始化，C++日志
     * @param enable true 启用 C++ 日志
     */
    void initLogger(boolean enable);

    /**
     * 连接对应后台
     * @param serverAddress 服务器配置
     * @return 连接结果，true表示连接成功，否则失败
     */
    boolean connectServerWithConfig(Map<String, String> serverAddress);

    /**
     * 用 token 进行登录认证
     * @param token
     * @return 错误码,MaxErrorCode.OK 代表成功, 其他代表失败，详见{@link MaxErrorCode}
     */
    int authenticate(String token);

    /**
     * 获取当前会议信息
     * @return 当前会议信息; null when the engine's info lacks a field or has a mistyped one
     */
    ConferenceInfo getCurrentConferenceInfo();

    /**
     * 设置配置，包括麦克风、扬声器、摄像头和静音状态等
     * @param configs 配置参数
     * @return 错误码,MaxErrorCode.OK 代表成功, 其他代表失败，详见{@link MaxErrorCode}
     */
    int setConfiguration(ConferenceConfig configs);

    /**
     * 加入会议
     * @param meetingNumber 会议号，例如：123456789
     * @return 错误码,MaxErrorCode.OK 代表成功, 其他代表失败，详见{@link MaxErrorCode}
     */
    int joinConference(String meetingNumber);

    /**
     * 匿名加入会议，nickName匿名用户不能为空
     * @param meetingNumber
     * @param nickName
     * @return 错误码,MaxErrorCode.OK 代表成功, 其他代表失败，详见{@link MaxErrorCode}
     */
    int anonymousJoinConference(String meetingNumber, String nickName);

    /**
     * 取消加入会议
     * @return 错误码,MaxErrorCode.OK 代表成功, 其他代表失败，详见{@link MaxErrorCode}
     */
    int cancelJoinConference();

    /**
     * 离开当前会议
     * @return 错误码：MaxErrorCode.OK 代表成功, 其他代表失败，详见{@link MaxErrorCode}
     */
    int leaveConference();

    /**
     * 如果自己是“主持人”，此操作会结束会议
     * @return
     */
    int dismissConference();

    /**
     * 修改用户视图状态, 视图状态 {@link MaxViewState}
     * @param maxViewState 视频视图状态
     * @return 错误码,MaxErrorCode.OK 代表成功, 其他代表失败，详见{@link MaxErrorCode}
     */
    int updateViewState(MaxViewState maxViewState);

    /**
     * 设置呢称
     * 
     * @param nickName 用户在MTC中的呢称 
     * @return
     */
    int setNickName(String nickName);

    /**
     * 踢出用户
     * @param uid 用户ID
     * @return 错误码,MaxErrorCode.OK 代表成功, 其他代表失败，详见{@link MaxErrorCode}
     */
    int kickUser(String uid);

    /**
     * 移交主持人权限
     * @param uid 用户ID
     * @return
     */
    int passHostTo(String uid);

    /**
     * 获取 answer sdp
     * @return
     */
    String getAnswerSdp();

    /**
     * 获取 offer sdp
     * @return
     */
    String getOfferSdp();

    /**
     * 立即开会
     * @param confParams 会议参数 {@link ConferenceParams}
     * @return 错误码,MaxErrorCode.OK 代表成功, 其他代表失败，详见{@link MaxErrorCode}
     */
    int fastConference(ConferenceParams confParams);

    /**
     * 预定会议（考虑重名问题，present 和 host为 UserID）
     * @param confParams 会议参数 {@link ConferenceParams}
     * @return 错误码,MaxErrorCode.OK 代表成功, 其他代表失败，详见{@link MaxErrorCode}
     */
    int scheduleConference(ConferenceParams confParams);

    /**
     * 取消预约会议
     * @param confParams
     * @return 错误码,MaxErrorCode.OK 代表成功, 其他代表失败，详见{@link MaxErrorCode}
     */
    int deleteConference(ConferenceParams confParams);

    /**
     * 拉取预约会议信息
     * @return
     */
    List<ConferenceInfo> fetchScheduleConference();
}
