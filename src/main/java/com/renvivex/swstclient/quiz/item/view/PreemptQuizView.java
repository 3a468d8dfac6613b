/*
 * Runs a race to answer. Bubble and wave animations play while the race is open, and the action
 * button posts one submit event on the EventBus; further clicks are ignored until reset. setResult
 * takes the winning students, stops the bubbles and hides the button and hint. It then shows a
 * success text when this device's IP is among the student ids, or otherwise a result view with
 * every student's name.
 */
package com.renvivex.swstclient.quiz.item.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.easiair.protocol.quiz.Student;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.event.QuizHandler;
import com.renvivex.swstclient.model.ServerInfo;
import com.renvivex.swstclient.quiz.item.QuizView;
import com.renvivex.swstclient.quiz.widget.BubbleView;
import com.renvivex.swstclient.quiz.widget.QuizResultView;
import com.renvivex.swstclient.quiz.widget.WaveView;
import com.renvivex.swstclient.util.AddressUtils;
import com.renvivex.swstclient.util.EventReporter;
import com.renvivex.swstclient.util.SystemInfoUtils;

import java.util.ArrayList;

public class PreemptQuizView extends FrameLayout implements View.OnClickListener, QuizView {

    private BubbleView bubbleView;
    private WaveView waveView;
    private TextView contentText;
    private Button actionButton;
    private QuizResultView resultView;
    private TextView successText;

    /**
     * Set by the first click and cleared only by reset, so each race sends at most one submit.
     */
    private boolean committed;

    public PreemptQuizView(Context context) {
        this(context, null);
    }

    public PreemptQuizView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreemptQuizView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Starts the animations each time the view is attached, so adding it to the quiz container
     * again starts them anew.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 显示气泡
        bubbleView.start();
        waveView.startWave();
    }

    @Override
    public void reset() {
        resetState();
    }

    private void resetState() {
        // Stopping before starting restarts the bubble animation that setResult stopped.
        bubbleView.stop();
        bubbleView.start();
        committed = false;
        contentText.setText(R.string.preempt_running_hint);
        contentText.setVisibility(VISIBLE);
        actionButton.setVisibility(VISIBLE);
        successText.setVisibility(GONE);
        resultView.setVisibility(GONE);
        waveView.startWave();
    }

    private void initViews(Context context) {
        inflate(context, R.layout.race_question_layout, this);
        setBackgroundResource(R.color.question_list_item_selected);

        bubbleView = (BubbleView) findViewById(R.id.bubble_view);
        waveView = (WaveView) findViewById(R.id.wave_view);
        contentText = (TextView) findViewById(R.id.content_text_view);
        actionButton = (Button) findViewById(R.id.action_button);
        actionButton.setOnClickListener(this);
        resultView = (QuizResultView) findViewById(R.id.quiz_result_view);
        successText = (TextView) findViewById(R.id.quiz_race_success);
    }

    @Override
    public void onClick(View v) {
        if (!committed) {
            // Posts 3, question 1 and an empty answer, in the same argument order ChoiceQuizView
            // uses for its quiz code, index and answer.
            EventBus.getInstance().post(new Event(QuizHandler.ACTION_SUBMIT_ANSWER), 3, 1, "");
            committed = true;
            EventReporter.trackClick("client_quiz_preempt");
        }
    }

    /**
     * Releases both animations and clears the result view; PreemptQuiz.finish calls it.
     */
    public void stop() {
        resultView.reset();
        bubbleView.release();
        waveView.release();
    }

    @Override
    public void setResult(Object result) {
        bubbleView.stop();
        actionButton.setVisibility(GONE);
        contentText.setVisibility(GONE);

        // The result must be a Student array, or this cast throws ClassCastException.
        Student[] students = (Student[]) result;
        // ServerInfo only carries data to the result view here: name and address hold the two
        // result strings, and capabilities holds the student names.
        ServerInfo info = new ServerInfo();
        info.capabilities = new ArrayList<String>();

        // Own IP in dotted form; student ids must use the same form to match.
        String address = AddressUtils.intToIp(SystemInfoUtils.getIpAddress2());

        // Every student's name is added, and connected turns true when any id equals this device's
        // dotted address exactly.
        for (Student student : students) {
            if (student.getId().equals(address)) {
                info.connected = true;
            }
            info.capabilities.add(student.getName());
        }

        // On a win only the success text is shown; the result view with the names appears only
        // when this device lost.
        if (info.connected) {
            successText.setVisibility(VISIBLE);
        } else {
            info.name = getResources().getString(R.string.preempt_failed);
            info.address = getResources().getString(R.string.preempt_result);
            resultView.setServerInfo(info);
            resultView.setVisibility(VISIBLE);
        }
    }
}
