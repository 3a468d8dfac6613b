/*
 * Defines the integer result codes the SDK's calls return, as public constants grouped by number
 * range. Codes 999x come from client-side checks, 11xxx from the engine, 13xxx from the server,
 * and 2xxxx from the data link and collaboration. Seven-digit codes starting 400, 403, 404 or 500
 * come from service replies; there is also 99997, and negative values for unknown and for lock or
 * unlock timeouts. MaxConferenceServiceImpl compares results only against OK and passes every
 * other code back to callers unchanged.
 */
package com.synevel.maxme.sdk;

/**
 * The constants are boxed Integer values. Compared with an int, as joinConference's result is,
 * they unbox to their value. Comparing two Integer references with == tests identity instead, so
 * equals is needed there.
 */
public class MaxErrorCode {
    /**
     * The success value that MaxConferenceServiceImpl checks before registering the sensor
     * listener or storing a meeting number. It matches ErrorCode.MAX_OK.
     */
    public static final Integer OK = 0;

    // 客户端参数错误
    public static final Integer INVALID_PARAM = 9999;
    // 未配置/初始化meeting config
    public static final Integer NOT_INIT = 9998;
    // 已在会议中
    public static final Integer IN_MEETING = 9997;
    // 当前锁麦
    public static final Integer AUDIO_LOCK_MUTE = 9996;

    // 错误设备
    public static final Integer INVALID_DEVICE = 11000;
    // 渲染创建错误
    public static final Integer CANT_CREATE_RENDER = 11001;
    // 屏幕录制失败
    public static final Integer CANT_RECORD_VIDEO = 11002;
    // SDP解析错误
    public static final Integer INVALID_SDP = 11003;

    // server 错误
    // 未验证(需要登录获取token, 再调用authenticate)
    public static final Integer UNAUTHORIZED = 13001;
    // 未加入会议
    public static final Integer NOT_IN_MEETING = 13002;
    // 服务器未正确返回sdp
    public static final Integer SERVICE_INVALID_SDP = 13003;

    // 数据链接相关错误
    // 底层跟Ｍｃ协商出错
    public static final Integer VERIFY_CHN_FAILED = 20001;
    // 底层跟Ｍｃ房间验证失败
    public static final Integer VERIFY_ROOM_FAILED = 20002;
    // 底层跟Ｍｃ所在房间不一致
    public static final Integer CHNS_NOT_IN_SAME_ROOM = 20003;
    // 底层跟Ｍｃ没有成功绑定到房间
    public static final Integer USER_NOT_LINK_TO_ROOM = 20004;
    // Mtc 协作错误
    public static final Integer SYNC_FAILED = 21000;
    /**
     * 21001 to 21006 continue the Mtc collaboration group that SYNC_FAILED opens at 21000. They
     * carry no per-code comments here.
     */
    public static final Integer LOCK_FAILED = 21001;
    public static final Integer UNLOCK_FAILED = 21002;
    public static final Integer NO_OTHERS_IN_ROOM = 21003;
    public static final Integer IDENTIFY_FAILED = 21004;
    public static final Integer BROADCAST_FAILED = 21005;
    public static final Integer UNICAST_FAILED = 21006;
    /**
     * The 22xxx codes, 22001 through 22008, form a further data-link group that follows the 21xxx
     * collaboration codes.
     */
    public static final Integer NO_AVAILABLE_DATA_API = 22001;
    public static final Integer DATA_SERVER_ADDR_ERR = 22002;
    public static final Integer SEND_BUFFER_FULL = 22003;
    public static final Integer SOCKET_CLOSED = 22004;
    public static final Integer HEARTBEAT_TIMEOUT = 22005;
    public static final Integer SOCKET_FD_ERR = 22006;
    public static final Integer CONNECT_TIMEOUT = 22007;
    public static final Integer CHECKSUM_ERR = 22008;

    // 服务器错误
    public static final Integer SERVICE_PARAM_ERR = 4001000;
    // 资源锁定
    public static final Integer SERVICE_LOCKED_RESOURCE = 4003007;
    // 资源不存在
    public static final Integer SERVICE_RESOURCE_NOT_EXIST = 4003100;
    // 参会组ID不存在
    public static final Integer SERVICE_ENDPOINT_NOT_EXIST = 4003101;
    // 会议号不存在
    public static final Integer SERVICE_MEETING_NOT_EXIST = 4003102;
    // 房间号不存在
    public static final Integer SERVICE_ROOM_NOT_EXIST = 4003103;
    // 不在房间中
    public static final Integer SERVICE_NOT_IN_ROOM = 4003104;
    // 用户ID不存在
    public static final Integer SERVICE_USER_NOT_EXIST = 4003105;
    // 设备ID不存在
    public static final Integer SERVICE_DEVICE_NOT_EXIST = 4003106;
    // 企业ID不存在
    public static final Integer SERVICE_ENTERPRISE_NOT_EXIST = 4003107;
    // 匿名会议不存在
    public static final Integer SERVICE_ANONYMOUS_MEETING_NOT_EXIST = 4031005;
    // URL 错误
    public static final Integer SERVICE_URL_ERR = 4041000;
    // 服务不可用
    public static final Integer SERVICE_UNAVAILABLE = 5001000;
    // 服务升级
    public static final Integer SERVICE_UPDATE_ERR = 5001002;
    // MC错误
    public static final Integer MC_ERROR = 5002000;
    // SFU错误
    public static final Integer SFU_ERROR = 5002001;
    // Account system错误
    public static final Integer ACCOUNT_SYS_ERROR = 5002002;
    // 服务未收到返回请求, 可能挂掉
    public static final Integer SERVER_UNAVAILABLE = 99997;

    // 未知
    public static final Integer UNKNOWN = -1;

    // 锁麦超时
    public static final Integer LOCK_TIMEOUT = -1000;
    // 解锁超时
    public static final Integer UNLOCK_TIMEOUT = -1001;
}
