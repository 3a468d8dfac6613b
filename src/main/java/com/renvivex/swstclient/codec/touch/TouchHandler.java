/*
 * Turns touches on the remote-screen view into remote mouse events posted on the EventBus, and
 * into local pan and zoom of the native renderer. onTouchPointer passes each MotionEvent to the
 * current TouchState, which is picked from the pointer count when a finger lands and picked again
 * when one lifts. It then feeds the same event to a GestureDetector whose callbacks post clicks,
 * double clicks, long presses and the left-down that starts a drag. States and callbacks share
 * tapPending, dragging, scrolled and longPressed, and the state step runs first for every event.
 */
package com.renvivex.swstclient.codec.touch;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evrebex.liblink.jni.H264JNI;
import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.swstclient.ConnectSettings;
import com.renvivex.swstclient.event.RemoteControlHandler;
import com.renvivex.swstclient.util.SystemInfoUtils;

public class TouchHandler implements TouchListener {
    private static final int ONE_POINTER = 1;
    private static final int TWO_POINTERS = 2;
    private static final int THREE_POINTERS = 3;
    /**
     * A two-finger move counts as zoom only when the spacing has changed since the pinch began by
     * more than this many pixels and by more than pointer 0 moved; otherwise it pans.
     */
    private static final int PINCH_SLOP = 15;
    /**
     * One finger must move more than this many pixels on either axis from where it went down
     * before the tap becomes a drag.
     */
    private static final int MOVE_SLOP = 50;
    private Context context;
    /**
     * Where the first finger went down; onScroll posts its left-down here rather than at the
     * scrolled position.
     */
    private int downX;
    private int downY;
    private boolean tapPending = false;
    private boolean dragging = false;
    private boolean scrolled;
    private boolean pinching;
    private boolean longPressed;
    private RectF viewBounds = new RectF();
    /**
     * Reference point for slop and drag deltas; each state's onDown resets it, and during a
     * gesture only handleDrag advances it.
     */
    private PointF lastPoint;
    private Point downPoint;
    private float lastSpacing;
    private float startSpacing;
    private float spacing;
    /**
     * Cleared once a second or third finger lands and set again on the final ACTION_UP, so a long
     * press during a multi-finger gesture posts nothing.
     */
    private boolean longPressEnabled = true;

    public TouchHandler(Context context) {
        this.context = context;
        gestureDetector = new GestureDetector(this.context, new GestureHandler(), null, false);
        lastPoint = new PointF();
    }

    private ImageView targetView;
    private GestureDetector gestureDetector;
    private boolean multiTouch = false;
    private TouchState oneFingerState = new OneFingerState();
    private TouchState pinchState = new PinchState();
    private TouchState threeFingerState = new ThreeFingerState();
    private TouchState idleState = new IdleState();
    private TouchState currentState = idleState;
    private int targetHalfWidth;
    private int targetHalfHeight;
    private GLSurfaceView glSurfaceView;

    @Override
    public void onTouch(View v, MotionEvent event, Point point) {
        downPoint = point;
        onTouchPointer(v, event, 0, null);
    }

    @Override
    public void onTouchPointer(View v, MotionEvent event, int index, Point point) {
        // The first view seen is cached and must be an ImageView; later calls ignore v, so the
        // half-size is never recomputed.
        if (targetView == null) {
            targetView = (ImageView) v;
            int width = targetView.getWidth();
            int height = targetView.getHeight();
            targetHalfWidth = width / 2;
            targetHalfHeight = height / 2;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The case then falls through, so onPointerCountChanged sees one pointer, keeps
                // oneFingerState and calls its onDown a second time.
                currentState = oneFingerState;
                currentState.onDown(event);
                // fall through
            case MotionEvent.ACTION_POINTER_DOWN:
                clearTarget();
                onPointerCountChanged(event);
                break;
            case MotionEvent.ACTION_UP:
                longPressEnabled = true;
                // fall through
            case MotionEvent.ACTION_POINTER_UP:
                // The lifting pointer is still counted in the event, so lifting one of two fingers
                // leaves a count of 2 and chooseTouchState goes idle. The remaining finger then
                // does nothing until all fingers are up.
                currentState.onUp(event);
                // A zero pan still runs the centring in panBy after each lift.
                panBy(0, 0);
                chooseTouchState(event);
                scrolled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                currentState.onMove(event);
                break;
            default:
                break;
        }
        gestureDetector.onTouchEvent(event);
    }

    private void chooseTouchState(MotionEvent event) {
        if (event.getPointerCount() == 1) {
            if (pinching) {

            }
            currentState = oneFingerState;
        } else {
            currentState = idleState;
        }
    }

    public void setGlSurfaceView(GLSurfaceView glSurfaceView) {
        this.glSurfaceView = glSurfaceView;
    }

