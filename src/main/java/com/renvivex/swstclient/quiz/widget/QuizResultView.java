/*
 * Result panel with a hint line and a name list, inflated from a layout. setServerInfo fills the
 * hint with the server name, and fills the list with the server address as the title and its
 * capabilities as the names.
 */
package com.renvivex.swstclient.quiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.model.ServerInfo;

/**
 * 抢答结果
 */
public class QuizResultView extends LinearLayout {
    private TextView hintView;
    private QuizResultNameListView nameList;

    public QuizResultView(Context context) {
        this(context, null);
    }

    public QuizResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuizResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.quiz_result_layout, this);
        hintView = (TextView) findViewById(R.id.quiz_result_user_hint_text);
        nameList = (QuizResultNameListView) findViewById(R.id.quiz_result_user_name_list_view);
    }

    public void reset() {
    }

    public void setServerInfo(ServerInfo server) {
        hintView.setText(server.name);
        // capabilities goes straight to the list's adapter, so it must be non-null.
        nameList.setTitleAndNames(server.address, server.capabilities);
    }
}
