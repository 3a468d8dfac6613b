/*
 * Draws an upload percentage as a black ring with a white arc starting at the top, plus centered
 * text such as "42%". setProgress stores the value and asks for a redraw. onDraw recomputes the
 * ring geometry from the current size on each pass, so the ring scales with the view.
 */
package com.renvivex.swstclient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renvivex.screensharepro.client.R;

/**
 * 上传圆环式百分比进度条显示控件
 */
public class RoundUploadProgressView extends View {
    /**
     * In canvas angles, -90 degrees is 12 o'clock, so the arc grows clockwise from the top.
     */
    private static final int START_ANGLE = -90;
    private static final int COLOR_WHITE = Color.WHITE;
    private static final int COLOR_BLACK = Color.BLACK;

    private Paint textPaint;
    private Paint ringPaint;
    private int progress;
    private RectF arcRect = new RectF();

    public RoundUploadProgressView(Context context) {
        this(context, null);
    }

    public RoundUploadProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundUploadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        // Round caps give the ends of the progress arc rounded tips instead of square ones.
        ringPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeWidth(3);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.progress_text_size));
        textPaint.setColor(COLOR_WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Expects a percentage from 0 to 100, and the value is not clamped. postInvalidate allows this
     * to be called from a non-UI thread.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is a twentieth of the width. A 200px view gets a 10px stroke and an oval from 5
        // to 195, which keeps the stroke inside the bounds.
        int strokeWidth = getWidth() / 20;
        arcRect.set(strokeWidth / 2, strokeWidth / 2, getWidth() - strokeWidth / 2, getHeight() - strokeWidth / 2);
        ringPaint.setStrokeWidth(strokeWidth);

        ringPaint.setColor(COLOR_BLACK);
        canvas.drawArc(arcRect, 0, 360, false, ringPaint);

        ringPaint.setColor(COLOR_WHITE);
        // 3.6 degrees per percent: 50 gives 180 degrees and 100 gives a full circle.
        float sweepAngle = (float) 360 / 100 * progress;
        canvas.drawArc(arcRect, START_ANGLE, sweepAngle, false, ringPaint);

        drawProgressText(canvas);
    }

    private void drawProgressText(Canvas canvas) {
        String text = progress + "%";
        Paint.FontMetricsInt metricsInt = textPaint.getFontMetricsInt();
        // 计算文本渲染的基线-竖直居中
        int baseline = (int) ((arcRect.bottom + arcRect.top - metricsInt.bottom - metricsInt.top) / 2f);
        canvas.drawText(text, arcRect.centerX(), baseline, textPaint);
    }

}
