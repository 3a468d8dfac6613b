/*
 * Java interface to the native scheduler. The constructor runs initConferenceSchedulerJNI, and
 * scheduling, deleting and fetching are native calls that exchange ConferenceParams, MeetingResult
 * and ConferenceInfo.
 */
package com.synevel.maxme.jnisdk;

/**
 * 运营会议类
 */
public class ConferenceSchedulerJNI {

    private final static String TAG = "ConferenceSchedulerJNI";

    public ConferenceSchedulerJNI() {
        this.initConferenceSchedulerJNI();
    }

    /**
     * 预约会议
     */
    public native MeetingResult scheduleConference(ConferenceParams conferenceParams);

    /**
     * 删除会议
     */
    public native int deleteConference(ConferenceParams conferenceParams);

    /**
     * 获取已排定的会议
     */
    public native ConferenceInfo[] fetchScheduleConference();

    public native int initConferenceSchedulerJNI();
}
