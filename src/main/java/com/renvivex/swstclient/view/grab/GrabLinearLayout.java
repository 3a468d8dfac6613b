/*
 * Draws a filled rounded panel with an upward-pointing arrow on its top edge, and the arrow's tip
 * sits a settable distance from the right edge. The arrow path is rebuilt on every draw from the
 * current width. The panel rectangle is rebuilt only when layout reports a new size.
 */
package com.renvivex.swstclient.view.grab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.util.DialogUtils;

public class GrabLinearLayout extends LinearLayout {

    private static final int RADIUS = DialogUtils.dipToPx(3);
    private static final int arrowTop = DialogUtils.dipToPx(10);
    private static final int arrowWidth = DialogUtils.dipToPx(8);
    private static final int defaultMarginRight = DialogUtils.dipToPx(24);
    /**
     * arrowTop is both the arrow's base line and the top of the panel rectangle, so the arrow
     * fills the band above the panel.
     */
    private static final int arrowBase = DialogUtils.dipToPx(3);

    private Paint paint;
    private Path arrowPath;

    private RectF rect;
    private int lastWidth, lastHeight;

    private Context context;
    private int triangleXMarginRight = defaultMarginRight;
    /**
     * Kept equal to triangleXMarginRight - arrowWidth; setTriangleXMarginRight updates both
     * together.
     */
    private int triangleXOffset = triangleXMarginRight - arrowWidth;

    public GrabLinearLayout(Context context) {
        this(context, null);
    }

    public GrabLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GrabLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // LinearLayout skips onDraw when it has no background, so this is needed for the panel and
        // arrow to be painted at all.
        setWillNotDraw(false);
        initPaint();
        arrowPath = new Path();
    }

    public void setTriangleXMarginRight(int margin) {
        triangleXMarginRight = margin;
        triangleXOffset = triangleXMarginRight - arrowWidth;
        updateArrowPath();
        invalidate();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(R.color.grab_bg_color));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
    }

    /**
     * With dipToPx returning its input and width 200: left = 200-16+3 = 187, center = 179, right =
     * 179-187+179-6 = 165. The path runs from (187,10) to (179,3), curves through (176,0) to
     * (173,3), then goes to (165,10). Both legs span 8 px, and the tip's midpoint 176 equals width
     * - triangleXMarginRight.
     */
    private void updateArrowPath() {
        // Before layout the width is 0 and no path is built, so a margin set before showing takes
        // effect at the first onDraw.
        if (getWidth() == 0) {
            return;
        }
        arrowPath.reset();
        int width = getWidth();
        int left = width - triangleXOffset + RADIUS;
        int center = width - triangleXMarginRight + RADIUS;
        int right = center - left + center - RADIUS * 2;

        arrowPath.moveTo(left, arrowTop);
        arrowPath.lineTo(center, arrowBase);
        arrowPath.quadTo(center - RADIUS, 0, center - RADIUS * 2, arrowBase);
        arrowPath.lineTo(right, arrowTop);
        arrowPath.close();
    }

    private void updateRect(int width, int height) {
        // A new RectF is allocated only on the first layout or a size change.
        if (rect == null || lastWidth != width || lastHeight != height) {
            rect = new RectF(0, arrowTop, width, height);
            lastWidth = width;
            lastHeight = height;
        }
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawRoundRect(rect, RADIUS, RADIUS, paint);
    }

    private void drawArrow(Canvas canvas) {
        canvas.drawPath(arrowPath, paint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateRect(r - l, b - t);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateArrowPath();
        drawBackground(canvas);
        drawArrow(canvas);
    }
}
