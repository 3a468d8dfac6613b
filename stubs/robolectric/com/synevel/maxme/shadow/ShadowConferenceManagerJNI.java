// Stand-in for the native MaxMediaEngine library (libMaxMediaEngine.so), which no registry serves:
// a Robolectric shadow of com.synevel.maxme.jnisdk.ConferenceManagerJNI's natives. A plain engine:
// it keeps the observer, the server config and the room, numbers the rooms it opens, and every call
// succeeds. It connects to nothing.
package com.synevel.maxme.shadow;

import com.synevel.maxme.jnisdk.ConferenceConfig;
import com.synevel.maxme.jnisdk.ConferenceManagerJNI;
import com.synevel.maxme.jnisdk.ConferenceParams;
import com.synevel.maxme.jnisdk.MeetingResult;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ConferenceManagerJNI.class, isInAndroidSdk = false)
public class ShadowConferenceManagerJNI {

    private ConferenceManagerJNI.IConferenceManagerObserver observer;
    private Map<String, String> serverConfig;
    private String conferenceId;
    private int roomsOpened;

    @Implementation
    protected int initConferenceManagerJNI() {
        return 0;
    }

    @Implementation
    protected void setConferenceManagerObserver(ConferenceManagerJNI.IConferenceManagerObserver observer) {
        this.observer = observer;
    }

    @Implementation
    protected boolean connectWithServerConfig(Map<String, String> serverConfig) {
        this.serverConfig = new HashMap<>(serverConfig);
        return true;
    }

    @Implementation
    protected int setConfiguration(ConferenceConfig conferenceConfig) {
        return 0;
    }

    @Implementation
    protected int joinConference(String conferenceId) {
        this.conferenceId = conferenceId;
        return 0;
    }

    /** Opens a new room, numbered in this engine's order, and joins it. */
    @Implementation
    protected MeetingResult fastConference(ConferenceParams conferenceParams) {
        MeetingResult result = new MeetingResult();
        result.meetingNum = String.valueOf(++roomsOpened);
        result.errorCode = 0;
        conferenceId = result.meetingNum;
        return result;
    }

    @Implementation
    protected int leaveConference() {
        conferenceId = null;
        return 0;
    }

    public Map<String, String> getServerConfig() {
        return serverConfig;
    }

    /** The room joined, or null when none is. */
    public String getConferenceId() {
        return conferenceId;
    }
}
