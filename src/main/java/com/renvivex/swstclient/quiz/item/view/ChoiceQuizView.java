/*
 * Runs a choice quiz of one or more questions. The answer group holds the options, and the
 * question list at the side keeps each question's saved answer. One action button switches between
 * commit and reselect by keeping the Runnable to run in its tag. A commit checks and saves the
 * answer, posts it on the EventBus, and then either moves to the next question or shows the chosen
 * options. Picking a question in the list shows its saved answer, or the empty answer group if
 * there is none, while counters record commits, reselects and picks.
 */
package com.renvivex.swstclient.quiz.item.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.controller.SequenceTracker;
import com.renvivex.swstclient.controller.selection.SelectionController.OnSelectionChangedListener;
import com.renvivex.swstclient.event.QuizHandler;
import com.renvivex.swstclient.quiz.question.QuestionType;
import com.renvivex.swstclient.quiz.choice.AnswerGroupView;
import com.renvivex.swstclient.quiz.choice.QuestionListView;
import com.renvivex.swstclient.quiz.choice.SelectableItem;
import com.renvivex.swstclient.quiz.item.QuizView;
import com.renvivex.swstclient.util.DialogUtils;
import com.renvivex.swstclient.util.EventReporter;
import com.renvivex.swstclient.util.IndexJoiner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoiceQuizView extends LinearLayout implements OnSelectionChangedListener, QuizView {

    /**
     * Option labels from the config's items array; the question list, the answer group, answer
     * formatting and the result text all index into it.
     */
    private String[] options;

    private QuestionListView questionList;
    private TextView contentText;
    private TextView actionButton;
    private TextView answerDisplay;
    private AnswerGroupView answerGroup;

    /**
     * Quiz code sent with each commit, taken from the config's default index.
     */
    private int quizId;

    /**
     * Follows the order of committed question indices; only while it reports no failure does a
     * commit move on to the next question.
     */
    private SequenceTracker answerTracker = new SequenceTracker();

    private int summitCount;
    private int reChooseCount;
    private int skipCount;

    private String quizMode;

    private QuestionType config;

    private Runnable commitAction = new Runnable() {

        @Override
        public void run() {
            // checkAnswer returns true when nothing is chosen and has then already posted the
            // empty hint toast, so the commit ends without saving, counting or reporting.
            List<Integer> answers = answerGroup.getResult();
            if (!checkAnswer(answers)) {
                // 记录用户提交
                summitCount++;
                // The question index is sent 1-based, so the first question is reported as 1.
                reportCommit(quizId, questionList.getCurrentIndex() + 1, config.formatAnswer(options, answers), quizMode);

                // Record before the check so that a commit out of order (a question answered again)
                // stops the auto-advance at once.
                answerTracker.checkSequence(questionList.getCurrentIndex());
                // moveToNext is only tried while commits came in order. If it returns false at the
                // end of the list, the result is shown as well.
                if (!answerTracker.isFailed() && questionList.moveToNext()) {
                    // 到下一题
                    contentText.setText(config.getQuestionHint());
                    // Resets the button to its commit look and action for the new question.
                    setupCommitButton();
                    answerDisplay.setVisibility(GONE);
                    answerGroup.setVisibility(VISIBLE);
                } else {
                    // 显示结果
                    showResult(answers);
                }
            }
        }
    };

    /**
     * Posts ACTION_SUBMIT_ANSWER with the quiz code, the 1-based question index and the formatted
     * answer, in that order, then logs the commit for analytics.
     */
    private void reportCommit(int quizCode, int questionIndex, String answer, String quizMode) {
        // 上报
        EventBus.getInstance().post(new Event(QuizHandler.ACTION_SUBMIT_ANSWER), quizCode, questionIndex, answer);
        // 埋点
        trackEvent("client_quiz_commit", quizMode, questionIndex);
    }

    private void trackEvent(String eventKey, String quizMode, int questionIndex) {
        // Each tracked event carries the quiz mode key and the 1-based question index.
        Map<String, Object> params = new HashMap<>();
        params.put("quiz_mode", quizMode);
        params.put("question_index", questionIndex);
        EventReporter.trackEvent(eventKey, params);
    }

    /**
     * Reopens the current question for editing: the answer group comes back with that question's
     * saved answer already selected, and the button returns to commit.
     */
    private Runnable reselectAction = new Runnable() {
        @Override
        public void run() {
            reChooseCount++;

            contentText.setText(config.getQuestionHint());
            setupCommitButton();
            answerDisplay.setVisibility(GONE);
            answerGroup.setVisibility(VISIBLE);
            answerGroup.setResult(questionList.getCurrentAnswer());
            trackEvent("client_quiz_reselect", quizMode, questionList.getCurrentIndex() + 1);
        }
    };

    public ChoiceQuizView(Context context) {
        this(context, null);
    }

    public ChoiceQuizView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChoiceQuizView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLayout();
        setupViews();
    }

    /**
     * config must be set before applyQuestionCount, which reads its margin. options must be loaded
     * before applyConfig, whose loadAnswers builds the option views from them.
     */
    public ChoiceQuizView(Context context, int type, QuestionType config) {
        this(context, null);
        this.config = config;
        this.quizId = config.getDefaultIndex();
        this.quizMode = config.getTypeKey();
        // The type argument serves as the number of questions; ChoiceQuiz passes the config's
        // question type here.
        applyQuestionCount(type);
        this.options = getResources().getStringArray(config.getItemsRes());
        this.questionList.setAnswers(options);
        contentText.setText(config.getQuestionHint());

        applyConfig(config);
    }

    private void applyConfig(QuestionType config) {
        answerGroup.setPadding(config.getPadding(), 0, config.getPadding(), 0);
        answerGroup.setVerticalSpacing(config.getSpacing());
        answerGroup.setHorizontalSpacing(config.getSpacing());
        // The config's minimum answer count goes in as the group's mode. Its maximum goes to
        // loadAnswers along with the labels and the text size.
        answerGroup.setMode(config.getMinAnswers());
        answerGroup.loadAnswers(config.getMaxAnswers(), options, config.getTextSize());
    }

    private static final int MARGIN_DP = 28;

    private void applyQuestionCount(int count) {
        // The cast requires the answer group's parent in the inflated layout to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) answerGroup.getLayoutParams();
        params.topMargin = config.getMargin();
        params.bottomMargin = config.getMargin();
        // With a single question the side list is hidden and the answer group gets 28 dp side
        // margins instead; with more, the list takes the side and the margins are zero.
        if (count == 1) {
            questionList.setVisibility(GONE);
            params.leftMargin = DialogUtils.dipToPx(MARGIN_DP);
            params.rightMargin = DialogUtils.dipToPx(MARGIN_DP);
            answerGroup.setLayoutParams(params);
        } else {
            questionList.setVisibility(VISIBLE);
            params.leftMargin = 0;
            params.rightMargin = 0;
            answerGroup.setLayoutParams(params);
        }
        questionList.setQuestionCount(count);
    }

    private void setupViews() {
        answerDisplay = (TextView) findViewById(R.id.answer_display_view);
        questionList = (QuestionListView) findViewById(R.id.content_question_list);
        contentText = (TextView) findViewById(R.id.content_text_view);

        questionList.setOnSelectChangedListener(this);
        answerGroup = (AnswerGroupView) findViewById(R.id.answer_group);

        actionButton = (TextView) findViewById(R.id.action_button);
        // Each click runs whichever Runnable the tag holds, commitAction or reselectAction, so
        // switching the button's role only means swapping the tag.
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable action = (Runnable) v.getTag();
                action.run();
            }
        });
        // Sets the tag before any click can arrive, since onClick casts and runs it without a null
        // check.
        setupCommitButton();
    }

    private void setupLayout() {
        // Lays the children of the inflated layout out side by side.
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.color.question_list_item_selected);
        inflate(getContext(), R.layout.choice_content_layout, this);
    }

    private void setupCommitButton() {
        actionButton.setVisibility(VISIBLE);
        actionButton.setTag(commitAction);
        actionButton.setText(R.string.feedback_commit);
        actionButton.setTextColor(getResources().getColor(R.color.white));
        actionButton.setBackgroundResource(R.drawable.quiz_fill_button_drawable);
    }

    private void setupRetryButton() {
        // With no options in the config the button disappears in the result state; otherwise it
        // keeps its visibility from the commit state and becomes a reselect button.
        if (!config.hasOptions()) {
            actionButton.setVisibility(GONE);
        }
        actionButton.setTag(reselectAction);
        actionButton.setText(R.string.retry_select);
        actionButton.setTextColor(getResources().getColor(R.color.stroke_button_text_color));
        actionButton.setBackgroundResource(R.drawable.quiz_stroke_button_drawable);
    }

    @Override
    public void onSelectionChanged(int index, SelectableItem item, boolean selected) {
        // Only reacts when a question becomes selected, not when one is deselected.
        if (selected) {
            skipCount++;
            // Clears the answer group first, so a choice left on the previous question does not
            // carry over to this one.
            answerGroup.clearSelection();
            // An empty saved answer means the question has not been committed yet, so the commit
            // state is shown; otherwise its saved options appear as the result.
            List<Integer> answers = questionList.parseAnswer(index);
            if (answers.isEmpty()) {
                showCommitState();
            } else {
                showResult(answers);
            }
            trackEvent("client_quiz_question_select", quizMode, index + 1);
        }
    }

    /**
     * Returns true to reject: for null or empty answers it posts the config's empty hint as a
     * toast event and saves nothing. Otherwise it saves the answer for the current question and
     * returns false.
     */
    public boolean checkAnswer(List<Integer> answers) {
        if (answers == null || answers.isEmpty()) {
            EventBus.getInstance().post(new Event(QuizHandler.ACTION_TOAST), getContext().getString(config.getEmptyHint()));
            return true;
        }
        // 主动去保存当前选择情况
        questionList.saveAnswer(answers);
        return false;
    }

    private void showResult(List<Integer> answers) {
        setupRetryButton();
        contentText.setText(config.getSelectedHint());
        // Shows the chosen option labels, which IndexJoiner joins from the answer indices and the
        // options array.
        answerDisplay.setText(IndexJoiner.join(answers, options));
        answerDisplay.setVisibility(VISIBLE);
        answerGroup.setVisibility(GONE);
    }

    private void showCommitState() {
        setupCommitButton();
        contentText.setText(config.getQuestionHint());
        answerDisplay.setVisibility(GONE);
        answerGroup.setVisibility(VISIBLE);
    }

    /**
     * Server results are ignored by this view.
     */
    @Override
    public void setResult(Object result) {
    }

    /**
     * Commits that passed checkAnswer; empty commits are not counted.
     */
    public int getSummitCount() {
        return summitCount;
    }

    /**
     * Times the reselect button was pressed.
     */
    public int getReChooseCount() {
        return reChooseCount;
    }

    /**
     * Times a question was picked in the side list.
     */
    public int getSkipCount() {
        return skipCount;
    }

    @Override
    public void reset() {

    }
}
