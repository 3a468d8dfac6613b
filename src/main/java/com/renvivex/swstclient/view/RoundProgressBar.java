/*
 * Draws a ring-shaped progress indicator: a full background circle in one color, with the progress
 * arc from ArcProgressBase drawn over it in another. Colors, ring width, max and draw style come
 * from XML attributes or their defaults. Progress is set through the base class's setProgress,
 * which triggers a redraw.
 */
package com.renvivex.swstclient.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.ResourceIds;
import com.renvivex.swstclient.util.DialogUtils;

/**
 * 显示圆环进度的自定义控件
 */
public class RoundProgressBar extends ArcProgressBase {
    private static final int DEFAULT_ROUND_WIDTH = 7;
    private static final int DEFAULT_MAX = 100;

    private Rect drawRect = new Rect();
    private RectF arcRect = new RectF();
    private Paint paint = new Paint();

    private int circleColor;
    private int circleProgressColor;
    private float roundWidth;
    private int style;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attribute indexes follow the RoundProgressBar styleable: 0 max, 1 ring color, 2 progress
        // color, 3 ring width, 4 style. Missing values fall back to the black_alpha_50 ring, a
        // white arc, a 7dp width, max 100 and the stroke style.
        TypedArray attributes = context.obtainStyledAttributes(attrs, ResourceIds.styleable.RoundProgressBar);
        circleColor = attributes.getColor(1, getResources().getColor(R.color.black_alpha_50));
        circleProgressColor = attributes.getColor(2, getResources().getColor(R.color.white));
        roundWidth = attributes.getDimension(3, DialogUtils.dipToPx(DEFAULT_ROUND_WIDTH));
        // Assigned directly, so the setMax rule that turns negatives into 1 does not apply to the
        // XML value.
        max = attributes.getInteger(0, DEFAULT_MAX);
        style = attributes.getInt(4, STYLE_STROKE);
        attributes.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        getDrawingRect(drawRect);
        // 画底全圆环
        int stroke = (int) (roundWidth / 2);
        arcRect.set(drawRect.left + stroke, drawRect.top + stroke, drawRect.right - stroke, drawRect.bottom - stroke);
        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);
        canvas.drawArc(arcRect, 0, 360, false, paint);
        // 画进度圆环
        paint.setStrokeWidth(roundWidth);
        paint.setColor(circleProgressColor);
        drawArcByStyle(paint, style, canvas, arcRect);
    }

    public int getCircleColor() {
        return circleColor;
    }

    /**
     * These setters only store the value and do not request a redraw, so the change shows at the
     * next draw.
     */
    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public int getCircleProgressColor() {
        return circleProgressColor;
    }

    public void setCircleProgressColor(int circleProgressColor) {
        this.circleProgressColor = circleProgressColor;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

}
