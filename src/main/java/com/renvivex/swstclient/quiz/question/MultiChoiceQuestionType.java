/*
 * Describes the multiple-choice question. It shares the selected_items array with the
 * single-choice type, reports a minimum of 1 and a maximum of 2 answers with default index 1, and
 * joins the chosen item texts into the answer.
 */
package com.renvivex.swstclient.quiz.question;

import com.renvivex.screensharepro.client.R;

import java.util.List;

/**
 * 多选题
 */

public class MultiChoiceQuestionType extends QuestionType {

    public MultiChoiceQuestionType(int questionType) {
        super(questionType);
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_multi_selection;
    }

    @Override
    public int getTitleRes() {
        return R.string.multi_choice_question;
    }

    @Override
    public int getItemsRes() {
        return R.array.selected_items;
    }

    @Override
    public int getMinAnswers() {
        return 1;
    }

    @Override
    public int getMaxAnswers() {
        return 2;
    }

    @Override
    public int getDefaultIndex() {
        return 1;
    }

    @Override
    public String getTypeKey() {
        return "multi_choice";
    }

    @Override
    public String formatAnswer(String[] items, List<Integer> selectedIndexList) {
        StringBuilder result = new StringBuilder();
        // Texts are appended in list order with no separator. For example, items {"A","B","C"} and
        // indices [2,0] give "CA", and an empty list gives an empty string.
        for (int index : selectedIndexList) {
            result.append(items[index]);
        }
        return result.toString();
    }
}
