/*
 * Stand-in for com.renvivex.analytics.Analytics (the in-house analytics library), which no
 * registry serves. Only the members the app calls; each call is written to the log
 * (android.util.Log) and sent nowhere.
 */
package com.renvivex.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class Analytics {

    private static final String TAG = "Analytics";

    private static String channel;

    public static void setChannel(String channel) {
        Analytics.channel = channel;
        Log.i(TAG, "channel: " + channel);
    }

    public static void initialize(Context context) {
        Log.i(TAG, "initialize: " + context.getPackageName() + ", channel " + channel);
    }

    public static void startSession() {
        Log.i(TAG, "startSession");
    }

    public static void endSession() {
        Log.i(TAG, "endSession");
    }

    public static void resumeSession(Context context) {
        Log.i(TAG, "resumeSession: " + context.getClass().getSimpleName());
    }

    public static void pauseSession(Context context) {
        Log.i(TAG, "pauseSession: " + context.getClass().getSimpleName());
    }

    public static void startPage(String pageName) {
        Log.i(TAG, "startPage: " + pageName);
    }

    public static void endPage(String pageName) {
        Log.i(TAG, "endPage: " + pageName);
    }

    public static void trackClick(String id) {
        Log.i(TAG, "click: " + id);
    }

    public static void trackEvent(String eventName, String key, Object value) {
        Log.i(TAG, "event: " + eventName + " {" + key + "=" + value + "}");
    }

    public static void trackEvent(String eventName, String value) {
        Log.i(TAG, "event: " + eventName + " " + value);
    }

    public static void trackEvent(String eventName, Map<String, Object> params) {
        Log.i(TAG, "event: " + eventName + " " + params);
    }
}
