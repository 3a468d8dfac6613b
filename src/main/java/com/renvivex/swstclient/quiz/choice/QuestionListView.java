/*
 * Lists the questions of a choice quiz, one QuestionItemView per question, with the current row
 * highlighted through a RadioSelectController. currentIndex holds the current question: it starts
 * at -1, becomes 0 when row 0 is first built, and changes on row clicks or moveToNext. Each
 * question's answer is kept in answerMap as a string joined from answer indices and the answers
 * labels, and parseAnswer turns that string back into indices. setQuestionCount must run before
 * saveAnswer or moveToNext, and setAnswers before saving or parsing, since these read adapter and
 * answers.
 */
package com.renvivex.swstclient.quiz.choice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.renvivex.swstclient.controller.selection.RadioSelectController;
import com.renvivex.swstclient.controller.selection.SelectionController;
import com.renvivex.swstclient.util.IndexJoiner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 问题列表
 */

public class QuestionListView extends ListView implements View.OnClickListener {
    /**
     * -1 means no row has been built yet; getCurrentIndex reports it as 0.
     */
    private int currentIndex = -1;

    private BaseAdapter adapter;

    /**
     * Maps a question position to its saved answer text; positions with no answer have no entry.
     */
    private Map<Integer, String> answerMap = new HashMap<>();
    // 联动选择控制器
    private SelectionController selectionController;
    /**
     * Set once row 0 has been selected on its first build, so later rebuilds do not select it
     * again.
     */
    private boolean initialized;
    private String answers[];

    public QuestionListView(Context context) {
        this(context, null);
    }

    public QuestionListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        selectionController = new RadioSelectController();
    }

    public void setQuestionCount(int count) {
        selectionController.initSelection(count);
        adapter = new QuestionAdapter(count);
        setAdapter(adapter);
    }

    public void setOnSelectChangedListener(SelectionController.OnSelectionChangedListener listener) {
        selectionController.setOnSelectionChangedListener(listener);
    }

    public void setAnswers(String[] answers) {
        this.answers = answers;
    }

    /**
     * Non-empty indices are joined with the answer labels and stored for the current question;
     * null or empty indices remove the stored answer. The adapter is then refreshed so the row's
     * answer text updates.
     */
    public void saveAnswer(List<Integer> indices) {
        if (indices != null && indices.size() != 0) {
            int index = currentIndex < 0 ? 0 : currentIndex;
            answerMap.put(index, IndexJoiner.join(indices, answers));
        } else {
            if (answerMap.containsKey(currentIndex)) {
                answerMap.remove(currentIndex);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public List<Integer> getCurrentAnswer() {
        return parseAnswer(currentIndex);
    }

    /**
     * Rebuilds indices by walking the stored string one character at a time while j moves through
     * answers until a label's first character matches. For labels A, B, C, D and the string "AC",
     * A matches at 0; j then starts at 1 and moves on to C at 2, giving [0, 2]. Characters must
     * follow label order, since j never goes back. A question with no entry yields an empty list.
     */
    public List<Integer> parseAnswer(int index) {
        List<Integer> results = new ArrayList<>();

        if (answerMap.containsKey(index)) {
            String answer = answerMap.get(index);
            final int len = answer.length();

            int i, j;

            for (i = 0, j = 0; i < len; i++, j++) {
                while (answer.charAt(i) != answers[j].charAt(0)) {
                    j++;
                }
                results.add(j);
            }
        }

        return results;
    }

    /**
     * 跳转到下一题
     */
    public boolean moveToNext() {
        boolean moved = false;

        // At the last question nothing changes and the method returns false.
        if (currentIndex < adapter.getCount() - 1) {
            this.currentIndex++;

            // Scrolls only when the new row is above the first visible row or beyond the
            // second-to-last visible one, so a half-shown last row counts as off screen.
            if (getFirstVisiblePosition() > currentIndex
                    || getLastVisiblePosition() - 1 < currentIndex) { // 不包含最后一个显示一半的
                setSelection(currentIndex);
            }

            // 选中
            final View view = (View) adapter.getItem(currentIndex);
            if (view != null) {
                this.onClick(view);
                moved = true;
            }
        }

        return moved;
    }

    public int getCurrentIndex() {
        return currentIndex < 0 ? 0 : currentIndex;
    }

    @Override
    public void onClick(View v) {
        // The view id is its position; currentIndex takes the first index the controller reports
        // after the click.
        selectionController.select(v.getId(), (SelectableItem) v);
        currentIndex = selectionController.getSelectedIndices().get(0);
    }

    private class QuestionAdapter extends BaseAdapter {
        private int count;

        QuestionAdapter(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Finds the row by its id among the laid-out children, because child positions shift
            // as the list scrolls.
            final int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (getChildAt(i).getId() == position) {
                    return getChildAt(i);
                }
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionItemView view;
            if (convertView == null) {
                view = new QuestionItemView(getContext());
            } else {
                view = (QuestionItemView) convertView;
            }
            // The id equals the position, which onClick and getItem rely on.
            view.setId(position);
            view.setQuestionNumber(position + 1);
            view.setOnClickListener(QuestionListView.this);

            // Row 0 is selected the first time it is built, so a fresh list starts on question 1.
            if (!initialized && position == 0) {
                selectionController.select(0, view);
                currentIndex = 0;
                initialized = true;
            }

            // Every rebuilt row is re-synced, because a recycled view carries the previous row's
            // selection.
            if (currentIndex == position) {
                if (!view.isItemSelected()) {
                    selectionController.select(position, view);
                    view.setItemSelected(true);
                }
            } else {
                view.setItemSelected(false);
            }

            if (answerMap.containsKey(position)) {
                view.setAnswerText(answerMap.get(position));
            } else {
                view.setAnswerText(null);
            }

            return view;
        }
    }
}
