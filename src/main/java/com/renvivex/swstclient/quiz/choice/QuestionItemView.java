/*
 * One row of the question list: inflates a layout with a title and an answer line, shows the
 * question number in the title, and shows either the given answer or a not-answered warning.
 * Selection is marked by swapping the background. The state lives in the selected field and
 * changes only through setItemSelected, which does nothing when the state is unchanged.
 */
package com.renvivex.swstclient.quiz.choice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;

/**
 * 选择题题目列表的ItemView
 */

public class QuestionItemView extends LinearLayout implements SelectableItem {
    private TextView titleView;
    private TextView answerView;

    private boolean selected;

    public QuestionItemView(Context context) {
        this(context, null);
    }

    public QuestionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        // Vertical orientation makes the inflated title and answer stack one above the other.
        setOrientation(VERTICAL);

        inflate(getContext(), R.layout.question_list_item_layout, this);
        titleView = (TextView) findViewById(R.id.item_title);
        answerView = (TextView) findViewById(R.id.item_answer);

        // The left padding value is used for both the left and right sides.
        setPadding(getResources().getDimensionPixelSize(R.dimen.quiz_choice_question_list_item_padding_left),
                getResources().getDimensionPixelSize(R.dimen.quiz_choice_question_list_item_padding_top),
                getResources().getDimensionPixelSize(R.dimen.quiz_choice_question_list_item_padding_left),
                getResources().getDimensionPixelSize(R.dimen.quiz_choice_question_list_item_padding_bottom));
    }

    public void setQuestionNumber(int number) {
        // Numbers from 10 up use a different format string from single digits; e.g. 9 uses
        // question_index_one and 10 uses question_index_ten. Both receive the number as text.
        if (number > 9) { // 大于9，两位
            titleView.setText(getResources().getString(R.string.question_index_ten, String.valueOf
                    (number)));
        } else {
            titleView.setText(getResources().getString(R.string.question_index_one, String.valueOf
                    (number)));
        }
    }

    public void setAnswerText(String text) {
        // null means no answer is saved, and the row shows the not_answer text in the warning
        // colour. Any other value, including an empty string, is shown as is in the secondary
        // colour.
        if (text == null) {
            answerView.setTextColor(getResources().getColor(R.color.warning_color));
            answerView.setText(R.string.not_answer);
        } else {
            answerView.setTextColor(getResources().getColor(R.color.secondary_text_color));
            answerView.setText(text);
        }
    }

    @Override
    public void setItemSelected(boolean selected) {
        // Unchanged states are skipped, so the background is not reassigned.
        if (selected != this.selected) {
            if (selected) {
                setBackgroundResource(R.color.question_list_item_selected);
            } else {
                setBackgroundResource(R.color.transparent);
            }

            this.selected = selected;
        }
    }

    @Override
    public boolean isItemSelected() {
        return this.selected;
    }
}
