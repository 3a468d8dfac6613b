package com.renvivex.swstclient.util;

import android.graphics.Paint;
import android.widget.TextView;

/**
 * Text measuring and compound-drawable helpers.
 */
public class TextHelper {

    private TextHelper() {
    }

    /**
     * Width of the text drawn with a default Paint (12 px text), read by callers as dp.
     */
    public static float measureTextWidth(String text) {
        return new Paint().measureText(text);
    }

    /**
     * Sets the four compound drawables from resource ids at their own size; 0 leaves a side empty.
     */
    public static void setCompoundDrawableResources(TextView textView, int left, int top, int right, int bottom) {
        textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }
}
