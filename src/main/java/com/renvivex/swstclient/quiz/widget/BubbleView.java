/*
 * Full-view canvas that hands its drawing to a BubbleAnimator, which is created and started
 * together with the view. start, stop and release forward to the animator's restart, clearBubbles
 * and stop calls.
 */
package com.renvivex.swstclient.quiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.renvivex.swstclient.controller.bubble.BaseBubbleAnimator;
import com.renvivex.swstclient.controller.bubble.BubbleAnimator;

public class BubbleView extends View {
    private BaseBubbleAnimator bubbleRenderer;

    public BubbleView(Context context) {
        this(context, null);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initRenderer();
    }

    private void initRenderer() {
        bubbleRenderer = new BubbleAnimator(this);
        bubbleRenderer.start(getContext());
    }

    public void start() {
        bubbleRenderer.restart();
    }

    public void stop() {
        bubbleRenderer.clearBubbles();
    }

    public void release() {
        bubbleRenderer.stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The animator is marked paused while it draws onto this canvas and is resumed afterwards.
        bubbleRenderer.setPaused(true);
        bubbleRenderer.draw(canvas);
        bubbleRenderer.setPaused(false);
    }
}