    private void handlePinch(MotionEvent event) {
        spacing = getSpacing(event);
        float xDistance = Math.abs(event.getX() - lastPoint.x);
        float yDistance = Math.abs(event.getY() - lastPoint.y);
        float sDistance = Math.abs(spacing - startSpacing);
        if (sDistance > xDistance && sDistance > yDistance && sDistance > PINCH_SLOP) {
            // The squared root is just spacing/lastSpacing, so each move applies the spacing
            // change since the previous move: 1.1 when spacing grows from 100 to 110.
            float scale = (float) Math.sqrt(spacing / lastSpacing);
            H264JNI.getInstance("remote_screen").applyScale(scale * scale);
        } else {
            handleDrag(event);
        }
        // Updated on pans too, so the next zoom step counts only the spacing change since this
        // move.
        lastSpacing = spacing;
    }

    private void handleDrag(MotionEvent event) {
        // Finger movement is amplified eight times, so a 5 px move asks for a 40 px pan before
        // panBy normalises it.
        panBy((event.getX() - lastPoint.x) * 8, (event.getY() - lastPoint.y) * 8);
        lastPoint.set(event.getX(), event.getY());
    }

    /**
     * Pans the rendered screen; a side smaller than the surface is centred instead.
     */
    private void panBy(float x, float y) {
        if (glSurfaceView != null) {
            float xTranslate = x;
            float yTranslate = y;
            H264JNI.getInstance("remote_screen").computeDisplayRect(viewBounds, glSurfaceView);
            if (viewBounds.width() < glSurfaceView.getWidth()) {
                // With a surface 1080 wide and an image 800 wide at left 0, the requested x is
                // replaced by 140, which centres the image.
                xTranslate = (glSurfaceView.getWidth() - viewBounds.width()) / 2 - viewBounds.left;
            }

            if (viewBounds.height() < glSurfaceView.getHeight()) {
                yTranslate = (glSurfaceView.getHeight() - viewBounds.height()) / 2 - viewBounds.top;
            }

            // The renderer receives fractions of the surface size, so 140 / 1080 becomes about
            // 0.13.
            xTranslate /= glSurfaceView.getWidth();
            yTranslate /= glSurfaceView.getHeight();
            H264JNI.getInstance("remote_screen").applyLayout(xTranslate, yTranslate);
        }
    }

    /**
     * Picks the state when a finger lands. Two fingers close any left drag or long press with a
     * left-up at pointer 0 and start a pinch, three pan the image, four or more go idle, and one
     * keeps the current state.
     */
    private void onPointerCountChanged(MotionEvent event) {
        switch (event.getPointerCount()) {
            case ONE_POINTER:
                break;
            case TWO_POINTERS:
                if (scrolled || longPressed) {
                    EventBus.getInstance().post(
                            new Event(RemoteControlHandler.ACTION_LEFT_UP),
                            (int) event.getX(), (int) event.getY(), downPoint);
                }
                longPressed = false;
                currentState = pinchState;
                longPressEnabled = false;
                break;
            case THREE_POINTERS:
                currentState = threeFingerState;
                longPressEnabled = false;
                break;
            default:
                currentState = idleState;
                break;
        }
        multiTouch = false;
        currentState.onDown(event);
    }

    private float getSpacing(MotionEvent event) {
        float distance = 1f;
        if (event.getPointerCount() >= 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            distance = (float) Math.sqrt(x * x + y * y);
        }
        return distance;
    }

    /**
     * Centres the target on the touch. When its tag holds a view, coordinates are scaled from the
     * cached screen size to that view's size, so x 800 on a 1920-wide screen with a 960-wide view
     * becomes 400.
     */
    private void moveTargetView(MotionEvent event) {
        if (targetView != null) {

            float x = event.getX();
            float y = event.getY();
            if (targetView.getTag() != null) {
                View glSurfaceView = (View) targetView.getTag();
                int width = glSurfaceView.getWidth();
                int height = glSurfaceView.getHeight();
                x = x * width / SystemInfoUtils.getCachedScreenWidth();
                y = y * height / SystemInfoUtils.getCachedScreenHeight();
                targetView.clearAnimation();
            }
            targetView.setX(x - targetHalfWidth);
            targetView.setY(y - targetHalfHeight);
            targetView.bringToFront();
        }
    }

    private void moveTargetToPoint(MotionEvent event) {
        if (targetView != null) {
            float x = event.getX();
            float y = event.getY();
            if (targetView.getTag() != null) {
                View glSurfaceView = (View) targetView.getTag();
                int width = glSurfaceView.getWidth();
                int height = glSurfaceView.getHeight();
                x = x * width / SystemInfoUtils.getCachedScreenWidth();
                y = y * height / SystemInfoUtils.getCachedScreenHeight();
            }
            targetView.setX(x - targetHalfWidth);
            targetView.setY(y - targetHalfHeight);
            targetView.bringToFront();
        }
    }

    /**
     * Hides the target by dropping its drawable; every caller runs inside onTouchPointer after
     * targetView has been cached.
     */
    private void clearTarget() {
        targetView.clearAnimation();
        targetView.setImageDrawable(null);
    }

