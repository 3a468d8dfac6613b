/*
 * Keeps one process-wide controller that decides whether the desktop cast activity should be
 * launched or stopped. Starting launches the activity only while the started flag is false.
 * Stopping posts a stop event on the event bus only while it is true. Only setStarted changes the
 * started flag. The stopped flag records whether start or stop was called last.
 */
package com.renvivex.swstclient.cast;

import android.content.Context;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.log.util.Logger;
import com.renvivex.easiair.protocol.desktopcast.DesktopCastMessage;
import com.renvivex.swstclient.activity.DesktopCastActivity;
import com.renvivex.swstclient.event.DesktopCastBroadcastHandler;

public class DesktopCastController {
    private static final String TAG = DesktopCastController.class.getSimpleName();
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile DesktopCastController instance;

    private boolean started;
    private boolean stopped;

    public static DesktopCastController getInstance() {
        if (instance == null) {
            synchronized (DesktopCastController.class) {
                if (instance == null) {
                    instance = new DesktopCastController();
                }
            }
        }
        return instance;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void startDesktopCastActivity(Context context, DesktopCastMessage message) {
        Logger.d(TAG,"startDesktopCastActivity");
        // Cleared before the check, so a start request while the activity is already running still
        // marks the cast as not stopped.
        stopped = false;
        if (!isStarted()) {
            Logger.d(TAG,"startDesktopCastActivityStartedDesktopCaseActivity !");
            DesktopCastActivity.start(context, message);
        }
    }

    public void stopDesktopCastActivity() {
        Logger.d(TAG, "stopDesktopCastActivity");
        stopped = true;
        if (isStarted()) {
            Logger.d(TAG, "stopDesktopCastActivity isStartedDesktopCaseActivity");
            EventBus.getInstance().post(new Event(DesktopCastBroadcastHandler.ACTION_STOP_DESKTOP_CAST_ACTIVITY));
        } else {
            Logger.d(TAG, "stopDesktopCastActivity !isStartedDesktopCaseActivity");
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    public void release() {

    }

}
