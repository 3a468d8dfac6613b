/*
 * Holds a max and a progress value and draws a progress arc for subclasses, which call
 * drawArcByStyle from their own onDraw. Arcs start at the top (270 degrees) and sweep clockwise by
 * progress/max of a full turn, either as a stroked arc or as a filled wedge.
 */
package com.renvivex.swstclient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 显示进度的自定义view
 */
public class ArcProgressBase extends View {

    public static final int STYLE_STROKE = 0;
    public static final int STYLE_FILL = 1;

    protected int max;
    protected int progress;

    public ArcProgressBase(Context context) {
        super(context);
    }

    public ArcProgressBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArcProgressBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置最大值
     * 该方法实现了线程安全
     */
    public synchronized void setMax(int max) {
        // Negative values become 1. Zero is kept, and drawArcByStyle then draws nothing because it
        // needs max > 0.
        this.max = max < 0 ? 1 : max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        if (progress < 0) {
            return;
        }
        // Values above max are clamped to max, so the arc never sweeps more than 360 degrees.
        // Negative values return early and keep the old progress.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            invalidate();
        }
    }

    protected void drawArcByStyle(Paint paint, int style, Canvas canvas, RectF rectF) {
        switch (style) {
            case STYLE_STROKE:
                paint.setStyle(Paint.Style.STROKE);
                if (max > 0) {
                    // Integer maths: progress 25 of max 100 gives 25 * 360 / 100 = 90 degrees, and
                    // any remainder is dropped.
                    int sweepAngle = progress * 360 / max;
                    canvas.drawArc(rectF, 270, sweepAngle, false, paint);
                }
                break;

            case STYLE_FILL:
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // With useCenter true below, the arc ends join the center to make a pie slice.
                // Zero progress draws nothing.
                if (progress != 0 && max > 0) {
                    int sweepAngle = progress * 360 / max;
                    canvas.drawArc(rectF, 270, sweepAngle, true, paint);
                }
                break;

            default:
                break;
        }
    }

}
