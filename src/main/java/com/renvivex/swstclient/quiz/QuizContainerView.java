/*
 * Hosts one quiz at a time on top of the screen. showQuiz fills the top bar with the quiz's icon
 * and title and shows a highlighted question count. It then puts the quiz's view into the content
 * container in place of the previous one. The container also overlays a ToastView for short
 * messages. finish goes to the quiz last shown, which stays referenced until the next showQuiz.
 */
package com.renvivex.swstclient.quiz;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.quiz.item.QuizItem;

/**
 * 题目展示容器
 */
public class QuizContainerView extends FrameLayout {
    private ImageView topBarIcon;
    private TextView topBarText;
    private LinearLayout contentContainer;
    /**
     * Quiz last passed to showQuiz; null until then, which finish checks for.
     */
    private QuizItem quiz;
    private ToastView toastView;
    private TextView questionCountView;

    public QuizContainerView(Context context) {
        this(context, null);
    }

    public QuizContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuizContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflates with this view as parent, so the layout's views become children of this
        // FrameLayout and the lookups below find them.
        inflate(getContext(), R.layout.quiz_container_layout, this);
        topBarIcon = (ImageView) findViewById(R.id.quiz_container_top_bar_ic);
        topBarText = (TextView) findViewById(R.id.quiz_container_top_bar_text);
        contentContainer = (LinearLayout) findViewById(R.id.content_container);
        toastView = (ToastView) findViewById(R.id.toast_view);
        questionCountView = (TextView) findViewById(R.id.quiz_container_question_count_view);
    }

    public void showQuiz(QuizItem quiz) {
        // The first child of the content container comes from the layout and is kept; index 1
        // holds the previous quiz's view, so each new quiz replaces it.
        if (contentContainer.getChildCount() > 1) {
            contentContainer.removeViewAt(1);
        }
        this.quiz = quiz;
        topBarIcon.setImageResource(quiz.getIconRes());
        topBarText.setText(quiz.getTitleRes());
        updateQuestionCount(quiz.getQuestionCount());
        FrameLayout.LayoutParams contentLayoutParams =  new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        quiz.getView().setLayoutParams(contentLayoutParams);
        contentContainer.addView(quiz.getView());
    }

    public void showToast(String message) {
        toastView.show(message);
    }

    public void clear() {
    }

    public void finish() {
        // Before any showQuiz there is no quiz, so finish does nothing.
        if (quiz != null) {
            quiz.finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 不让下层获取到TouchEvent
        return true;
    }

    private void updateQuestionCount(int count) {
        if (count > 1) {
            questionCountView.setVisibility(VISIBLE);
            // The count is padded with spaces before it goes into the question_sum string, so its
            // digits stand apart from the words around them.
            String text = getResources().getString(R.string.question_sum, " " + count + " ");
            SpannableString string = new SpannableString(text);
            // Finds the first run of digits in the formatted text: start stops at the first digit
            // and end at the first non-digit after it. For a text like "Total 12 questions", start
            // is 6 and end is 8, so only "12" gets the colour span.
            int start = 0, end = 0;
            for ( ; start < string.length(); start++) {
                if (Character.isDigit(string.charAt(start))) {
                    for (end = start + 1; end < string.length(); end++) {
                        if (!Character.isDigit(string.charAt(end))) {
                            break;
                        }
                    }
                    break;
                }
            }
            string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.quiz_question_count)), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            questionCountView.setText(string);
        } else {
            // INVISIBLE rather than GONE keeps the count's space in the layout for single-question
            // quizzes.
            questionCountView.setVisibility(INVISIBLE);
        }
    }

}
