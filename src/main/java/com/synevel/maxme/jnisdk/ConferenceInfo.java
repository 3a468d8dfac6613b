/*
 * Mutable record of one conference, filled from a JSON string. transform reads top-level keys with
 * org.json into the plain fields, collects the users and devices arrays into sets, and builds a
 * ConferenceStatus from further top-level keys of the same object. The object is updated in place
 * and returned, so callers can chain new ConferenceInfo().transform(json) and must treat null as a
 * parse failure.
 */
package com.synevel.maxme.jnisdk;

import com.synevel.logging.LogUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceInfo {

    public String mUrl;
    public String mId;
    public String mCreatorUid;
    public String mNumber;
    public String mDescription;
    public String mTopic;
    public String mMeetingUid;
    public String mMasterId;
    /**
     * Replaced with a fresh HashSet on each successful array read, so duplicate ids collapse and
     * array order is lost.
     */
    public Set<String> mUserIds;
    public Set<String> mDeviceIds;
    public int mType;
    public long mBeginTime;
    public long mEndTime;
    public long mDuration;
    public long mExpireTime;
    public int mStatus;
    /**
     * Built from the same top-level object as the fields above, not from a nested object.
     */
    public ConferenceStatus mConferenceStatus;

    public long mCycle;
    /**
     * transform never sets this field, so it keeps its earlier value, which is null on a new
     * object.
     */
    public Map<String, Boolean> mOption;
    public long mTimes;
    public long mCreateTime;
    public long mUpdateTime;

    public ConferenceInfo() {

    }

    /**
     * Fills this object in place and returns it. A null json leaves every field unchanged; json
     * that lacks a key or has a mistyped value gives null.
     */
    public ConferenceInfo transform(String json) {
        if (json != null) {
            LogUtil.debug("conferenceInfo json:" + json);
            // Fields are assigned one at a time, so a failure partway through leaves the earlier
            // fields overwritten. For example, json lacking only "topic" sets mUrl, mCreatorUid,
            // mUpdateTime and mId, then returns null.
            try {
                // Each getX throws on a missing or mistyped key, and the error is logged.
                final JSONObject jsonObject = new JSONObject(json);
                this.mUrl = jsonObject.getString("url");
                this.mCreatorUid = jsonObject.getString("creator");
                this.mUpdateTime = jsonObject.getLong("update_time");
                this.mId = jsonObject.getString("room_id");
                this.mTopic = jsonObject.getString("topic");
                this.mNumber = jsonObject.getString("access_number");
                this.mMeetingUid = jsonObject.getString("uuid");
                this.mMasterId = jsonObject.getString("host_id");
                this.mDescription = jsonObject.getString("desc");
                this.mStatus = jsonObject.getInt("state");
                this.mCreateTime = jsonObject.getLong("create_time");
                this.mType = jsonObject.getInt("type");
                this.mBeginTime = jsonObject.getLong("begin_time");
                this.mEndTime = jsonObject.getLong("end_time");
                this.mDuration = jsonObject.getLong("duration");
                this.mCycle = jsonObject.getLong("cycle");
                this.mTimes = jsonObject.getLong("times");
                this.mExpireTime = jsonObject.getLong("expiry_time");

                final JSONArray userArray = jsonObject.getJSONArray("users");
                final Set<String> mUserIds1 = new HashSet<>();
                for (int i = 0; i < userArray.length(); i++) {
                    mUserIds1.add(userArray.getString(i));
                }
                // The set is assigned only after the loop, so a failure while reading the array
                // keeps the previous set.
                this.mUserIds = mUserIds1;

                final JSONArray deviceArray = jsonObject.getJSONArray("devices");
                final Set<String> mDeviceIds1 = new HashSet<>();
                for (int i = 0; i < deviceArray.length(); i++) {
                    mDeviceIds1.add(deviceArray.getString(i));
                }
                this.mDeviceIds = mDeviceIds1;

                final ConferenceStatus status = new ConferenceStatus();
                status.mAudioMuted = jsonObject.getBoolean("audio_mute");
                status.mVideoMuted = jsonObject.getBoolean("video_mute");
                status.mViewState = jsonObject.getInt("view_state");
                status.mOwner = jsonObject.getString("presenter");
                // The "duration" key is read a second time, so after a successful parse mDuration
                // and status.mDuration hold the same value.
                status.mDuration = jsonObject.getLong("duration");

                this.mConferenceStatus = status;
            } catch (JSONException e) {
                LogUtil.error(e);
                return null;
            }
        }

        return this;
    }
}
