/*
 * Plain per-member record delivered through onUpdateMembers and onUserJoin; all fields are public.
 */
package com.synevel.maxme.jnisdk;

public class MemberInfo {

    public String mUid;
    public String mNickName;
    public boolean mAudioEnabled;
    public boolean mVideoEnabled;
    public boolean mDesktopEnabled;
    public boolean mIsHost;
    public boolean mIsSelf;
}
