/*
 * What QuizContainerView needs to show a quiz and end it.
 */
package com.renvivex.swstclient.quiz.item;

import android.view.View;

public interface QuizItem extends QuizView{
    int getTitleRes();
    int getIconRes();
    View getView();
    int getQuestionCount();
    void finish();
}
