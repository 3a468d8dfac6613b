/*
 * Describes the subjective evaluation question. It overrides every layout size and hint of
 * QuestionType with score-specific resources, reports no options, and formats the answer as the
 * text of the first selected score item.
 */
package com.renvivex.swstclient.quiz.question;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.application.MyApplication;

import java.util.List;

/**
 * 主观评价题
 */

public class ScoreQuestionType extends QuestionType {

    public ScoreQuestionType(int questionType) {
        super(questionType);
    }

    @Override
    public int getSpacing() {
        return MyApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.quize_score_spacing);
    }

    @Override
    public int getPadding() {
        return MyApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.quize_score_padding);
    }

    @Override
    public int getMargin() {
        return MyApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.quize_score_margin);
    }

    @Override
    public float getTextSize() {
        return MyApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.quize_score_item_text_size);
    }

    @Override
    public boolean hasOptions() {
        return false;
    }

    @Override
    public int getSelectedHint() {
        return R.string.score_selected;
    }

    @Override
    public int getQuestionHint() {
        return R.string.evaluation_hint;
    }

    @Override
    public int getEmptyHint() {
        return R.string.score_empty_hint;
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_score_selection;
    }

    @Override
    public int getTitleRes() {
        return R.string.subjective_evaluation;
    }

    @Override
    public int getItemsRes() {
        return R.array.score_items;
    }

    @Override
    public int getMinAnswers() {
        return 0;
    }

    /**
     * Reports the same limits, 0 to 2, as the single-choice type.
     */
    @Override
    public int getMaxAnswers() {
        return 2;
    }

    @Override
    public int getDefaultIndex() {
        return 5;
    }

    /**
     * Unlike the judge, single-choice and multiple-choice types, this returns no key, so callers
     * of getTypeKey() receive null for this type.
     */
    @Override
    public String getTypeKey() {
        return null;
    }

    /**
     * Reads only the first index, like the single-choice type. For example, items {"1","2","3"}
     * and [2] give "3". An empty list makes List.get throw.
     */
    @Override
    public String formatAnswer(String[] items, List<Integer> selectedIndexList) {
        return items[selectedIndexList.get(0)];
    }
}
