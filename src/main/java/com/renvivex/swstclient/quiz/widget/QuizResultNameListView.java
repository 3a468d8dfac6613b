/*
 * Result block made of a title and a scrolling list of names, inflated from a layout.
 * setTitleAndNames replaces both on each call, building a new adapter over the given list. Rows
 * are plain centred text views created in code.
 */
package com.renvivex.swstclient.quiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;

import java.util.List;

/**
 * 抢答结果中答题的列表
 */

public class QuizResultNameListView extends LinearLayout {
    private TextView titleView;
    private ListView nameListView;

    public QuizResultNameListView(Context context) {
        this(context, null);
    }

    public QuizResultNameListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuizResultNameListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.quiz_result_name_list_layout, this);
        titleView = (TextView) findViewById(R.id.quiz_result_user_list_title_view);
        nameListView = (ListView) findViewById(R.id.quiz_result_user_name_list);
    }

    public void setTitleAndNames(String title, List<String> names) {
        titleView.setText(title);
        // The adapter reads from the list passed in, so a null list fails as soon as the list view
        // asks for its count.
        nameListView.setAdapter(new NameAdapter(names));
    }

    private class NameAdapter extends BaseAdapter {
        private List<String> names;

        NameAdapter(List<String> names) {
            this.names = names;
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // Size, colour, gravity and font padding are applied only to new rows; recycled rows
            // already have them, so only the text is set below.
            if (convertView == null) {
                textView = new TextView(getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
                textView.setTextColor(getResources().getColor(R.color.normal_text_color));
                textView.setGravity(Gravity.CENTER);
                textView.setIncludeFontPadding(false);
            } else {
                textView = (TextView) convertView;
            }

            textView.setText(names.get(position));

            return textView;
        }
    }
}
