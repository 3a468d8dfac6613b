/*
 * Disconnects a session that stays unactivated for ten minutes. startTimer starts a fresh
 * HandlerThread and schedules one check message 600000 ms later. When the check fires, the handler
 * posts a server-disconnect event on the EventBus with a warning text and the timeout. cancelTimer
 * removes the pending check and quits the thread, so calling it before the deadline prevents the
 * disconnect.
 */
package com.renvivex.swstclient.controller;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.log.util.Logger;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.application.MyApplication;
import com.renvivex.swstclient.event.ConnectBroadcastHandler;

public class DisconnectTimer {

    private static final String TAG = DisconnectTimer.class.getSimpleName();
    private static final int MSG_CHECK = 0x11;
    private static final int UNACTIVATED_TIMEOUT_MS = 10 * 60 * 1000;

    private HandlerThread thread;
    private Handler handler;

    // send action when timeout
    public void startTimer() {
        Logger.debug(TAG, "startUnregisteredDisconnectHandler");
        // Cancelling first means a restart replaces the old thread and deadline instead of adding
        // a second one.
        cancelTimer();
        thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_CHECK:
                        Logger.debug(TAG, "disconnect cause not activated");
                        // The warning text is formatted with the literal 10, which matches the ten
                        // minutes in UNACTIVATED_TIMEOUT_MS.
                        EventBus.getInstance()
                                .post(new Event(
                                                ConnectBroadcastHandler.ACTION_SERVER_DISCONNECT),
                                        MyApplication.getAppContext().getString(
                                                R.string.connect_unactived_warn,
                                                Integer.toString(10)),
                                        UNACTIVATED_TIMEOUT_MS);
                        break;
                    default:
                        break;
                }
            }
        };
        handler.sendEmptyMessageDelayed(MSG_CHECK, UNACTIVATED_TIMEOUT_MS);
    }

    public void cancelTimer() {
        Logger.debug(TAG, "cancelMessage mHandler");
        // With no timer started, or after an earlier cancel, handler is null and this call does
        // nothing.
        if (handler != null) {
            handler.removeMessages(MSG_CHECK);
            thread.quit();
            thread = null;
            handler = null;
        }
    }
}
