/*
 * Settings passed whole to ConferenceManagerJNI.setConfiguration; every public field defaults to
 * zero or false.
 */
package com.synevel.maxme.jnisdk;

public class ConferenceConfig {

    public int mDesktopMode;

    public boolean mVideoAutoStart;

    public boolean mAudioAutoStart;

    public boolean mAgcEnabled;

    public boolean mAecEnabled;

    public boolean mAnsEnabled;
}
