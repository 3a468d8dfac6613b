/*
 * Connects the public conference API to the native conference manager, reached through
 * MediaEngineJNI.JNI_ENGINE. The constructor initializes the native engine and registers one
 * observer. Its callbacks log each native event and then forward it to whichever listener is set
 * at that moment. Most API methods pass their arguments to the native manager or scheduler and
 * return its code unchanged. Methods that start a meeting first reset the EGL context and, on
 * MaxErrorCode.OK, register the speaker sensor listener. Leaving, cancelling or dismissing
 * releases all renderers and unregisters that listener whatever the native result, which requires
 * MaxMeFactory to have been initialized.
 */
package com.synevel.maxme.sdk;

import android.content.Context;

import com.synevel.logging.LogUtil;
import com.synevel.maxme.jnisdk.ConferenceConfig;
import com.synevel.maxme.jnisdk.ConferenceInfo;
import com.synevel.maxme.jnisdk.ConferenceManagerJNI;
import com.synevel.maxme.jnisdk.ConferenceParams;
import com.synevel.maxme.jnisdk.ConferenceStatus;
import com.synevel.maxme.jnisdk.MaxViewState;
import com.synevel.maxme.jnisdk.MediaEngineJNI;
import com.synevel.maxme.jnisdk.MeetingResult;
import com.synevel.maxme.jnisdk.MemberInfo;
import com.synevel.maxme.sdk.speaker.SpeakerController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class MaxConferenceServiceImpl implements MaxConferenceService {

    private static final String TAG = "ConferenceEngine";
    /**
     * Holds at most one listener. Each observer callback reads it when the event arrives, so a
     * listener set later gets only the events that follow, and setting null silences forwarding.
     */
    private IConferenceEventListener mConferenceEventListener;
    /**
     * Created with the service and registered in the constructor. Each callback is named after its
     * native event, and some map to a differently named listener method: onConferenceDismiss goes
     * to onConferenceDismissed, onHostChanged to onHostChange, onUpdateMembers to
     * onUserListUpdated, and onConnected to onServerConnected.
     */
    private ConferenceManagerJNI.IConferenceManagerObserver mConferenceManagerObserver = new ConferenceManagerJNI.IConferenceManagerObserver() {

        @Override
        public void onUpdateMembers(MemberInfo[] membersInfo) {
            LogUtil.verbose(TAG, "Member list is updated.");
            // A null array is dropped entirely, so the listener never receives an empty list for
            // it. A non-null array is copied element by element into a new ArrayList.
            if (membersInfo != null) {
                ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();
                for (MemberInfo memberInfo : membersInfo) {
                    members.add(memberInfo);
                }

                if (mConferenceEventListener != null) {
                    mConferenceEventListener.onUserListUpdated(members);
                }
            }
        }

        @Override
        public void onConferenceUpdated(ConferenceStatus conferenceStatus) {
            LogUtil.debug(TAG, "on room is updated.");
            if (mConferenceEventListener != null) {
                mConferenceEventListener.onConferenceUpdated(conferenceStatus);
            }
        }

        @Override
        public void onUserJoin(MemberInfo memberInfo) {
            // memberInfo must be non-null, because its mUid is read for this log line before the
            // listener check.
            LogUtil.verbose(TAG, "User " + memberInfo.mUid + " joined.");
            if (mConferenceEventListener != null) {
                mConferenceEventListener.onUserJoin(memberInfo);
            }
        }

        @Override
        public void onUserLeave(String uid) {
            LogUtil.verbose(TAG, "User " + uid + "leaved.");
            if (mConferenceEventListener != null) {
                mConferenceEventListener.onUserLeave(uid);
            }
        }

        @Override
        public void onConferenceDismiss() {
            LogUtil.verbose(TAG, "Conference is dismissed.");
            if (mConferenceEventListener != null) {
                mConferenceEventListener.onConferenceDismissed();
            }
        }

        @Override
        public void onUserKickOut(String uid) {
            LogUtil.verbose(TAG, "User " + uid + " is kicked out.");
            if (mConferenceEventListener != null) {
                mConferenceEventListener.onUserKickOut(uid);
            }
        }

        @Override
        public void onHostChanged(String uid) {
            LogUtil.verbose(TAG, "Host is changed to " + uid);
            if (mConferenceEventListener != null) {
                mConferenceEventListener.onHostChange(uid);
            }
        }

        @Override
        public void onConnected(int serverType, Map<String, String> serverInfo) {
            LogUtil.verbose(TAG, "Conference server is connected.");
            if (mConferenceEventListener != null) {
                // The native serverType is passed on; serverInfo is not, so the listener sees no
                // map.
                mConferenceEventListener.onServerConnected(serverType);
            }
        }

        @Override
        public void onDisconnected(int serverType, Map<String, String> serverInfo) {
            LogUtil.verbose(TAG, "on server: " + serverType + " disconnect");
            if (mConferenceEventListener != null) {
                // Unlike onConnected, the native map reaches the listener too.
                mConferenceEventListener.onServerDisconnected(serverType, serverInfo);
            }
        }

        @Override
        public void onReconnecting(int serverType, Map<String, String> serverInfo) {
            LogUtil.verbose(TAG, "Conference server: "+serverType+" is reconnecting.");
            if (mConferenceEventListener != null) {
                mConferenceEventListener.onServerReconnecting(serverType, serverInfo);
            }
        }

        @Override
        public void onMemberRecovered(String uid) {
            LogUtil.verbose(TAG, "on member recovered : " + uid);
            if (mConferenceEventListener != null) {
                mConferenceEventListener.onMemberRecovered(uid);
            }
        }
    };

    /**
     * Order matters here: the native engine is initialized first, and then the observer is
     * registered on its conference manager. From that point native conference events reach
     * mConferenceManagerObserver even if no listener is set yet.
     */
    public MaxConferenceServiceImpl(Context context) {
        MediaEngineJNI.JNI_ENGINE.initMediaEngine(context);
        // 监听从 JNI 层返回的会议事件
        MediaEngineJNI.JNI_ENGINE.conferenceManager().setConferenceManagerObserver(mConferenceManagerObserver);
    }

    @Override
    public void setOnConferenceEventListener(IConferenceEventListener _eventListener) {
        LogUtil.debug(TAG, "set conference event listener");
        mConferenceEventListener = _eventListener;
    }

    @Override
    public void initLogger(boolean enable) {
        LogUtil.debug(TAG, "initLogger, enable cpp logger: " + enable);
        MediaEngineJNI.JNI_ENGINE.conferenceManager().initLogger(enable);
    }

    @Override
    public boolean connectServerWithConfig(Map<String, String> serverAddress) {
        LogUtil.debug(TAG, "connect server with config: " + serverAddress);
        // Returns the native boolean as is, with no mapping to an error code.
        return MediaEngineJNI.JNI_ENGINE.conferenceManager().connectWithServerConfig(serverAddress);
    }

    @Override
    public int authenticate(String _token) {
        LogUtil.debug(TAG, "authenticate");
        return MediaEngineJNI.JNI_ENGINE.conferenceManager().authenticate(_token);
    }

    @Override
    public ConferenceInfo getCurrentConferenceInfo() {
        LogUtil.debug(TAG, "get current conference info");
        // Native returns the info as a string. The method returns whatever
        // ConferenceInfo.transform produces from it, null when that string can't be read.
        String info = MediaEngineJNI.JNI_ENGINE.conferenceManager().getConferenceInfo();
        ConferenceInfo conferenceInfo = new ConferenceInfo();
        return conferenceInfo.transform(info);
    }

    @Override
    public int setConfiguration(ConferenceConfig _configs) {
        LogUtil.debug(TAG, "setConfiguration");
        return MediaEngineJNI.JNI_ENGINE.conferenceManager().setConfiguration(_configs);
    }

    @Override
    public int joinConference(String meetingNumber) {
        // The EGL context is reset on every join attempt, before the native call, whether or not
        // the join then succeeds.
        MediaEngineJNI.JNI_ENGINE.resetEGLContext();
        LogUtil.debug(TAG, "join conference:" + meetingNumber);
        int result = MediaEngineJNI.JNI_ENGINE.conferenceManager().joinConference(meetingNumber);
        // The sensor listener is registered only on success. For example, a native result of 13001
        // (UNAUTHORIZED) is returned unchanged and nothing is registered.
        if (result == MaxErrorCode.OK) {
            SpeakerController.INSTANCE.registerSensorListener();
        }
        return result;
    }

    @Override
    public int anonymousJoinConference(String meetingNumber, String nickName) {
        MediaEngineJNI.JNI_ENGINE.resetEGLContext();
        LogUtil.debug(TAG, "anonymous join conference: " + meetingNumber + " with nickname: " + nickName);
        int result = MediaEngineJNI.JNI_ENGINE.conferenceManager().anonymousJoinConference(meetingNumber, nickName);
        if (result == MaxErrorCode.OK) {
            SpeakerController.INSTANCE.registerSensorListener();
        }

        return result;
    }

    @Override
    public int cancelJoinConference() {
        LogUtil.debug(TAG, "cancel join conference");
        int result = MediaEngineJNI.JNI_ENGINE.conferenceManager().cancelJoinConference();
        // Renderer release and sensor unregistration run after the native cancel whatever code it
        // returned. Both depend on MaxMeFactory.MAXME having created the media service.
        MaxMeFactory.MAXME.getMaxMediaService().releaseAllRenderers();
        SpeakerController.INSTANCE.unregisterSensorListener();
        return result;
    }

    @Override
    public int leaveConference() {
        LogUtil.debug(TAG, "leave conference");
        int result = MediaEngineJNI.JNI_ENGINE.conferenceManager().leaveConference();
        // Same cleanup as cancelJoinConference, done after the native leave regardless of its
        // result.
        MaxMeFactory.MAXME.getMaxMediaService().releaseAllRenderers();
        SpeakerController.INSTANCE.unregisterSensorListener();
        return result;
    }

    @Override
    public int dismissConference() {
        LogUtil.debug(TAG, "dismiss conference");
        int result = MediaEngineJNI.JNI_ENGINE.conferenceManager().dismissConference();
        // Same cleanup again, applied after dismissal even when the native call reports an error.
        MaxMeFactory.MAXME.getMaxMediaService().releaseAllRenderers();
        SpeakerController.INSTANCE.unregisterSensorListener();
        return result;
    }

    @Override
    public int updateViewState(MaxViewState maxViewState) {
        LogUtil.debug("update view state : " + maxViewState);
        // maxViewState must be non-null, because only its integer getValue() is sent to the native
        // manager.
        return MediaEngineJNI.JNI_ENGINE.conferenceManager().updateViewState(maxViewState.getValue());
    }

    @Override
    public int setNickName(String nickName) {
        return MediaEngineJNI.JNI_ENGINE.conferenceManager().setNickname(nickName);
    }

    @Override
    public int kickUser(String _uid) {
        LogUtil.debug(TAG, "kick user:" + _uid);
        return MediaEngineJNI.JNI_ENGINE.conferenceManager().kickUser(_uid);
    }

    @Override
    public int passHostTo(String _uid) {
        LogUtil.debug(TAG, "pass host to:" + _uid);
        return MediaEngineJNI.JNI_ENGINE.conferenceManager().passHostTo(_uid);
    }

    @Override
    public String getAnswerSdp() {
        return MediaEngineJNI.JNI_ENGINE.conferenceManager().getAnswerSdp();
    }

    @Override
    public String getOfferSdp() {
        return MediaEngineJNI.JNI_ENGINE.conferenceManager().getOfferSdp();
    }

    @Override
    public int fastConference(ConferenceParams conferenceParams) {
        LogUtil.debug(TAG, "fastConference");
        MediaEngineJNI.JNI_ENGINE.resetEGLContext();
        // The native call returns both an error code and a meeting number. On OK, the sensor
        // listener is registered and the number is written into the caller's
        // conferenceParams.accessNumber, so the caller reads the new meeting number from the
        // object it passed in. On any other code, that code is returned and conferenceParams is
        // left untouched.
        MeetingResult meetingResult = MediaEngineJNI.JNI_ENGINE.conferenceManager().fastConference(conferenceParams);
        if (meetingResult.errorCode == MaxErrorCode.OK) {
            SpeakerController.INSTANCE.registerSensorListener();
            conferenceParams.accessNumber = meetingResult.meetingNum;
            return MaxErrorCode.OK;
        } else {
            return meetingResult.errorCode;
        }
    }

    @Override
    public int scheduleConference(ConferenceParams conferenceParams) {
        LogUtil.debug(TAG, "schedule conference");
        // Scheduling goes through conferenceScheduler rather than conferenceManager. Unlike
        // fastConference, it neither resets the EGL context nor registers the sensor listener. On
        // OK it likewise stores the meeting number in conferenceParams.accessNumber.
        MeetingResult meetingResult = MediaEngineJNI.JNI_ENGINE.conferenceScheduler().scheduleConference(conferenceParams);
        if (meetingResult.errorCode == MaxErrorCode.OK) {
            conferenceParams.accessNumber = meetingResult.meetingNum;
            return MaxErrorCode.OK;
        } else {
            return meetingResult.errorCode;
        }
    }

    @Override
    public int deleteConference(ConferenceParams conferenceParams) {
        LogUtil.debug(TAG, "delete conference");
        // Returns the scheduler's code unchanged.
        return MediaEngineJNI.JNI_ENGINE.conferenceScheduler().deleteConference(conferenceParams);
    }

    @Override
    public List<ConferenceInfo> fetchScheduleConference() {
        LogUtil.debug(TAG, "fetch scheduled conference");
        ConferenceInfo[] conferenceInfos = MediaEngineJNI.JNI_ENGINE.conferenceScheduler().fetchScheduleConference();
        // The returned list is fixed-size and backed by the native array, so add or remove on it
        // throws UnsupportedOperationException.
        return Arrays.asList(conferenceInfos);
    }
}
