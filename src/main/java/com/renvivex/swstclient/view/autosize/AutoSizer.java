/*
 * Lowers a TextView's text size one pixel at a time while the text wraps or is wider than the
 * view. Each adjust call shrinks by at most one step. Repeated layout passes therefore shrink the
 * text until it fits or reaches the 1 px floor.
 */
package com.renvivex.swstclient.view.autosize;

import android.util.TypedValue;
import android.widget.TextView;

import com.renvivex.swstclient.util.DialogUtils;
import com.renvivex.swstclient.util.TextHelper;

public class AutoSizer {

    private TextView textView;

    public AutoSizer(TextView textView) {
        this.textView = textView;
    }

    // Shrinks the text by one pixel per layout pass while it wraps or overflows, down to 1 px.
    public void adjust() {
        if (textView != null && needsShrink()) {
            shrinkText();
        }
    }

    private boolean needsShrink() {
        return isMultiLine() || isTooWide();
    }

    private boolean isMultiLine() {
        return textView.getLineCount() > 1;
    }

    private boolean isTooWide() {
        int textViewWidth = textView.getMeasuredWidth();
        // A width of 0 means the view has not been measured yet, so it counts as fitting rather
        // than shrinking against an unknown width.
        if (textViewWidth == 0) {
            return false;
        }
        float textWidth = TextHelper.measureTextWidth(textView.getText().toString());
        return DialogUtils.dipToPx((int) textWidth) > textViewWidth;
    }

    private void shrinkText() {
        float textSize = textView.getTextSize();
        // This is the floor check: at 2 px the size drops to 1 px, while at 1.5 px the result 0.5
        // is below 1 and the size stays.
        if (textSize - 1 < 1) {
            return;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 1);
    }
}
