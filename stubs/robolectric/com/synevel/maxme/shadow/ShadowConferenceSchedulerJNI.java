// Stand-in for the native MaxMediaEngine library (libMaxMediaEngine.so), which no registry serves:
// a Robolectric shadow of com.synevel.maxme.jnisdk.ConferenceSchedulerJNI's natives. A plain engine:
// a scheduled conference gets the next number of this engine's, and it keeps no schedule, so the
// fetch lists none. It connects to nothing.
package com.synevel.maxme.shadow;

import com.synevel.maxme.jnisdk.ConferenceInfo;
import com.synevel.maxme.jnisdk.ConferenceParams;
import com.synevel.maxme.jnisdk.ConferenceSchedulerJNI;
import com.synevel.maxme.jnisdk.MeetingResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ConferenceSchedulerJNI.class, isInAndroidSdk = false)
public class ShadowConferenceSchedulerJNI {

    private int scheduled;

    @Implementation
    protected MeetingResult scheduleConference(ConferenceParams conferenceParams) {
        MeetingResult result = new MeetingResult();
        result.meetingNum = String.valueOf(++scheduled);
        result.errorCode = 0;
        return result;
    }

    @Implementation
    protected ConferenceInfo[] fetchScheduleConference() {
        return new ConferenceInfo[0];
    }
}
