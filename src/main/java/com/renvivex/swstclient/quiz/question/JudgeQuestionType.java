/*
 * Describes the true-or-false question: its icon, title and item array resources, zero to one
 * answers, default index 2, the key "true_or_false", and an answer formatted as "1" or "0".
 */
package com.renvivex.swstclient.quiz.question;

import com.renvivex.screensharepro.client.R;

import java.util.List;

/**
 * 是非题
 */

public class JudgeQuestionType extends QuestionType {

    public JudgeQuestionType(int questionType) {
        super(questionType);
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_judge;
    }

    @Override
    public int getTitleRes() {
        return R.string.true_or_false_question;
    }

    @Override
    public int getItemsRes() {
        return R.array.judge_items;
    }

    @Override
    public int getMinAnswers() {
        return 0;
    }

    @Override
    public int getMaxAnswers() {
        return 1;
    }

    @Override
    public int getDefaultIndex() {
        return 2;
    }

    @Override
    public String getTypeKey() {
        return "true_or_false";
    }

    /**
     * Only the first selected index is read, so the list must not be empty. For example, [1] gives
     * "0" and [0] gives "1".
     */
    @Override
    public String formatAnswer(String[] items, List<Integer> selectedIndexList) {
        //第一个选项解析为1，其它解析为0
        int selectedIndex = 0 == selectedIndexList.get(0) ? 1 : 0;
        return selectedIndex + "";
    }
}
