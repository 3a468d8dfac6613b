/*
 * Runs the quiz flow against a Receiver stub that runs in the same JVM. Each test starts the stub
 * and connects MainActivity through AppRun. It then has the stub send a 13/101 start command and
 * builds the QuizActivity that MainActivity asked to start, using the intent it recorded. Answers
 * are tapped through pick and the shared action button, then read back from the messages the stub
 * received; private fields of ResultSubmitMessage are read by reflection. The quiz controller
 * field is shared with tearDown, which destroys a quiz screen a test left running before it
 * disconnects.
 */
package com.renvivex.swstclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.renvivex.easiair.protocol.Message;
import com.renvivex.easiair.protocol.quiz.ResultSubmitMessage;
import com.renvivex.screensharepro.client.R;
import com.renvivex.stubs.receiver.Receiver;
import com.renvivex.swstclient.AppRun;
import com.renvivex.swstclient.session.SessionManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The quiz the receiver starts (13/101): MainActivity opens QuizActivity for the mode, answers go
 * as 13/5, 13/103 opens a race round, 13/107 names the winners or the picked students (the phone
 * knows itself by its IP, 127.0.0.1 here) and 13/102 closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /**
     * A fresh stub for every test, since JUnit makes a new instance of the class per test method.
     */
    private final Receiver receiver = new Receiver();
    /**
     * openQuiz reads the intents this activity has asked to start.
     */
    private ActivityController<MainActivity> main;
    /**
     * Stays null in a test that never opens a quiz, so tearDown has nothing to close.
     */
    private ActivityController<QuizActivity> quiz;

    @Before
    public void setUp() throws Exception {
        // The stub must be listening before AppRun.connect reaches it.
        receiver.start();
        main = AppRun.connect(receiver);
    }

    @After
    public void tearDown() {
        // A test may already have destroyed the screen (the random-pick test destroys one and
        // opens another), and it must not be destroyed twice.
        if (quiz != null && !quiz.get().isDestroyed()) {
            quiz.pause().stop().destroy();
        }
        // Runs after the quiz screen is gone, so the disconnect happens with MainActivity in
        // front.
        AppRun.disconnect(main.get(), receiver);
    }

    @Test
    public void singleChoiceAnswerGoesAs13_5AndTheExitClosesTheScreen() {
        // Mode 0 with one question; the second number is the question count, as the two-question
        // multi-choice test shows.
        receiver.command("13/101 0 1");
        quiz = openQuiz();

        // The second option (position 1) is sent as the letter B.
        pick(1);
        quiz.get().findViewById(R.id.action_button).performClick();
        ResultSubmitMessage answer = (ResultSubmitMessage) receiver.await(13, 5, 5000, AppRun::idle);
        // The answer's id is the session serial, not a question number.
        assertEquals(SessionManager.getInstance().getSerial(), answer.getId());
        assertEquals(0, answer.getMode());
        // Question numbers in answers count from 1.
        assertEquals(1, (int) ReflectionHelpers.getField(answer, "index"));
        assertEquals("B", ReflectionHelpers.getField(answer, "answer"));

        // An exit for another mode leaves it open.
        receiver.command("13/102 3");
        // receiver.waitFor returns false when the time runs out, so this proves the mode-3 exit
        // was ignored for a full second.
        assertFalse(receiver.waitFor(() -> quiz.get().isFinishing(), 1000, AppRun::idle));
        receiver.command("13/102 0");
        AppRun.waitFor(() -> quiz.get().isFinishing(), 5000);
        // Closing sends no further answer; only the one from the click is on record.
        assertEquals(1, receiver.received(13, 5).size());
    }

    @Test
    public void multiChoiceAnswersEachQuestionInTurnAndAnEmptyCommitSendsNothing() {
        receiver.command("13/101 1 2");
        quiz = openQuiz();
        View commit = quiz.get().findViewById(R.id.action_button);

        commit.performClick();
        View toast = quiz.get().findViewById(R.id.toast_view);
        // showsText only matches visible views, so this also proves the toast is on screen.
        AppRun.waitFor(() -> showsText(toast, quiz.get().getString(R.string.answer_empty_hint)), 5000);

        // Options C then A are picked out of order, yet the answer below is "AC", sorted by
        // option.
        pick(2);
        pick(0);
        commit.performClick();
        // The second question comes up by itself.
        pick(1);
        commit.performClick();
        // Waits for both answers before reading the list, since they arrive asynchronously.
        assertTrue(receiver.waitFor(() -> receiver.received(13, 5).size() == 2, 5000, AppRun::idle));
        List<Message> answers = receiver.received(13, 5);
        assertEquals(2, answers.size());
        ResultSubmitMessage first = (ResultSubmitMessage) answers.get(0);
        ResultSubmitMessage second = (ResultSubmitMessage) answers.get(1);
        assertEquals(1, first.getMode());
        assertEquals(1, (int) ReflectionHelpers.getField(first, "index"));
        assertEquals("AC", ReflectionHelpers.getField(first, "answer"));
        assertEquals(1, second.getMode());
        assertEquals(2, (int) ReflectionHelpers.getField(second, "index"));
        assertEquals("B", ReflectionHelpers.getField(second, "answer"));
        // After the last commit the display keeps the final answer, B.
        assertTrue(showsText(quiz.get().findViewById(R.id.answer_display_view), "B"));
    }

    @Test
    public void scoreAnswerCarriesTheScoreMode() {
        // Mode 5 is the score quiz, with one question.
        receiver.command("13/101 5 1");
        quiz = openQuiz();

        pick(1);
        quiz.get().findViewById(R.id.action_button).performClick();
        ResultSubmitMessage answer = (ResultSubmitMessage) receiver.await(13, 5, 5000, AppRun::idle);
        assertEquals(5, answer.getMode());
        assertEquals(1, (int) ReflectionHelpers.getField(answer, "index"));
        // A score answer is the text of the picked item in the score_items array, not a letter.
        assertEquals(quiz.get().getResources().getStringArray(R.array.score_items)[1], ReflectionHelpers.getField(answer, "answer"));
    }

    @Test
    public void aScoreQuizTakesItsQuestionsInTheOrderTheyArePicked() {
        receiver.command("13/101 5 2");
        quiz = openQuiz();
        View questions = quiz.get().findViewById(R.id.content_question_list);
        View commit = quiz.get().findViewById(R.id.action_button);

        // The question list's item views have ids equal to their positions, so this opens the
        // second question (index 2) first.
        questions.findViewById(1).performClick();
        pick(1);
        commit.performClick();
        // The first answer must be sent before switching questions.
        assertNotNull(receiver.await(13, 5, 5000, AppRun::idle));
        questions.findViewById(0).performClick();
        // The button is shown again for the second question after the first was sent.
        assertEquals(View.VISIBLE, commit.getVisibility());
        pick(2);
        commit.performClick();
        assertTrue(receiver.waitFor(() -> receiver.received(13, 5).size() == 2, 5000, AppRun::idle));
        // The second answer sent belongs to the question picked second, view 0, which has index 1.
        assertEquals(1, (int) ReflectionHelpers.getField(receiver.received(13, 5).get(1), "index"));
    }

    @Test
    public void raceTakesOnePressPerRoundAndTheResultNamingThePhoneShowsItWon() {
        // Mode 3 is the race, which has no questions.
        receiver.command("13/101 3 0");
        quiz = openQuiz();
        View press = quiz.get().findViewById(R.id.action_button);

        press.performClick();
        // The second press in the same round is ignored; the count of two after the next round
        // confirms that only one answer went out here.
        press.performClick();
        assertTrue(receiver.waitFor(() -> receiver.received(13, 5).size() == 1, 5000, AppRun::idle));
        // The new round shows its hint again.
        TextView hint = (TextView) quiz.get().findViewById(R.id.content_text_view);
        String running = quiz.get().getString(R.string.preempt_running_hint);
        // The 13/103 command for mode 3 starts a new round and resets the hint.
        receiver.command("13/103 3");
        AppRun.waitFor(() -> running.contentEquals(hint.getText()), 5000);
        press.performClick();
        assertTrue(receiver.waitFor(() -> receiver.received(13, 5).size() == 2, 5000, AppRun::idle));
        // One more idle lets any extra answer arrive before the count is checked.
        AppRun.idle();
        List<Message> answers = receiver.received(13, 5);
        assertEquals(2, answers.size());
        ResultSubmitMessage answer = (ResultSubmitMessage) answers.get(1);
        assertEquals(3, answer.getMode());
        assertEquals(1, (int) ReflectionHelpers.getField(answer, "index"));
        // Race answers carry index 1 and an empty answer text.
        assertEquals("", ReflectionHelpers.getField(answer, "answer"));

        View won = quiz.get().findViewById(R.id.quiz_race_success);
        // The first address:name pair in the list is this phone's own address, so the phone counts
        // as a winner.
        receiver.command("13/107 3 127.0.0.1:Me 10.0.0.7:Other");
        AppRun.waitFor(() -> won.getVisibility() == View.VISIBLE, 5000);
        // The press button is hidden once the phone has won.
        assertEquals(View.GONE, press.getVisibility());
    }

    @Test
    public void randomPickResultsComparedByThePhonesAddress() {
        // Mode 4 is the random pick.
        receiver.command("13/101 4 0");
        quiz = openQuiz();
        View result = quiz.get().findViewById(R.id.quiz_result_view);

        // Results for another mode are dropped.
        receiver.command("13/107 3 127.0.0.1:Me");
        assertFalse(receiver.waitFor(() -> result.getVisibility() == View.VISIBLE, 1000, AppRun::idle));
        // A list without the phone's address shows the not-selected text.
        receiver.command("13/107 4 10.0.0.7:Other");
        AppRun.waitFor(() -> result.getVisibility() == View.VISIBLE, 5000);
        assertTrue(showsText(result, quiz.get().getString(R.string.not_been_selected)));

        // A later list that includes the phone replaces the text with the selected one.
        receiver.command("13/107 4 10.0.0.7:Other 127.0.0.1:Me");
        String picked = quiz.get().getString(R.string.been_selected);
        AppRun.waitFor(() -> showsText(result, picked), 5000);

        // A new start ends the quiz on screen first, then opens its own.
        receiver.command("13/101 0 1");
        // The old screen finishes by itself; it is then destroyed here so tearDown skips it and
        // openQuiz can read the next intent.
        AppRun.waitFor(() -> quiz.get().isFinishing(), 5000);
        quiz.pause().stop().destroy();
        quiz = openQuiz();
        View title = quiz.get().findViewById(R.id.quiz_container_top_bar_text);
        // The new screen's title is the single-choice name, matching mode 0 of the new start.
        assertTrue(showsText(title, quiz.get().getString(R.string.single_choice_question)));
    }

    /** The quiz screen MainActivity started, built as the host would. */
    private ActivityController<QuizActivity> openQuiz() {
        // MainActivity starts the quiz asynchronously, so this polls with peek, which leaves the
        // intent queued, before taking it.
        AppRun.waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null, 5000);
        // getNextStartedActivity removes the intent, so a later openQuiz sees only the next start.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), next.getComponent().getClassName());
        // setup drives the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(QuizActivity.class, next).setup();
    }

    /** Taps an answer option as a user would. */
    private void pick(int option) {
        GridView options = (GridView) quiz.get().findViewById(R.id.answer_group);
        // The grid fills its children through its adapter after layout, so this waits until the
        // wanted option exists.
        AppRun.waitFor(() -> options.getChildCount() > option, 5000);
        // The position and the id are both the option number.
        options.performItemClick(options.getChildAt(option), option, option);
    }

    /**
     * A recursive depth-first search: a hidden view fails at once, so text inside a hidden parent
     * never counts. contentEquals compares CharSequence content, so styled text still matches.
     */
    private static boolean showsText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