    private void endMultiTouch(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            multiTouch = true;
        }
        clearTarget();
        currentState = idleState;
    }

    private void resetFlags() {
        tapPending = false;
        dragging = false;
        multiTouch = false;
    }

    /**
     * One finger is a pending tap until it passes MOVE_SLOP, then a drag; remote moves are posted
     * only while scrolled or longPressed is set.
     */
    private class OneFingerState implements TouchState {
        @Override
        public void onDown(MotionEvent event) {
            lastPoint.set(event.getX(), event.getY());
            tapPending = true;
            multiTouch = false;
            dragging = false;
            moveTargetView(event);
            downX = (int) event.getX();
            downY = (int) event.getY();
        }

        @Override
        public void onMove(MotionEvent event) {
            // lastPoint is not advanced here, so the slop is measured from the down point. After a
            // long press this branch keeps handling moves, posting one only while the finger is
            // beyond the slop.
            if (tapPending || longPressed) {
                float xDistance = Math.abs(event.getX() - lastPoint.x);
                float yDistance = Math.abs(event.getY() - lastPoint.y);
                if (xDistance > MOVE_SLOP || yDistance > MOVE_SLOP) {
                    if (scrolled || longPressed) {
                        EventBus.getInstance().post(
                                new Event(RemoteControlHandler.ACTION_MOVE),
                                (int) event.getX(), (int) event.getY(), downPoint);
                    }
                    dragging = true;
                    tapPending = false;
                }
            } else if (dragging && !multiTouch) {
                if (scrolled) {
                    EventBus.getInstance().post(
                            new Event(RemoteControlHandler.ACTION_MOVE),
                            (int) event.getX(), (int) event.getY(), downPoint);
                }
                moveTargetView(event);
            }
        }

        @Override
        public void onUp(MotionEvent event) {
            // Closes a left-down sent by onScroll or by a long press before the flags are cleared.
            if (scrolled || longPressed) {
                EventBus.getInstance().post(
                        new Event(RemoteControlHandler.ACTION_LEFT_UP),
                        (int) event.getX(), (int) event.getY(), downPoint);
            }
            longPressed = false;
            scrolled = false;
            clearTarget();
            resetFlags();
        }
    }

    private class ThreeFingerState implements TouchState {
        @Override
        public void onDown(MotionEvent event) {
            lastPoint.set(event.getX(), event.getY());
        }

        @Override
        public void onMove(MotionEvent event) {
            handleDrag(event);
        }

        @Override
        public void onUp(MotionEvent event) {
            endMultiTouch(event);
            resetFlags();
        }
    }

    private class PinchState implements TouchState {
        @Override
        public void onDown(MotionEvent event) {
            lastPoint.set(event.getX(), event.getY());
            startSpacing = getSpacing(event);
            lastSpacing = startSpacing;
            if (dragging) {
                dragging = false;
                tapPending = false;
            }
            pinching = true;
        }

        @Override
        public void onMove(MotionEvent event) {
            handlePinch(event);
        }

        @Override
        public void onUp(MotionEvent event) {
            endMultiTouch(event);
            resetFlags();
        }
    }

    /**
     * Ignores every event; current before the first touch, with four or more fingers, after a
     * multi-finger gesture ends and after a confirmed single tap.
     */
    private class IdleState implements TouchState {
        @Override
        public void onDown(MotionEvent event) {

        }

        @Override
        public void onMove(MotionEvent event) {

        }

        @Override
        public void onUp(MotionEvent event) {

        }
    }

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // With tapPending cleared and no drag begun, later one-finger moves are ignored until
            // the finger lifts.
            tapPending = false;
            EventBus.getInstance().post(
                    new Event(RemoteControlHandler.ACTION_DOUBLE_CLICK),
                    (int) event.getX(), (int) event.getY(), downPoint);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only the first scroll of a one-finger gesture posts a left-down, at the original
            // down position. scrolled stays set until a finger lifts and lets moves and the final
            // up reach the remote side.
            if (!scrolled) {
                if (currentState == oneFingerState) {
                    scrolled = true;
                    EventBus.getInstance().post(
                            new Event(RemoteControlHandler.ACTION_LEFT_DOWN),
                            downX, downY, downPoint);
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onLongPress(MotionEvent event) {
            tapPending = false;
            longPressed = true;
            // Input style 2 posts a left-down that later moves and the up continue; any other
            // style posts a right click.
            if (longPressEnabled) {
                if (ConnectSettings.getInputStyle() == 2) {
                    EventBus.getInstance().post(
                            new Event(RemoteControlHandler.ACTION_LEFT_DOWN),
                            (int) event.getX(), (int) event.getY(), downPoint);
                } else {
                    EventBus.getInstance().post(
                            new Event(RemoteControlHandler.ACTION_RIGHT_SINGLE_CLICK),
                            (int) event.getX(), (int) event.getY(), downPoint);
                }
            }
            moveTargetToPoint(event);
            super.onLongPress(event);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (!multiTouch) {
                tapPending = false;
                currentState = idleState;
                EventBus.getInstance().post(
                        new Event(RemoteControlHandler.ACTION_LEFT_SINGLE_CLICK),
                        (int) event.getX(), (int) event.getY(), downPoint);
            }
            return super.onSingleTapConfirmed(event);
        }
    }

    private interface TouchState {
        void onDown(MotionEvent event);

        void onMove(MotionEvent event);

        void onUp(MotionEvent event);
    }
}
