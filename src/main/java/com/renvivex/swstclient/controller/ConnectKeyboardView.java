/*
 * Animates the keyboard grid open and closed by changing its layout height in steps. Each step is
 * one handler message, sent 10 ms after the one before. hide() reads the full height from a
 * dimension resource the first time it runs and splits it into ten steps. show() relies on those
 * values, so the view starts as visible and show() does nothing until hide() has run. Each call
 * cancels pending steps in either direction, so a reversal continues from the current height. The
 * listener hears onShown or onHidden once the limit is reached.
 */
package com.renvivex.swstclient.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

import com.renvivex.screensharepro.client.R;

public class ConnectKeyboardView extends GridView {

    private static final int UNUSED_DELAY = 10;

    private static final int MSG_HIDE = 0x123;
    private static final int MSG_SHOW = 0x124;

    private static final int DELAY_MS = 10;

    /**
     * The handler is built with the no-argument constructor, so it runs on the looper of the
     * thread that creates the view. Each message moves the height by heightStep and reschedules
     * itself until 0 or maxHeight is reached.
     */
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE:
                    ViewGroup.LayoutParams params = getLayoutParams();
                    params.height -= heightStep;
                    // Example: maxHeight 300 gives heightStep 30, so from 300 the height goes 270,
                    // 240 and on to 0 in ten steps about 10 ms apart. Any overshoot below 0 is
                    // clamped to 0 before the listener is told.
                    if (params.height > 0) {
                        sendEmptyMessageDelayed(MSG_HIDE, DELAY_MS);
                    } else if (params.height <= 0) {
                        params.height = 0;
                        if (displayListener != null) {
                            displayListener.onHidden();
                        }
                    }
                    // The params are reassigned on every step, the last one included, so that each
                    // new height takes effect in layout.
                    setLayoutParams(params);
                    break;
                case MSG_SHOW:
                    params = getLayoutParams();
                    params.height += heightStep;
                    if (params.height < maxHeight) {
                        sendEmptyMessageDelayed(MSG_SHOW, DELAY_MS);
                    } else if (params.height >= maxHeight) {
                        params.height = maxHeight;
                        if (displayListener != null) {
                            displayListener.onShown();
                        }
                    }
                    setLayoutParams(params);
                    break;
            }
        }
    };
    private boolean visible = true;
    private int maxHeight;
    private int heightStep;
    private KeyboardDisplayListener displayListener;

    public ConnectKeyboardView(Context context) {
        this(context, null);
    }

    public ConnectKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConnectKeyboardView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    public void setKeyboardDisplayListener(KeyboardDisplayListener listener) {
        displayListener = listener;
    }

    public void show() {
        if (!visible) {
            visible = true;
            animHandler.removeMessages(MSG_SHOW);
            animHandler.removeMessages(MSG_HIDE);
            animHandler.sendEmptyMessageDelayed(MSG_SHOW, DELAY_MS);
        }
    }

    public void hide() {
        if (visible) {
            visible = false;
            // The size is computed only on the first hide; later hides reuse the cached maxHeight
            // and heightStep.
            if (maxHeight == 0) {
                maxHeight = getContext().getResources().getDimensionPixelSize(R.dimen.connect_keyboard_height);
                heightStep = maxHeight / 10;
            }
            animHandler.removeMessages(MSG_SHOW);
            animHandler.removeMessages(MSG_HIDE);
            animHandler.sendEmptyMessageDelayed(MSG_HIDE, DELAY_MS);
        }
    }

    public interface KeyboardDisplayListener {
        void onShown();

        void onHidden();
    }
}
