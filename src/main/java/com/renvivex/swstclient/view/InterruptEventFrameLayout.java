/*
 * A FrameLayout that takes every touch away from its children and turns only confirmed single taps
 * into a call on the listener given to setOnClickListener. onInterceptTouchEvent returns true for
 * each event, so all events reach onTouchEvent, which feeds a GestureDetector built in every
 * constructor. The detector's SingleTapListener then calls the stored listener with this layout as
 * the clicked view.
 */
package com.renvivex.swstclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 拦截事件的FrameLayout，实现将单击事件传递给监听事件，对于所有点击事件不做响应
 */

public class InterruptEventFrameLayout extends FrameLayout {
    private GestureDetector gestureDetector;
    private View.OnClickListener clickListener;

    public InterruptEventFrameLayout(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new SingleTapListener(), null, false);
    }

    public InterruptEventFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every constructor creates gestureDetector, which onTouchEvent uses without a null
        // check.
        gestureDetector = new GestureDetector(context, new SingleTapListener(), null, false);
    }

    public InterruptEventFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new SingleTapListener(), null, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // True for every event, so no child ever receives a touch.
        return true;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Stored in a field instead of being passed to View, so View's own click handling never
        // runs; the listener fires only from SingleTapListener.
        clickListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Every event is consumed so the detector sees the full gesture from down to up.
        return true;
    }

    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (clickListener != null) {
                clickListener.onClick(InterruptEventFrameLayout.this);
            }
            return super.onSingleTapConfirmed(e);
        }
    }
}
