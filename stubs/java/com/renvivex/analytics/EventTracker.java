/*
 * Stand-in for com.renvivex.analytics.EventTracker (the in-house analytics library), which no
 * registry serves. Only the members the app calls; each call is written to the log
 * (android.util.Log) and sent nowhere.
 */
package com.renvivex.analytics;

import android.util.Log;

public class EventTracker {

    private static final String TAG = "EventTracker";

    public static void track(String path) {
        Log.i(TAG, "track: " + path);
    }

    public static void track(String path, Object value) {
        Log.i(TAG, "track: " + path + " = " + value);
    }
}
