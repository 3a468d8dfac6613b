/*
 * Title text with a horizontal line on each side, drawn at mid-height and stopping lineGap short
 * of the centred text.
 */
package com.renvivex.swstclient.quiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.util.DialogUtils;

public class QuizResultNameListTitleView extends TextView {
    private Paint linePaint;
    private int lineGap;

    public QuizResultNameListTitleView(Context context) {
        this(context, null);
    }

    public QuizResultNameListTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuizResultNameListTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }

    private void initPaint() {
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.transparent));
        linePaint.setStrokeWidth(DialogUtils.dipToPx(2));
        linePaint.setStyle(Paint.Style.STROKE);
        // Alpha is set after the colour, so it replaces the colour's own alpha.
        linePaint.setAlpha(26);

        lineGap = DialogUtils.dipToPx(24);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn before layout, while the width is still zero.
        if (getWidth() != 0) {
            int centerY = getHeight() / 2;

            // 画两边
            int textWidth = (int) ((getWidth() - getPaint().measureText(getText().toString()))
                    / 2.0F);

            canvas.drawLine(0, centerY, textWidth - lineGap, centerY, linePaint);
            canvas.drawLine(getWidth() - textWidth + lineGap, centerY, getWidth(), centerY,
                    linePaint);
        }
    }
}
