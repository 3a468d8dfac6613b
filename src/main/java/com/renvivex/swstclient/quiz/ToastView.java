/*
 * Shows a text message over the quiz for two seconds and then hides itself, using a handler on the
 * main looper to post the delayed hide. Each show restarts the timer, and touches pass through to
 * the views below.
 */
package com.renvivex.swstclient.quiz;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Toast View
 */

public class ToastView extends TextView {

    private static final int DURATION_MS = 2000;

    private static final int HIDE_WHAT = 291;

    /**
     * Bound to the main looper, so the delayed hide changes visibility on the UI thread.
     */
    private Handler hideHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HIDE_WHAT) {
                setVisibility(GONE);
            }
        }
    };

    public ToastView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ToastView(Context context) {
        this(context, null, 0);
    }

    public ToastView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 让下层获取到TouchEvent
        return false;
    }

    public void show(String text) {
        setText(text);
        setVisibility(VISIBLE);
        // 隐藏Toast
        hideHandler.removeMessages(HIDE_WHAT);
        hideHandler.sendEmptyMessageDelayed(HIDE_WHAT, DURATION_MS);
    }
}
