/*
 * Watches the connection for missing heartbeats. Each ACTION_HEARTBEAT_RECEIVE restarts a
 * 20-second timeout on this handler's own HandlerThread. If the timeout fires while the lock flag
 * is off, ACTION_SERVER_DISCONNECT is posted on the global bus. ACTION_HEARTBEAT_SEND sends a
 * heartbeat command without a sequence number, ACTION_RESET_HEARTBEAT cancels the pending timeout,
 * and ACTION_LOCK_HEARTBEAT sets the lock flag from its first argument.
 */
package com.renvivex.swstclient.event;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.handler.BaseActionHandler;
import com.renvivex.log.util.Logger;
import com.renvivex.swstclient.util.MessageHelper;

public class HeartbeatHandler extends BaseActionHandler {
    /**
     * what-code that marks the timeout message for both removeMessages and the check in
     * handleMessage.
     */
    private static final int MSG_HEARTBEAT_TIMEOUT = 291;
    private static final String ACTION_PREFIX = HeartbeatHandler.class.getName() + ".";

    public static final String ACTION_HEARTBEAT_SEND = ACTION_PREFIX + "action_heartbeat_send";
    public static final String ACTION_HEARTBEAT_RECEIVE = ACTION_PREFIX + "action_heartbeat_receive";
    public static final String ACTION_RESET_HEARTBEAT = ACTION_PREFIX + "action_reset_heartbeat";
    public static final String ACTION_LOCK_HEARTBEAT = ACTION_PREFIX + "action_lock_heartbeat";

    private final static int HEARTBEAT_TIMEOUT_MS = 20 * 1000;
    private Handler handler;
    private HandlerThread handlerThread = new HandlerThread(tag);
    /**
     * volatile because the flag is written on the thread that delivers events and read on the
     * handler thread when the timeout fires.
     */
    private volatile boolean heartbeatLocked;

    public HeartbeatHandler(EventBus bus) {
        super(bus, ACTION_HEARTBEAT_SEND, ACTION_HEARTBEAT_RECEIVE, ACTION_RESET_HEARTBEAT, ACTION_LOCK_HEARTBEAT);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // The lock is checked when the timeout fires, not when it is scheduled, so a lock
                // set during the 20-second wait still suppresses the disconnect.
                if (msg.what != MSG_HEARTBEAT_TIMEOUT || heartbeatLocked) {
                    return;
                }
                Logger.error(tag, "heart beat time out");

                EventBus.getInstance().post(
                        new Event(ConnectBroadcastHandler.ACTION_SERVER_DISCONNECT)
                );
            }
        };
    }

    @Override
    public void onEvent(Event event, Object... args) {
        if (event != null && !(event.getAction() == null)) {
            if (event.equals(ACTION_HEARTBEAT_SEND)) {
                sendHeartbeat();
            } else if (event.equals(ACTION_HEARTBEAT_RECEIVE)) {
                scheduleTimeout();
            } else if (event.equals(ACTION_RESET_HEARTBEAT)) {
                resetHeartbeat();
            } else if (event.equals(ACTION_LOCK_HEARTBEAT)) {
                // args[0] must be a Boolean; unboxing a null or a different type throws.
                heartbeatLocked = (boolean) args[0];
            }
        }
    }

    private void resetHeartbeat() {
        handler.removeMessages(MSG_HEARTBEAT_TIMEOUT);
    }

    private void scheduleTimeout() {
        // Removing first keeps at most one timeout pending. For example, receives at 0 s and 15 s
        // give a single timeout at 35 s.
        handler.removeMessages(MSG_HEARTBEAT_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_HEARTBEAT_TIMEOUT, HEARTBEAT_TIMEOUT_MS);
    }

    private void sendHeartbeat() {
        MessageHelper.sendNoSequence((byte) 0, (byte) 0);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Quitting the looper drops any pending timeout, so no disconnect is posted after destroy.
        handlerThread.quit();
    }
}
