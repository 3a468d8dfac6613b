/*
 * A panel with a length-limited text box and a send button, used to type text that is posted on
 * the EventBus as a remote keyboard string. showKeyboard makes the panel visible and, after a
 * short delay, focuses the box and asks the InputMethodManager for the soft keyboard; dismiss
 * hides the keyboard and the panel. A global layout listener judges whether the soft keyboard is
 * open from how much root height the visible window frame has lost, and when it closes it
 * schedules hideRunnable, which disables the box. Deletes reported while the box is empty are
 * forwarded as a backspace event, and touches outside the box close the panel.
 */
package com.renvivex.swstclient.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.event.RemoteControlHandler;
import com.renvivex.swstclient.util.EventReporter;
import com.renvivex.swstclient.util.ToastUtils;

import java.util.regex.Pattern;

public class KeyBoardView extends RelativeLayout implements LimitLengthEditText.DeleteListener {
    /**
     * Character limit handed to the text box and shown in the label as "length/1000".
     */
    private static final int MAX_TEXT_LENGTH = 1000;
    private static final int SHOW_DELAY_MS = 100;
    private static final int HIDE_DELAY_MS = 200;
    /**
     * Threshold in dp, converted with dpToPx on every layout pass, e.g. 148 dp at density 2.0 is
     * 296 px.
     */
    private static final int KEYBOARD_THRESHOLD = Build.VERSION.SDK_INT >= 21
            ? 100 + 48 : 100;
    //输入框
    private LimitLengthEditText editText;
    // 上个状态的输入框内的数据长度
    private int lastLength;
    //发送按钮
    private View sendButton;
    //显示输入框内的内容长度
    private TextView lengthText;
    /**
     * Height from the last layout pass, so a change in keyboard height alone also reaches
     * updateKeyboardState.
     */
    private int lastKeyboardHeight = 0;
    //输入法是否显示
    private boolean keyboardShown = false;
    private Context context;
    //输入法管理器
    private InputMethodManager inputMethodManager;
    /**
     * One shared instance, so removeCallbacks in updateKeyboardState and cancelPendingHide can
     * cancel the posted hide.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideKeyboard();
        }
    };

    public KeyBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public KeyBoardView(Context context) {
        this(context, null, 0);
    }

    public KeyBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(getContext(), R.layout.keyboard_view, this);

        editText = (LimitLengthEditText) findViewById(R.id.keyboard_edittext);
        editText.setLengthLimit(MAX_TEXT_LENGTH);
        editText.setDeleteListener(this);
        editText.setOnTextLengthChange(new LimitLengthEditText.LengthChangeListener() {
            @Override
            public void onLengthChanged(int length) {
                updateLengthLabel(length);
                setEditTextEnable(length > 0);

                if (length > lastLength) {
                    lastLength = length;
                }
            }
        });
        lengthText = (TextView) findViewById(R.id.text_length);
        sendButton = findViewById(R.id.send_text_button);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendText();
            }
        });

        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard();
            }
        });
        // Starts with the label at 0/1000, sending disabled, the box disabled and the panel gone.
        updateLengthLabel(0);
        setEditTextEnable(false);
        dismiss();

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves every editor action to the default handling.
                return false;
            }
        });

        // Registered once for the view's lifetime; every global layout of the tree recomputes the
        // keyboard state.
        getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener());

        editText.setOverLengthLimit(new LimitLengthEditText.OverLengthListener() {
            @Override
            public void onOverLength() {
                ToastUtils.showToast(KeyBoardView.this.context.getApplicationContext(),
                        KeyBoardView.this.context.getString(R.string.desktop_maxchar, MAX_TEXT_LENGTH));
            }
        });
    }

    //视图可见且输入法已显示时，取消待执行的隐藏任务
    public void cancelPendingHide() {
        // Only when visible with the keyboard up; otherwise a posted hide still runs.
        if (getVisibility() == VISIBLE && isKeyboardShown()) {
            removeCallbacks(hideRunnable);
        }
    }

    //在未键入字符时点击“删除事件”等同于发送“Backspace”事件
    public boolean handleEmptyInput(boolean type) {
        // Posts a backspace when the box is empty and either lastLength is 0 or type is true. For
        // example, after the last character of "a" is deleted lastLength is still 1, so a delete
        // with type false returns false and resets lastLength to 0, and the next one posts the
        // backspace. A delete with type true posts it at once.
        if ((editText.getText() == null || editText.getText().length() == 0)
                && (lastLength == 0 || type)) {
            EventBus.getInstance().post(new Event(RemoteControlHandler.ACTION_SEND_BACKSPACE));
            return true;
        } else {
            if (editText.getText() != null) {
                lastLength = editText.getText().length();
            }
            return false;
        }
    }

    //隐藏输入法
    public void hideKeyboard() {
        hideInput();
    }

    //若输入法未显示，则显示本视图并延迟弹出输入法
    public void showKeyboard() {
        // isShown also checks the ancestors, so a hidden parent triggers showing too.
        if (!isShown() || !isKeyboardShown()) {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
            showKeyboardDelayed(SHOW_DELAY_MS);
        }
    }

    private void showKeyboardDelayed(int delayMs) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs after the delay; lastLength is reset to the current length before the input
                // method is requested.
                lastLength = editText.getText().length();
                showInput();
            }
        }, delayMs);
    }

    //隐藏输入法并隐藏本视图
    public void dismiss() {
        hideInput();
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
        }
    }

    private boolean isKeyboardShown() {
        return keyboardShown;
    }

    //发送键入数据，编辑事件
    private void sendText() {
        String fullText = editText.getText().toString();
        // Converts only when the text has no CRLF at all, e.g. "a\nb" becomes "a\r\nb", but
        // "a\r\nb\nc" is sent unchanged.
        if (!fullText.contains("\r\n") && fullText.contains("\n")) {
            fullText = Pattern.compile("[\n]").matcher(fullText).replaceAll("\r\n");
        }
        if (!TextUtils.isEmpty(fullText)) {
            EventBus.getInstance().post(new Event(RemoteControlHandler.ACTION_SEND_KEYBOARD_STRING), fullText);
            // Clearing the box triggers the length listener, which sets the label back to 0 and
            // disables sending.
            editText.setText("");
            EventReporter.trackClick("client_desktop_mirror_send_message");
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();

        int l = editText.getLeft();
        int r = editText.getRight();
        int t = editText.getTop();
        int b = editText.getBottom();

        // The event point, relative to this view, is compared with the box's left, top, right and
        // bottom; a point outside is taken here and handled by onTouchEvent, which dismisses the
        // panel.
        if (x < l || x > r || y < t || y > b) {
            return true;
        }
        
        // Inside the box, normal dispatch lets the box receive the tap.
        return super.onInterceptTouchEvent(ev);
    }

    //点击输入框以外的区域时关闭本视图
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs for every event that reaches this view, including the first down, so the panel
        // closes at once.
        dismiss();
        return true;
    }

    public void onHideComplete() {
    }

    private void updateKeyboardState(boolean shown, int height) {
        keyboardShown = shown;
        if (!shown) {
            // The hide runs 200 ms after the keyboard closes, unless a layout pass finds it open
            // again first and cancels it.
            postDelayed(hideRunnable, HIDE_DELAY_MS);
        } else {
            removeCallbacks(hideRunnable);
        }
    }

    //处理删除
    @Override
    public void onDelete(boolean type) {
        handleEmptyInput(type);
    }

    private void updateLengthLabel(int length) {
        lengthText.setText(length + "/" + MAX_TEXT_LENGTH);
    }

    //设置发送按钮是否可用
    private void setEditTextEnable(boolean enable) {
        sendButton.setEnabled(enable);
    }

    private int dpToPx(int dp) {
        // Standard density conversion, dp multiplied by the display density, truncated to int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    private void showInput() {
        // hideSoftInput disables the box, so it is re-enabled and made focusable before focus and
        // the keyboard are requested.
        editText.setEnabled(true);
        editText.setFocusableInTouchMode(true);
        editText.setFocusable(true);
        editText.requestFocus();

        if (inputMethodManager == null) {
            // Fetched from the application context on first use and cached for later calls.
            inputMethodManager = (InputMethodManager) context
                    .getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        inputMethodManager.showSoftInput(editText, 0);
    }

    private void hideInput() {
        hideSoftInput();
    }

    private void hideSoftInput() {
        // The box stays disabled and unfocusable until showInput runs again.
        editText.setFocusable(false);
        editText.setEnabled(false);
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) context
                    .getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private class KeyboardLayoutListener implements
            ViewTreeObserver.OnGlobalLayoutListener {
        private final Rect visibleFrame = new Rect();

        private boolean keyboardOpen;

        // call it to set initial value
        public void setKeyboardOpen(boolean open) {
            keyboardOpen = open;
            keyboardShown = keyboardOpen;
        }

        @Override
        public void onGlobalLayout() {
            // Casts the context to Activity, so this view must be created with an Activity
            // context.
            Window window = ((Activity) context).getWindow();
            View decorView = window.getDecorView();
            int rotatedScreenHeight = decorView.getRootView().getHeight();
            int keyboardThreshold = dpToPx(KEYBOARD_THRESHOLD);

            decorView.getWindowVisibleDisplayFrame(visibleFrame);
            int currentVisibleScreenHeight = visibleFrame.bottom - visibleFrame.top;
            // Root height minus visible frame height; any other area outside the visible frame is
            // counted in this figure as well.
            int keyboardHeight = rotatedScreenHeight - currentVisibleScreenHeight;

            boolean open = keyboardHeight >= keyboardThreshold;

            // Only a change in the open state or in the height is passed on.
            if (open != keyboardOpen || lastKeyboardHeight != keyboardHeight) {
                lastKeyboardHeight = keyboardHeight;
                keyboardOpen = open;
                updateKeyboardState(keyboardOpen, keyboardHeight);
            }
        }

    }
}
