/*
 * Adapts a QuestionType configuration to QuizItem. It builds a ChoiceQuizView from the config and
 * takes the title and icon from the config. reset and setResult go straight to that view.
 */
package com.renvivex.swstclient.quiz.item;

import android.content.Context;
import android.view.View;

import com.renvivex.swstclient.quiz.question.QuestionType;
import com.renvivex.swstclient.quiz.item.view.ChoiceQuizView;

public class ChoiceQuiz implements QuizItem {

    private ChoiceQuizView view;
    private QuestionType config;

    public ChoiceQuiz(Context context, QuestionType config) {
        this.config = config;
        view = new ChoiceQuizView(context, config.getQuestionType(), config);
    }

    @Override
    public int getTitleRes() {
        return config.getTitleRes();
    }

    @Override
    public int getIconRes() {
        return config.getIconRes();
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public int getQuestionCount() {
        // Reports the config's question type as the question count; the same value goes to the
        // view's constructor, which uses it to size the question list.
        return config.getQuestionType();
    }

    /**
     * Does nothing; the choice view has no animations to release.
     */
    @Override
    public void finish() {

    }

    @Override
    public void reset() {
        view.reset();
    }

    @Override
    public void setResult(Object result) {
        view.setResult(result);
    }
}
