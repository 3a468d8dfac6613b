/*
 * Shows a single quiz chosen by a mode number. launch packs the mode and a choice count into the
 * intent, and onCreate builds the matching QuizItem presenter and hands it to the
 * QuizContainerView. While it is open, the activity listens for four quiz topics. It ignores exit,
 * reset and result messages whose mode differs from its own. Topics are subscribed in onCreate and
 * removed in onDestroy, which also finishes the presenter.
 */
package com.renvivex.swstclient.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renvivex.easiair.protocol.Message;
import com.renvivex.easiair.protocol.quiz.ModeStateChangeMessage;
import com.renvivex.easiair.protocol.quiz.StuSelectResultMessage;
import com.renvivex.config.event.Event;
import com.renvivex.config.listener.EventListener;
import com.renvivex.log.util.Logger;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.event.QuizHandler;
import com.renvivex.swstclient.quiz.QuizContainerView;
import com.renvivex.swstclient.quiz.item.ChoiceQuiz;
import com.renvivex.swstclient.quiz.item.PreemptQuiz;
import com.renvivex.swstclient.quiz.item.QuizItem;
import com.renvivex.swstclient.quiz.item.SelectionQuiz;
import com.renvivex.swstclient.quiz.question.JudgeQuestionType;
import com.renvivex.swstclient.quiz.question.MultiChoiceQuestionType;
import com.renvivex.swstclient.quiz.question.ScoreQuestionType;
import com.renvivex.swstclient.quiz.question.SingleChoiceQuestionType;

public class QuizActivity extends EventActivity implements EventListener {

    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_COUNT = "count";

    private QuizContainerView quizContainer;
    private QuizItem quizPresenter;
    private int mode;

    /**
     * Non-activity contexts get FLAG_ACTIVITY_NEW_TASK because Android will not start an activity
     * from outside a task without it. choices is stored under the count extra and later read as
     * the question count.
     */
    public static void launch(Context context, int mode, int choices) {
        Intent intent = new Intent(context, QuizActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_COUNT, choices);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quiz);
        onPanelHidden();
        // The container must be looked up before updateQuizContainer runs, because that method
        // passes the presenter to it.
        quizContainer = (QuizContainerView) findViewById(R.id.quiz_container);
        updateQuizContainer(getIntent());
    }

    @Override
    protected boolean slideDown() {
        return true;
    }

    @Override
    protected void setupContainer() {
    }

    /**
     * Subscribes this activity to the four quiz topics that onEvent routes; onConfirm removes
     * exactly the same list.
     */
    private void onPanelHidden() {
        subscribeTopics(this, QuizHandler.ACTION_EXIT_QUIZ,
                QuizHandler.ACTION_START_RACE, QuizHandler.ACTION_RESPONSE_ANSWER, QuizHandler.ACTION_TOAST);
    }

    private void onConfirm() {
        unsubscribeTopics(QuizHandler.ACTION_EXIT_QUIZ, QuizHandler.ACTION_START_RACE,
                QuizHandler.ACTION_RESPONSE_ANSWER, QuizHandler.ACTION_TOAST);
    }

    @Override
    protected View getTopBarView() {
        return findViewById(com.renvivex.easiair.protocol.R.id.title);
    }

    @Override
    protected int getTopBarHeightRes() {
        return R.dimen.top_bar_quiz_height;
    }

    /**
     * Missing extras default to mode 1 and count 1, so a bare intent builds a multi-choice quiz
     * with count 1. An unknown mode such as 7 leaves quizPresenter null, so the method logs an
     * error and finishes the activity instead of showing anything.
     */
    private void updateQuizContainer(Intent intent) {
        mode = intent.getIntExtra(EXTRA_MODE, 1);
        int count = intent.getIntExtra(EXTRA_COUNT, 1);
        switch (mode) {
            case 0:
                quizPresenter = new ChoiceQuiz(this, new SingleChoiceQuestionType(count));
                break;
            case 1:
                quizPresenter = new ChoiceQuiz(this, new MultiChoiceQuestionType(count));
                break;
            case 2:
                quizPresenter = new ChoiceQuiz(this, new JudgeQuestionType(count));
                break;
            case 3:
                quizPresenter = new PreemptQuiz(this);
                break;
            case 4:
                quizPresenter = new SelectionQuiz(this);
                break;
            case 5:
                quizPresenter = new ChoiceQuiz(this, new ScoreQuestionType(count));
                break;
            default:
                Logger.error(className, "updateQuizContainer error mode");
                break;
        }

        if (quizPresenter == null) {
            finish();
        } else {
            quizContainer.showQuiz(quizPresenter);
        }
    }

    /**
     * Each topic carries its payload in args[0]: an Integer mode for exit, a Message for
     * start-race and answer responses, and a String for toasts. A payload of another type throws
     * ClassCastException.
     */
    @Override
    public void onEvent(Event event, Object... args) {
        if (matchesName(event, QuizHandler.ACTION_EXIT_QUIZ)) {
            onRotationChanged((Integer) args[0]);
        } else if (matchesName(event, QuizHandler.ACTION_START_RACE)) {
            handleModeStateChange((Message) args[0]);
        } else if (matchesName(event, QuizHandler.ACTION_RESPONSE_ANSWER)){
            handleStuSelectResult((Message) args[0]);
        } else if (matchesName(event, QuizHandler.ACTION_TOAST)){
            quizContainer.showToast((String) args[0]);
        }
    }

    /**
     * Passes the selected students to the presenter only when the message's mode equals the mode
     * this activity was launched with and the student list is present. In every other case it only
     * logs.
     */
    private void handleStuSelectResult(Message message) {
        StuSelectResultMessage messageData = (StuSelectResultMessage) message;
        if (messageData.getMode() == mode) {
            if (messageData.getStudents() == null) {
                Logger.error(className, "onStartRace: students is null");
            } else {
                quizPresenter.setResult(messageData.getStudents());
            }
        } else {
            Logger.error(className, "onStartRace: error mode");
        }
    }

    /**
     * A start-race message for the current mode resets the presenter; messages for other modes are
     * logged and otherwise ignored.
     */
    private void handleModeStateChange(Message message) {
        ModeStateChangeMessage messageData = (ModeStateChangeMessage) message;
        if (messageData.getMode() == mode) {
            quizPresenter.reset();
        } else {
            Logger.error(className, "onStartRace: error mode");
        }
    }

    /**
     * Closes the activity only when the exit request names the running mode, so an exit meant for
     * a different quiz leaves this one open.
     */
    private void onRotationChanged(int currentMode) {
        if (currentMode == mode) {
            finish();
        } else {
            Logger.error(className, "onExitQuiz: error mode");
        }
    }

    /**
     * Finishes the presenter and removes the topics added in onCreate, so later quiz events no
     * longer reach this instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // no presenter exists when the activity was finished for an unknown mode
        if (quizPresenter != null) {
            quizPresenter.finish();
        }
        onConfirm();
    }
}
