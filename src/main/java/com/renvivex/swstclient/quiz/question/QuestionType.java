/*
 * Serializable base for quiz question types. It stores the numeric type given at construction and
 * supplies default layout sizes and hint strings. Icon, title, items, answer limits, default
 * index, key and answer formatting are left to each subclass. ScoreQuestionType overrides the
 * layout and hint defaults, while the judge, single-choice and multiple-choice types keep them.
 */
package com.renvivex.swstclient.quiz.question;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.application.MyApplication;

import java.io.Serializable;
import java.util.List;

/**
 * 题型基类
 */

public abstract class QuestionType implements Serializable {

    private int questionType;

    public QuestionType(int questionType) {
        this.questionType = questionType;
    }

    public int getQuestionType() {
        return questionType;
    }

    //选项之间的间距
    public int getSpacing() {
        // Each call looks the dimension up again through the application context, converted to
        // whole pixels; nothing is cached.
        return MyApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.quize_spacing_size);
    }

    public int getPadding() {
        return MyApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.quize_single_choice_padding);
    }

    public int getMargin() {
        return MyApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.quize_single_choice_margin);
    }

    public float getTextSize() {
        // The pixel size is an int widened to float.
        return MyApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.select_item_text_size);
    }

    //是否有选项
    public boolean hasOptions() {
        // Default true; ScoreQuestionType returns false.
        return true;
    }

    //是否选择了选项显示的文字
    public int getSelectedHint() {
        return R.string.answer_selected;
    }

    //问题提示文字
    public int getQuestionHint() {
        return R.string.question_hint;
    }

    //选项为空时的提示文字
    public int getEmptyHint() {
        return R.string.answer_empty_hint;
    };

    //获得题型图标
    public abstract int getIconRes();

    //获得题型名称
    public abstract int getTitleRes();

    //获得题型选项字符串
    public abstract int getItemsRes();

    //可选最少选项数目
    public abstract int getMinAnswers();

    //可选最多选项数目
    public abstract int getMaxAnswers();

    //默认选择选项索引
    public abstract int getDefaultIndex();

    //获取题型的key
    public abstract String getTypeKey();

    //格式化数据
    public abstract String formatAnswer(String[] items,List<Integer> selectedIndexList);

}
