/*
 * Maps the SDK's integer result codes to named constants in three groups: local (999x), engine
 * (11xxx) and server (13xxx), plus OK at 0 and unknown at -1. The enum is marked deprecated.
 * getValue gives a constant's code, and getEnumFromValue turns a code back into its constant.
 */
package com.synevel.maxme.sdk;

@Deprecated
public enum ErrorCode {
    MAX_OK(0),               // 正确返回
    MAX_UNKNOWN(-1),          // 未知

    // local error
    MAX_INVALID_PARAMETER(9999),  // 参数错误
    MAX_NOT_INITIALIZED(9998),
    MAX_IN_CONFERENCE(9997),      // 创建会议 & 入会时, 处于会议中, 请退出会议

    // engine error
    MAX_INVALID_DEVICE(11000),           // 无效设备
    MAX_CANNOT_CREATE_RENDERER(11001),   // 渲染控件错误
    MAX_CANNOT_RECORD_VIDEO(11002),      // 录制音视频错误
    MAX_INVALID_SDP(11003),              // SDP 解析错误

    // server error
    MAX_UNAUTHORIZED(13001),         // 未授权, 请调用 MaxConferenceService.authenticate
    MAX_NOT_IN_CONFERENCE(13002),    // 未入会, 请调用 MaxConferenceService.joinConference
    MAX_SERVICE_UNAVAILABLE(13003),  // 服务不可用
    MAX_SERVICE_BAD(13004),          // 服务请求错误
    MAX_SERVICE_INVALID_SDP(13005),  // SDP 信息错误
    ;

    /**
     * Set once by the constructor from the number given to each constant, and read only through
     * getValue.
     */
    private int value;
    ErrorCode(int _value) {
        value = _value;
    }
    public int getValue() {
        return value;
    }
    /**
     * Decodes through the switch below, not by searching the constants' stored values. Any code
     * with no case, such as 20001, yields MAX_UNKNOWN, and MAX_UNKNOWN.getValue() then gives -1
     * rather than the original input.
     */
    public static ErrorCode getEnumFromValue(int value) {
        ErrorCode result;
        // Each constant needs a matching case here. A constant added above without its case would
        // decode as MAX_UNKNOWN.
        switch(value) {
            case 0:
                result = MAX_OK;
                break;
            case -1:
                result = MAX_UNKNOWN;
                break;
            case 9999:
                result = MAX_INVALID_PARAMETER;
                break;
            case 9998:
                result = MAX_NOT_INITIALIZED;
                break;
            case 9997:
                result = MAX_IN_CONFERENCE;
                break;
            case 11000:
                result = MAX_INVALID_DEVICE;
                break;
            case 11001:
                result = MAX_CANNOT_CREATE_RENDERER;
                break;
            case 11002:
                result = MAX_CANNOT_RECORD_VIDEO;
                break;
            case 11003:
                result = MAX_INVALID_SDP;
                break;
            case 13001:
                result = MAX_UNAUTHORIZED;
                break;
            case 13002:
                result = MAX_NOT_IN_CONFERENCE;
                break;
            case 13003:
                result = MAX_SERVICE_UNAVAILABLE;
                break;
            case 13004:
                result = MAX_SERVICE_BAD;
                break;
            case 13005:
                result = MAX_SERVICE_INVALID_SDP;
                break;
            default:
                result = MAX_UNKNOWN;
                break;
        }
        return result;
    }
}
