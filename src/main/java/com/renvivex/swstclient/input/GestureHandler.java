/*
 * Turns the touch events of one view into calls on a ValueListener. onTouchEvent records the
 * caller's id and then tries three stages in order, stopping at the first that returns true. If
 * the id equals the target id, only select and press callbacks fire. Otherwise the GestureDetector
 * may consume the event, and it reports a long press as a cancel. Failing both, the handler tracks
 * down, move and up itself, reporting step-wise moves and quick releases. Coordinates and
 * timestamps persist between calls, so one gesture's events must arrive in order. After clear(),
 * no callback fires.
 */
package com.renvivex.swstclient.input;

import android.content.Context;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.renvivex.swstclient.listener.ValueListener;

public class GestureHandler {
    private ValueListener listener;
    private GestureDetector detector;
    private int targetId;
    private int currentId;
    private long downTime;
    private long upTime;
    private int tapTimeout;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private LongPressListener longPressListener;
    private Context context;

    public GestureHandler(Context context) {
        this.context = context;
        // Twice the platform tap timeout, in milliseconds, so it can be compared directly with
        // elapsedRealtime differences in notifyTap.
        tapTimeout = ViewConfiguration.getTapTimeout() * 2;
        longPressListener = new LongPressListener();
        detector = new GestureDetector(this.context, longPressListener);
    }

    public void setListener(ValueListener listener) {
        this.listener = listener;
    }

    public void setTargetId(int id) {
        this.targetId = id;
    }

    /**
     * The short-circuit order matters. A target match hides the event from the detector, and an
     * event the detector reports as handled skips the down/move/up bookkeeping. Because
     * dispatchAction always returns true, this method returns true for every event.
     */
    public boolean onTouchEvent(int currentId,MotionEvent event) {
        this.currentId =  currentId;
        return handleTargetTouch(event)
                || onDetectorTouchEvent(event)
                || dispatchAction(event);

    }

    private boolean handleTargetTouch(MotionEvent event) {
        // targetId stays 0 until setTargetId is called, so a currentId of 0 counts as the target
        // before then.
        if (targetId == currentId) {
            if (listener != null
                    && event.getAction() == MotionEvent.ACTION_DOWN) {
                listener.onSelected(currentId);
            }

            if (listener != null && event.getAction() == MotionEvent.ACTION_UP) {

                listener.onPressed(currentId);
            }
            return true;
        }
        return false;
    }

    private boolean dispatchAction(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                handleDown(event);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            // A cancel is treated like a release, so a cancelled gesture can still fire onReleased
            // if it was short enough.
            case MotionEvent.ACTION_UP: {
                handleUp();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                handleMove(event);
                break;
            }
            default:
                break;
        }

        return true;
    }

    private boolean onDetectorTouchEvent(MotionEvent event) {
        return detector != null && detector.onTouchEvent(event);
    }

    private void handleDown(MotionEvent event) {
        downTime = SystemClock.elapsedRealtime();
        downX = event.getX();
        downY = event.getY();
    }

    private void handleUp() {
        upTime = SystemClock.elapsedRealtime();
        notifyTap();
        lastX = 0;
        lastY = 0;
        downX = 0;
        downY = 0;
    }

    private void notifyTap() {
        // Example: with a 100 ms platform tap timeout, tapTimeout is 200, so a press held for 150
        // ms fires onReleased and one held for 250 ms does not.
        if (listener != null && (upTime - downTime) <= tapTimeout) {
            listener.onReleased(currentId);
        }
    }

    private void handleMove(MotionEvent event) {
        lastX = event.getX();
        lastY = event.getY();
        notifyDrag();
        // Moving the reference point to the latest position makes each onMove carry only the step
        // since the previous move. Example: down at (10,10) and a move to (15,12) report (5,2); a
        // further move to (18,12) reports (3,0).
        downX = lastX;
        downY = lastY;
    }

    private void notifyDrag() {
        if (listener != null) {
            listener.onMove(currentId, lastX - downX, lastY - downY);
            // Screen y grows downward, so downY - lastY is positive for upward motion: a move from
            // y=50 to y=40 reports +10.
            listener.onProgress(currentId, downY - lastY);
        }
    }

    public void clear() {
        context = null;
        listener = null;
        longPressListener = null;
        detector = null;
    }

    private class LongPressListener
            extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent event) {
            if (listener != null) {
                // A long press is reported as onCancelled, not as a press.
                listener.onCancelled(currentId);
            }
            super.onLongPress(event);
        }
    }
}
