/*
 * Wraps a PreemptQuizView as a single-question QuizItem with fixed title and icon resources.
 * finish stops the view's animations and result display, while reset and setResult pass straight
 * to the view.
 */
package com.renvivex.swstclient.quiz.item;

import android.content.Context;
import android.view.View;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.quiz.item.view.PreemptQuizView;

public class PreemptQuiz implements QuizItem {

    private PreemptQuizView view;

    public PreemptQuiz(Context context) {
        view = new PreemptQuizView(context);
    }

    @Override
    public int getTitleRes() {
        return R.string.preempt_question;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_race_question;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public int getQuestionCount() {
        // Always one question, so QuizContainerView hides its question count.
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
