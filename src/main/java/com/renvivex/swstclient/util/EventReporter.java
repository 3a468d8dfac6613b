/*
 * Static facade that forwards session, page, click and custom-event reporting to the Analytics and
 * EventTracker libraries, plus a few login-flow helpers that pick event names from
 * ReportConstants. It also keeps once-only and timing state in the shared ObjectCache.
 * trackFirstUseFunction stores a marker there. endTimedEvent reads a start time that a caller must
 * have put under the event name, reports the elapsed seconds and removes the entry.
 */
package com.renvivex.swstclient.util;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.renvivex.analytics.Analytics;
import com.renvivex.analytics.EventTracker;
import com.renvivex.swstclient.model.ObjectCache;

import java.util.Map;

public class EventReporter {

    public static void trackEvent(String path) {
        EventTracker.track(path);
    }

    public static void trackEvent(String path, Object duration) {
        EventTracker.track(path, duration);
    }

    public static void setChannel(String channel) {
        Analytics.setChannel(channel);
    }

    public static void initialize(Context context) {
        Analytics.initialize(context);
    }

    public static void startSession() {
        Analytics.startSession();
    }

    public static void endSession() {
        Analytics.endSession();
    }

    public static void resumeSession(Context activity) {
        Analytics.resumeSession(activity);
    }

    public static void pauseSession(Context activity) {
        Analytics.pauseSession(activity);
    }

    public static void startPage(String pageName) {
        Analytics.startPage(pageName);
    }

    public static void endPage(String pageName) {
        Analytics.endPage(pageName);
    }

    public static void trackClick(String id) {
        Analytics.trackClick(id);
    }

    /**
     * Reports only the first function used. The function name is stored under the event name in
     * ObjectCache, so later calls find a non-null entry and send nothing until that entry is
     * removed.
     */
    public static void trackFirstUseFunction(String func) {
        Object strong = ObjectCache.getInstance().getStrong(ReportConstants.EventNames.CLIENT_FIRST_USE_FUNCTION);
        if (strong == null) {
            ObjectCache.getInstance().putStrong(ReportConstants.EventNames.CLIENT_FIRST_USE_FUNCTION, func);
            EventReporter.trackEvent(ReportConstants.EventNames.CLIENT_FIRST_USE_FUNCTION
                    , ReportConstants.ParamKeys.FUNC, func);
        }
    }

    /**
     * The cached value must be a Long start time from SystemClock.elapsedRealtime(); any other
     * type throws ClassCastException before the entry is removed. With no entry the call does
     * nothing, so a second call after a successful one is a no-op.
     */
    public static void endTimedEvent(String eventName) {
        final Object cache = ObjectCache.getInstance().getStrong(eventName);
        if (cache != null) {
            trackDuration(eventName, (Long) cache);
            ObjectCache.getInstance().removeStrong(eventName);
        }
    }

    /**
     * start must come from the same elapsedRealtime clock. The millisecond difference is sent in
     * seconds under the key duration, e.g. start 10000 and now 12500 give 2.5.
     */
    public static void trackDuration(String eventName, long start) {
        final long duration = SystemClock.elapsedRealtime() - start;
        trackEvent(eventName, "duration", duration / 1000D);
    }

    public static void trackEvent(String eventName, String key, Object value) {
        Analytics.trackEvent(eventName, key, value);
    }

    public static void trackEvent(String eventName, String value) {
        Analytics.trackEvent(eventName, value);
    }

    public static void trackEvent(String eventName, Map<String, Object> paramMap) {
        Analytics.trackEvent(eventName, paramMap);
    }

    /**
     * A null or empty loginStep sends nothing; true selects the send event and false the resend
     * event.
     */
    public static void trackSendCode(boolean isDynamicCode, String loginStep) {
        if (!TextUtils.isEmpty(loginStep)) {
            if (isDynamicCode) {
                EventReporter.trackEvent(ReportConstants.EventNames.CLIENT_ACCOUNT_SEND_DYNAMICCODE, ReportConstants.ParamKeys.LOGIN_STEP, loginStep);
            } else {
                EventReporter.trackEvent(ReportConstants.EventNames.CLIENT_ACCOUNT_RESEND_DYNAMICCODE, ReportConstants.ParamKeys.LOGIN_STEP, loginStep);
            }
        }
    }

    /**
     * Unlike trackSendCode, loginStep is not checked here and is passed on even when empty or
     * null.
     */
    public static void trackCodeWait(boolean isClick, String loginStep) {
        if (isClick) {
            EventReporter.trackEvent(ReportConstants.EventNames.CLIENT_ACCOUNT_CODE_BACK, ReportConstants.ParamKeys.LOGIN_STEP, loginStep);
        } else {
            EventReporter.trackEvent(ReportConstants.EventNames.CLIENT_ACCOUNT_CODE_WAIT, ReportConstants.ParamKeys.LOGIN_STEP, loginStep);
        }
    }

    /**
     * The loginStep argument goes out under the HELP_TYPE key, not LOGIN_STEP.
     */
    public static void trackHelp(String loginStep) {
        EventReporter.trackEvent(ReportConstants.EventNames.CLIENT_ACCOUNT_HELP, ReportConstants.ParamKeys.HELP_TYPE, loginStep);
    }

}
