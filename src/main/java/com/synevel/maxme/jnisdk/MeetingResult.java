package com.synevel.maxme.jnisdk;

/**
 * 会议结果
 */
public class MeetingResult {

    /**
     * 会议号
     */
    public String meetingNum;
    /**
     * 错误码
     */
    public int errorCode;
}
