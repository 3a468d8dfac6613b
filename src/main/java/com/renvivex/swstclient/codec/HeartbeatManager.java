/*
 * Process-wide singleton that drives a periodic heartbeat-send tick on its own background looper
 * thread. start replaces any running loop, schedules the first tick one interval later and posts a
 * heartbeat-received event at once; each tick posts a send event and re-arms itself. stop tears
 * down the thread and posts a reset event.
 */
package com.renvivex.swstclient.codec;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.swstclient.event.HeartbeatHandler;

public class HeartbeatManager {

    private static volatile HeartbeatManager instance;
    private static final String TAG = HeartbeatManager.class.getSimpleName();
    /**
     * Milliseconds between send events; the first send also waits this long, so sends fire at 3 s,
     * 6 s, 9 s after start.
     */
    private static final int HEARTBEAT_INTERVAL = 3000;

    private HandlerThread thread;
    private Handler handler;

    public static HeartbeatManager getInstance() {
        if (instance == null) {
            synchronized (HeartbeatManager.class) {
                if (instance == null) {
                    instance = new HeartbeatManager();
                }
            }
        }
        return instance;
    }

    private HeartbeatManager() {}

    public void start() {
        // Stopping first means repeated start calls leave one loop running, and the reset event is
        // posted before the new received event.
        stop();
        thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                EventBus.getInstance().post(new Event(HeartbeatHandler.ACTION_HEARTBEAT_SEND));
                sendEmptyMessageDelayed(0, HEARTBEAT_INTERVAL);
            }
        };
        handler.sendEmptyMessageDelayed(0, HEARTBEAT_INTERVAL);
        EventBus.getInstance().post(new Event(HeartbeatHandler.ACTION_HEARTBEAT_RECEIVE));
    }

    public void stop() {
        stopHandler();
        EventBus.getInstance().post(new Event(HeartbeatHandler.ACTION_RESET_HEARTBEAT));
    }

    private void stopHandler() {
        if (handler != null) {
            handler.removeMessages(0);
            // Quitting the looper drops any tick still queued; nulling both fields lets stop be
            // called again without effect.
            thread.quit();
            handler = null;
            thread = null;
        }
    }

}
