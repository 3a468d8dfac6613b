/*
 * Wraps a SelectionQuizView as a single-question QuizItem with fixed title and icon resources.
 * finish releases the view's animations, while reset and setResult pass straight to the view.
 */
package com.renvivex.swstclient.quiz.item;

import android.content.Context;
import android.view.View;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.quiz.item.view.SelectionQuizView;

public class SelectionQuiz implements QuizItem{

    private SelectionQuizView view;

    public SelectionQuiz(Context context) {
        view = new SelectionQuizView(context);
    }

    @Override
    public int getTitleRes() {
        return R.string.selection_question;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_random_select;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public int getQuestionCount() {
        // One question, so the container hides its count.
        return 1;
    }

    @Override
    public void finish() {
        view.stop();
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
