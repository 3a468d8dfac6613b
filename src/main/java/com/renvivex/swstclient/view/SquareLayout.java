/*
 * A FrameLayout whose height is its width times a ratio, 1 by default and so square, and which can
 * swallow touches that reach it.
 */
package com.renvivex.swstclient.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SquareLayout extends FrameLayout {
    private float widthHeightRatio = 1.0f;
    private boolean touchable;

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // Only this view's own size is replaced, and super has already measured the children with
        // the original specs. A width of 300px with ratio 0.5 gives a height of 150px, whatever
        // height the spec asked for.
        setMeasuredDimension(size, (int) (size * widthHeightRatio));
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setWidthHeightRatio(float widthHeightRatio) {
        this.widthHeightRatio = widthHeightRatio;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // touchable starts false, so by default touches that reach this layout are consumed with
        // no press or click handling. Children still receive them first.
        if (touchable) {
            return super.onTouchEvent(event);
        } else {
            return true;
        }
    }
}
