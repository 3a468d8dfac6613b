/*
 * Holds one enum instance, MAXME, which creates the conference, media and whiteboard services on
 * the first init call and hands them out through getters. The getters return null until init has
 * run.
 */
package com.synevel.maxme.sdk;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public enum MaxMeFactory {
    MAXME;

    private MaxConferenceService mMaxConferenceService;
    private MaxMediaService mMaxMediaService;
    private MaxWhiteboardService mMaxWhiteboardService;
    /**
     * Only the first init builds the services; later calls, with any Context, leave them as they
     * are.
     */
    private AtomicBoolean mIsInited = new AtomicBoolean(false);

    public void init(Context context) {
        if (!mIsInited.get()) {
            mIsInited.set(true);
            // Built first: its constructor initializes the native media engine and registers the
            // conference observer.
            mMaxConferenceService = new MaxConferenceServiceImpl(context);
            mMaxMediaService = new MaxMediaServiceImpl(context);
            mMaxWhiteboardService = new MaxWhiteboardServiceImpl(context);
        }
    }

    public MaxConferenceService getMaxConferenceService() {
        return mMaxConferenceService;
    }

    public MaxMediaService getMaxMediaService() {
        return mMaxMediaService;
    }

    public MaxWhiteboardService getMaxWhiteboardService() {
        return mMaxWhiteboardService;
    }

    public String getSDKVersion() {
        return "2.2.11";
    }
}
