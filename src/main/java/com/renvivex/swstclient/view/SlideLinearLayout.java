/*
 * A LinearLayout that refuses to hide until it has slid fully above its own top edge. Any other
 * visibility request is turned into VISIBLE.
 */
package com.renvivex.swstclient.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SlideLinearLayout extends LinearLayout {

    public SlideLinearLayout(Context context) {
        super(context);
    }

    public SlideLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SlideLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Stays visible until the layout has slid fully above its top edge
    @Override
    public void setVisibility(int visibility) {
        // The check is an exact float comparison. With height 300, y = -300 lets the request
        // through, but y = -299.5 forces VISIBLE, so hiding must be asked for after the slide has
        // ended.
        if (getY() != -getHeight()) {
            super.setVisibility(VISIBLE);
        } else {
            super.setVisibility(visibility);
        }
    }
}
