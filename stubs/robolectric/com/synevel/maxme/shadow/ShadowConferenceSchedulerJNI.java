// Stand-in for the native MaxMediaEngine library (libMaxMediaEngine.so), which no registry serves:
// a Robolectric shadow of com.synevel.maxme.jnisdk.ConferenceSchedulerJNI's natives. A plain
// engine: scheduled conferences are kept in memory under numbers it hands out in turn.
package com.synevel.maxme.shadow;

import com.synevel.maxme.jnisdk.ConferenceInfo;
import com.synevel.maxme.jnisdk.ConferenceParams;
import com.synevel.maxme.jnisdk.ConferenceSchedulerJNI;
import com.synevel.maxme.jnisdk.MeetingResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ConferenceSchedulerJNI.class, isInAndroidSdk = false)
public class ShadowConferenceSchedulerJNI {

    private static final AtomicInteger meetingNumbers = new AtomicInteger(100000);

    private final List<ConferenceInfo> scheduled = new ArrayList<>();

    static String nextMeetingNumber() {
        return String.valueOf(meetingNumbers.incrementAndGet());
    }

    @Implementation
    protected int initConferenceSchedulerJNI() {
        return 0;
    }

    @Implementation
    protected MeetingResult scheduleConference(ConferenceParams params) {
        MeetingResult result = new MeetingResult();
        result.meetingNum = nextMeetingNumber();
        ConferenceInfo info = new ConferenceInfo();
        info.mId = result.meetingNum;
        info.mNumber = result.meetingNum;
        info.mTopic = params.conferenceTopic;
        info.mDescription = params.description;
        info.mType = params.type;
        info.mUserIds = params.user_ids;
        info.mDeviceIds = params.device_ids;
        info.mBeginTime = params.begin_time;
        info.mEndTime = params.end_time;
        info.mDuration = params.duration;
        info.mCycle = params.cycle;
        info.mTimes = params.times;
        info.mOption = params.option;
        synchronized (scheduled) {
            scheduled.add(info);
        }
        return result;
    }

    @Implementation
    protected int deleteConference(ConferenceParams params) {
        synchronized (scheduled) {
            for (int i = 0; i < scheduled.size(); i++) {
                String number = scheduled.get(i).mNumber;
                if (number.equals(params.accessNumber) || number.equals(params.conferenceId)) {
                    scheduled.remove(i);
                    break;
                }
            }
        }
        return 0;
    }

    @Implementation
    protected ConferenceInfo[] fetchScheduleConference() {
        synchronized (scheduled) {
            return scheduled.toArray(new ConferenceInfo[0]);
        }
    }
}
