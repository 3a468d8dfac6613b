/*
 * Draws a filled rounded panel with an upward-pointing arrow fixed near its left edge. Because the
 * arrow does not depend on the view's width, its path is built once in the constructor. The panel
 * rectangle starts below the arrow and is rebuilt only when layout reports a new size.
 */
package com.renvivex.swstclient.view.granted;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.util.DialogUtils;

public class GrantedLinearLayout extends LinearLayout {

    private static final int RADIUS = DialogUtils.dipToPx(3);
    private static final int arrowTop = DialogUtils.dipToPx(10);
    private static final int arrowWidth = DialogUtils.dipToPx(10);
    private static final int arrowCenter = DialogUtils.dipToPx(18);
    private static final int arrowBase = DialogUtils.dipToPx(3);

    private Paint paint;
    private Path arrowPath;

    private RectF rect;
    private int lastWidth, lastHeight;

    private Context context;

    public GrantedLinearLayout(Context context) {
        this(context, null);
    }

    public GrantedLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GrantedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Without this a LinearLayout with no background never calls onDraw, and nothing would be
        // painted.
        setWillNotDraw(false);
        initPaint();
        buildArrowPath();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(R.color.granted_bg_color));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
    }

    /**
     * With dipToPx returning its input: the path goes from (10,10) to (18,3), curves through
     * (21,0) to (24,3), then goes to (18+6+18-10 = 32, 10) and closes. Both legs span arrowCenter
     * - arrowWidth = 8 px, and the tip's midpoint is at arrowCenter + RADIUS = 21.
     */
    private void buildArrowPath() {
        arrowPath = new Path();
        arrowPath.moveTo(arrowWidth, arrowTop);
        arrowPath.lineTo(arrowCenter, arrowBase);
        arrowPath.quadTo(arrowCenter + RADIUS, 0, arrowCenter + RADIUS * 2, arrowBase);
        arrowPath.lineTo(arrowCenter + RADIUS * 2 + arrowCenter - arrowWidth, arrowTop);
        arrowPath.close();
    }

    private void updateRect(int width, int height) {
        if (rect == null || lastWidth != width || lastHeight != height) {
            // The top is at arrowTop so the arrow occupies the band above the panel and joins its
            // top edge.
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
        drawBackground(canvas);
        drawArrow(canvas);
    }
}
