package com.renvivex.swstclient.view.autosize;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class AutoSizeTextView extends TextView implements ViewTreeObserver.OnGlobalLayoutListener {

    private AutoSizer sizer;

    public AutoSizeTextView(Context context) {
        this(context, null);
    }

    public AutoSizeTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoSizeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sizer = new AutoSizer(this);
        // Every global layout pass calls adjust(), and setTextSize requests another layout. So the
        // text shrinks one pixel per pass until it fits on one line within the measured width, or
        // until it reaches 1 px.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // This also runs for layouts elsewhere in the tree, not just this view.
        sizer.adjust();
    }
}
