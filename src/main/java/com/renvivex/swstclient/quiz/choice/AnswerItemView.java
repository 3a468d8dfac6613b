/*
 * A text cell for one answer choice that keeps its own selected flag. Each setItemSelected call
 * switches the text colour and background between a normal and a selected look. The cell starts
 * centred, in the normal look.
 */
package com.renvivex.swstclient.quiz.choice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;

/**
 * 选择题的选项ItemVIew
 */

public class AnswerItemView extends TextView implements SelectableItem {
    private boolean selected;

    public AnswerItemView(Context context) {
        this(context, null);
    }

    public AnswerItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        setTextColor(getResources().getColor(R.color.normal_text_color));
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.answer_item_normal);
    }

    @Override
    public void setItemSelected(boolean selected) {
        // Style is reapplied on every call, even when the state does not change.
        if (selected) {
            setTextColor(getResources().getColor(R.color.answer_item_selected));
            setBackgroundResource(R.drawable.answer_item_selected);
        } else {
            setBackgroundResource(R.drawable.answer_item_normal);
            setTextColor(getResources().getColor(R.color.normal_text_color));
        }

        this.selected = selected;
    }

    @Override
    public boolean isItemSelected() {
        return selected;
    }
}
