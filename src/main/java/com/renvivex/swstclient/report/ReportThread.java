/*
 * Turns motion points into mouse-offset-move events on a thread of its own. sendPoint wraps x, y
 * and z in a PointData message, and the handler callback posts x and y on the EventBus unless the
 * thread is paused. Until run executes, points go to a handler on the thread that created this
 * object. release pauses the thread, removes queued points and quits the loop.
 */
package com.renvivex.swstclient.report;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.swstclient.event.RemoteControlHandler;
import com.renvivex.swstclient.model.PointData;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 上报数据线程
 */
public class ReportThread extends Thread {
    /**
     * Atomic, so pause and unpause called from other threads are seen by the handling thread.
     */
    private AtomicBoolean paused = new AtomicBoolean(false);
    private final Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 若遥控功能暂停，则丢弃数据
            if (null == paused || paused.get()) {
                // Returning true marks the message as handled, so dropped points are not passed
                // on.
                return true;
            }

            PointData pointData = (PointData) msg.obj;
            // Only x and y are posted; z is stored in the PointData but not sent.
            EventBus.getInstance().post(new Event(RemoteControlHandler.ACTION_MOUSE_OFFSET_MOVE), pointData.getX(), pointData.getY());
            return true;
        }
    };
    /**
     * Built on the constructing thread's looper, which must exist, so sendPoint works before run.
     * It is volatile so that callers see the handler run replaces it with.
     */
    private volatile Handler handler = new Handler(callback);
    private Looper looper;

    public void sendPoint(double x, double y, double z) {
        PointData pointData = new PointData();
        pointData.setX(x);
        pointData.setY(y);
        pointData.setZ(z);

        // Message.obtain leaves what at 0, the code release removes.
        Message msg = Message.obtain();
        msg.obj = pointData;
        handler.sendMessage(msg);
    }

    @Override
    public void run() {
        Looper.prepare();
        looper = Looper.myLooper();
        // Rebinds the handler to this thread's looper; points sent after this are handled here.
        handler = new Handler(callback);
        Looper.loop();
    }

    /**
     * 恢复遥控数据上报
     */
    public void unpause() {
        paused.set(false);
    }

    /**
     * 暂停遥控数据上报
     */
    public void pause() {
        paused.set(true);
    }


    /**
     * 释放资源
     */
    public void release() {
        paused.set(true);
        handler.removeMessages(0);
        if (looper != null) {
            looper.quit();
        }
        // sendPoint must not be called after this, since it uses the handler without a null check.
        handler = null;
        interrupt();
    }
}
