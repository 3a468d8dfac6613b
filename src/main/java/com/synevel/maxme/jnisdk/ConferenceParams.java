/*
 * Request record handed to fastConference, scheduleConference and deleteConference. With no
 * constructor, the strings, sets and map start null and the numbers start at zero.
 */
package com.synevel.maxme.jnisdk;

import java.util.Map;
import java.util.Set;

public class ConferenceParams {

    public String conferenceId;

    public String accessNumber;

    /**
     * 会议话题
     */
    public String conferenceTopic;

    public String description;

    /**
     * Plain int, the same type as ConferenceInfo.mType.
     */
    public int type;

    /**
     * service_echo
     */
    public boolean serviceEcho;

    /**
     * 邀请人员id
     */
    public Set<String> user_ids;
    /**
     * 邀请设备id
     */
    public Set<String> device_ids;

    /**
     * 会议开始时间
     */
    public long begin_time;
    /**
     * 会议结束时间
     */
    public long end_time;
    /**
     * 持续时间
     */
    public long duration;

    /**
     * 周期会议
     */
    public long cycle;

    /**
     * 周期会议中的重复次数
     */
    public long times;

    /**
     * Same Map<String, Boolean> shape as ConferenceInfo.mOption.
     */
    public Map<String, Boolean> option;


}
