/*
 * Text view that forces a 96 sp text size every time text is set, replacing any size from XML or
 * from earlier calls.
 */
package com.renvivex.swstclient.quiz.choice;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class ChoiceResultDisplayView extends TextView {
    public ChoiceResultDisplayView(Context context) {
        super(context);
    }

    public ChoiceResultDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChoiceResultDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Runs after the super call, so the size set here wins over anything applied while setting
        // the text.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 96);
    }
}
