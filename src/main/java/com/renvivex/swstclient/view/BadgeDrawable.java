/*
 * Wraps another drawable and can draw a filled dot over it. Drawing, alpha, color filter, opacity,
 * intrinsic size and bounds all pass through to the wrapped drawable, so the wrapper takes its
 * place anywhere a drawable is expected. When the badge flag is set, the dot is drawn after the
 * wrapped content. Its centre starts at the top-right corner of the bounds and moves by one radius
 * on each axis, as the gravity bits select.
 */
package com.renvivex.swstclient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.util.DialogUtils;

public class BadgeDrawable extends Drawable {

    /**
     * Computed once when the class loads, as 7 dp turned into pixels; it is the radius each new
     * instance starts with.
     */
    private static final float DOT_RADIUS = DialogUtils.dipToPxFloat(7);

    private boolean showBadge;

    private int gravity = Gravity.CENTER;
    private Paint paint;
    // 红点半径
    private float radius;
    private Drawable wrappedDrawable;

    public BadgeDrawable(Context context, Drawable drawable) {
        this.wrappedDrawable = drawable;
        paint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setColor(context.getResources().getColor(R.color.red_point_color));
        radius = DOT_RADIUS;
    }

    public void setDotColor(int color) {
        paint.setColor(color);
    }

    public void setShowBadge(boolean show) {
        this.showBadge = show;
        // invalidateSelf makes the owner redraw so the dot appears or disappears at once.
        // setRadius and setGravity do not invalidate, so their changes show only on the next draw.
        invalidateSelf();
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    // 设置红点显示的位置，相对于当前图标
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public void draw(Canvas canvas) {
        wrappedDrawable.draw(canvas);

        if (showBadge) {
            // The anchor is the top-right corner. With bounds (0,0,48,48), radius 20 and gravity
            // TOP|LEFT, cx = 48-20 = 28 and cy = 0-20 = -20. The default CENTER matches none of
            // the four masks, so the dot stays centred on the corner. The compound assignments
            // narrow to int, so a fractional radius is truncated in the offset.
            int cx = getBounds().right;
            int cy = getBounds().top;
            if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
                cx -= radius;
            } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                cx += radius;
            }

            if ((gravity & Gravity.TOP) == Gravity.TOP) {
                cy -= radius;
            } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                cy += radius;
            }

            canvas.drawCircle(cx, cy, radius, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        wrappedDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        wrappedDrawable.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return wrappedDrawable.getOpacity();
    }

    @Override
    public int getIntrinsicHeight() {
        return wrappedDrawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return wrappedDrawable.getIntrinsicWidth();
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        wrappedDrawable.setBounds(bounds);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        wrappedDrawable.setBounds(left, top, right, bottom);
    }

    public static BadgeDrawable wrap(Context context, Drawable drawable) {
        // An existing BadgeDrawable is returned unchanged, so a drawable is never wrapped twice,
        // and the context is ignored in that case.
        return drawable instanceof BadgeDrawable ? (BadgeDrawable) drawable :
                new BadgeDrawable(context, drawable);
    }
}
