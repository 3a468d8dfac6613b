/*
 * Describes the single-choice question. It shares the selected_items array with the
 * multiple-choice type, reports 0 to 2 answers and default index 0, and uses the key
 * "single_choice".
 */
package com.renvivex.swstclient.quiz.question;

import com.renvivex.screensharepro.client.R;

import java.util.List;

/**
 * 单选题
 */

public class SingleChoiceQuestionType extends QuestionType {

    public SingleChoiceQuestionType(int questionType) {
        super(questionType);
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_single_selection;
    }

    @Override
    public int getTitleRes() {
        return R.string.single_choice_question;
    }

    @Override
    public int getItemsRes() {
        return R.array.selected_items;
    }

    @Override
    public int getMinAnswers() {
        return 0;
    }

    @Override
    public int getMaxAnswers() {
        return 2;
    }

    @Override
    public int getDefaultIndex() {
        return 0;
    }

    @Override
    public String getTypeKey() {
        return "single_choice";
    }

    /**
     * Only the first selected index counts. For example, items {"A","B"} and [1] give "B", while
     * an empty list makes List.get throw.
     */
    @Override
    public String formatAnswer(String[] items, List<Integer> selectedIndexList) {
        return items[selectedIndexList.get(0)];
    }
}
