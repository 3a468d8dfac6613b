/*
 * Snapshot of live conference state, filled by ConferenceInfo.transform or passed to
 * onConferenceUpdated.
 */
package com.synevel.maxme.jnisdk;

public class ConferenceStatus {

    public boolean mAudioMuted;
    public boolean mVideoMuted;
    public int mViewState;
    public String mOwner;
    public long mDuration;

    @Override
    public String toString() {
        // Starts with Object's class-and-hash text; mViewState and mOwner are printed under the
        // labels resourceType and resourceOwner.
        return super.toString()
                + " : " + "audioMuted : " + mAudioMuted
                + ", videoMuted : " + mVideoMuted
                + ", resourceType : " + mViewState
                + ", resourceOwner : " + mOwner
                + ", duration : " + mDuration;
    }
}
