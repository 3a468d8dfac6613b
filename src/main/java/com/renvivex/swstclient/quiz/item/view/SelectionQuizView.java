/*
 * Shows the outcome of a random selection. Bubble and wave animations play while waiting.
 * setResult takes the selected students, stops the bubbles, hides the hint and always shows the
 * result view. The result view says whether this device's IP is among the selected ids and lists
 * every selected name. Unlike the race view there is no button, and reset does nothing.
 */
package com.renvivex.swstclient.quiz.item.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvivex.easiair.protocol.quiz.Student;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.model.ServerInfo;
import com.renvivex.swstclient.quiz.item.QuizView;
import com.renvivex.swstclient.quiz.widget.BubbleView;
import com.renvivex.swstclient.quiz.widget.QuizResultView;
import com.renvivex.swstclient.quiz.widget.WaveView;
import com.renvivex.swstclient.util.AddressUtils;
import com.renvivex.swstclient.util.SystemInfoUtils;

import java.util.ArrayList;

/**
 * 随机抽选的View
 */
public class SelectionQuizView extends FrameLayout implements QuizView {

    private BubbleView bubbleView;
    private WaveView waveView;
    private TextView contentText;

    private QuizResultView resultView;

    public SelectionQuizView(Context context) {
        this(context, null);
    }

    public SelectionQuizView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectionQuizView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.random_select_layout, this);
        setBackgroundResource(R.color.question_list_item_selected);
        bubbleView = (BubbleView) findViewById(R.id.bubble_view);
        waveView = (WaveView) findViewById(R.id.wave_view);
        contentText = (TextView) findViewById(R.id.content_text_view);
        resultView = (QuizResultView) findViewById(R.id.quiz_result_view);
    }

    /**
     * Starts both animations every time the view is attached to a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 显示气泡
        bubbleView.start();
        waveView.startWave();
    }

    /**
     * Releases both animations and clears the result view; SelectionQuiz.finish calls it.
     */
    public void stop() {
        bubbleView.release();
        waveView.release();
        resultView.reset();
    }

    @Override
    public void reset() {

    }

    @Override
    public void setResult(Object students1) {
        bubbleView.stop();

        contentText.setVisibility(GONE);

        // Needs a Student array; the cast throws on any other result.
        Student[] students = (Student[]) students1;
        ServerInfo info = new ServerInfo();
        info.capabilities = new ArrayList<String>();

        // Own IP in dotted form; student ids must use the same form to match.
        String address = AddressUtils.intToIp(SystemInfoUtils.getIpAddress2());

        for (Student student : students) {
            if (student.getId().equals(address)) {
                // 自己被选中
                info.connected = true;
            }
            // Names are added for every selected student, this device's own entry included.
            info.capabilities.add(student.getName());
        }

        // The headline says whether this device was picked; the subtitle is the same
        // selection_result string in both cases.
        if (info.connected) {
            info.name = getResources().getString(R.string.been_selected);
        } else {
            info.name = getResources().getString(R.string.not_been_selected);
        }
        info.address = getResources().getString(R.string.selection_result);
        resultView.setServerInfo(info);
        resultView.setVisibility(VISIBLE);
    }
}
