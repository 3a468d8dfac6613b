/*
 * Draws a vertical index of section letters from an audio list and reports the letter under the
 * finger as it moves. setContent builds the letter list. onDraw lays the letters out at fixed dp
 * steps and records the last baseline. dispatchTouchEvent uses that baseline to map a touch height
 * to a letter index. The listener fires once per change of letter, and lifting or cancelling the
 * touch clears the selection.
 */
package com.renvivex.swstclient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.model.AudioItem;
import com.renvivex.swstclient.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class SideBar extends View {
    private static final int TOP_OFFSET_DP = 107;
    private static final int LETTER_HEIGHT_DP = 14;

    /**
     * -1 means no letter is selected. selectIndex notifies only when the new index differs from
     * this value.
     */
    private int currentIndex = -1;
    private Paint paint = new Paint();
    private List<String> letters = new ArrayList<>();
    private OnLetterTouchListener listener;
    /**
     * Set during onDraw. Before the first draw it is 0, so every touch falls outside the valid
     * range.
     */
    private float lastY;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setContent(List<AudioItem> audioItems) {
        letters.clear();
        // Only adjacent duplicates collapse: sections A, A, B, B, A become A, B, A, so repeated
        // letters remain unless the input is grouped by section. Null or empty input leaves no
        // letters.
        if (audioItems != null && audioItems.size() != 0) {
            String firstLetter = audioItems.get(0).getSection();
            letters.add(firstLetter);
            for (int i = 1; i < audioItems.size(); i++) {
                String str = audioItems.get(i).getSection();
                if (!firstLetter.equals(str)) {
                    letters.add(str);
                    firstLetter = str;
                }
            }
            invalidate();
        } else {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        for (int i = 0; i < letters.size(); i++) {
            // 设置字体颜色、样式和大小
            paint.setColor(getResources().getColor(R.color.text_devices));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_11));
            // 水平出现在中间
            float textX = width / 2 - paint.measureText(letters.get(i)) / 2;
            // Baselines start 107dp down and are 14dp apart. Four letters give lastY 149dp.
            float textY = DialogUtils.dipToPx(LETTER_HEIGHT_DP) * i + DialogUtils.dipToPx(TOP_OFFSET_DP);
            if (i == letters.size() - 1) {
                lastY = textY;
            }
            canvas.drawText(letters.get(i), textX, textY, paint);
            // reset clears the paint after each letter, which is why color, typeface and size are
            // set again at the start of every pass.
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldLetterIndex = currentIndex;
        final OnLetterTouchListener l = listener;
        // A touch counts only between the first letter's offset and one letter height below the
        // last baseline.
        boolean valid = y > DialogUtils.dipToPx(TOP_OFFSET_DP) && y < lastY + DialogUtils.dipToPx(LETTER_HEIGHT_DP);
        // Maps the offset to an index, one letter height per letter. For example, a touch 28dp
        // below the top gives 2, so index 2.
        final int touchIndex = valid ? (int) ((y - DialogUtils.dipToPx(TOP_OFFSET_DP)) / DialogUtils.dipToPx(LETTER_HEIGHT_DP)) : -1;
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the index on release or cancel lets the same letter fire again on the
                // next touch.
                currentIndex = -1;
                invalidate();
                break;
            default:
                selectIndex(touchIndex, oldLetterIndex, l);
                break;
        }
        // Returning true consumes every touch without calling super, so the view's own
        // onTouchEvent and click listeners are never used.
        return true;
    }

    private void selectIndex(int touchIndex, int oldLetterIndex, OnLetterTouchListener l) {
        // Moving within the same letter fires nothing. A new letter in range notifies the listener
        // and becomes the current one.
        if (oldLetterIndex != touchIndex && touchIndex >= 0 && touchIndex < letters.size()) {
            if (l != null) {
                l.onLetterTouched(letters.get(touchIndex));
            }
            currentIndex = touchIndex;
            invalidate();
        }
    }

    public void setOnTouchingLetterChangedListener(OnLetterTouchListener listener) {
        this.listener = listener;
    }

    public interface OnLetterTouchListener {
        void onLetterTouched(String letter);
    }
}
