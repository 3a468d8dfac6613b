/*
 * Shows the screen-sharing status on the connect screen and exposes its start/stop, cancel and
 * full-screen (grab) buttons, whose clicks go to a listener supplied by the owner. The owner
 * drives the view through calls such as resetState, showSharingState, onStateChanged and
 * updateGrabButton, which change the full-screen button's icon, tag and enabled state. A one-time
 * hint popup appears next to that button when it is enabled in grab mode. The popup hides again
 * after five seconds, on detach, or when the button is greyed out. While attached, the view
 * listens for the connect-fragment show event to toggle the popup's arrow.
 */
package com.renvivex.swstclient.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.handler.EventHandler;
import com.renvivex.config.listener.EventListener;
import com.renvivex.config.listener.EventListener2;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.ConnectSettings;
import com.renvivex.swstclient.event.ConnectBroadcastHandler;
import com.renvivex.swstclient.prompt.PromptManager;
import com.renvivex.swstclient.util.DialogUtils;
import com.renvivex.swstclient.view.grab.GrabPopup;

/**
 * 连接界面投屏简易状态显示view,包括投屏状态和投屏控制按钮
 */
public class ScreenMirroringView extends LinearLayout implements EventListener2 {
    /**
     * The delay before the grab hint hides itself, and the message code used for that timed hide.
     */
    private static final int GRAB_HIDE_DELAY_MS = 5 * 1000;
    private static final int MSG_HIDE_GRAB = 0x111;

    private Context context;
    private ImageView stateImageView;
    private TextView stateTextView;
    private TextView controlTextView;
    private ImageView connectingImageView;
    private AnimationDrawable connectingAnimation;
    private ImageButton fullScreenButton;
    private ImageButton cancelButton;
    private LinearLayout ongoingControlGroup;
    private GrabPopup grabPopup;
    /**
     * The last value passed to onStateChanged: 1 greys out the full-screen button and values above
     * 1 enable it.
     */
    private int state;
    /**
     * Taken from bit 1 of ConnectSettings.activeDevice in resetState.
     */
    private boolean canGrab;
    /**
     * True from onShareReady until the next showIdleState. While it is false, showSharingState
     * keeps the full-screen button disabled.
     */
    private boolean shared;
    /**
     * True when the last connect-fragment show event carried false. It decides whether the popup
     * shows its arrow.
     */
    private boolean isPaused;
    private Handler handler;

    public ScreenMirroringView(Context context) {
        this(context, null);
    }

    public ScreenMirroringView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenMirroringView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Runs on the main looper, so the delayed hide touches the popup on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_HIDE_GRAB) {
                    dismissGrabPopup();
                }
            }
        };
        // Bus events reach this view through notifyEvent and are passed to messageBus, which
        // runs on the main looper.
        messageBus = new EventHandler(Looper.getMainLooper());
        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.screen_mirror_view_layout, this);
        bindViews();
    }

    private void bindViews() {
        stateImageView = findViewById(R.id.screen_projection_state_imageView);
        stateTextView = findViewById(R.id.screen_projection_state_textView);
        controlTextView = findViewById(R.id.screen_projection_control_textView);
        // Tags tell the buttons apart for the single listener set in setControlClickListener: 1 is
        // the start/stop text and 0 is cancel. On the full-screen button, 2 means grab and 3 means
        // cancel grab.
        controlTextView.setTag(1);

        connectingImageView = findViewById(R.id.screen_projection_connecting_imageView);
        connectingImageView.setVisibility(View.GONE);
        // The connecting indicator's background must be an AnimationDrawable, or this cast fails.
        connectingAnimation = (AnimationDrawable) connectingImageView.getBackground();

        fullScreenButton = findViewById(R.id.screen_projection_full_screen_button);
        fullScreenButton.setTag(2);

        cancelButton = findViewById(R.id.screen_projection_cancel_button);
        cancelButton.setTag(0);

        ongoingControlGroup = findViewById(R.id.screen_projection_ongoing_control_group);
    }

    private EventHandler messageBus;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts only while the view is attached, so notifyEvent receives bus events
        // only during that time.
        EventBus.getInstance().register(this);
        messageBus.subscribe(new EventListener() {

            @Override
            public void onEvent(Event event, Object... objects) {
                // objects[0] must be a Boolean. A value of false sets isPaused, which makes the
                // popup arrow visible.
                isPaused = !(Boolean) objects[0];
                if (grabPopup != null) {
                    grabPopup.setArrowVisible(isPaused);
                }
            }
        }, ConnectBroadcastHandler.ACTION_CONNECT_FRAGMENT_SHOW);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        messageBus.unsubscribe(ConnectBroadcastHandler.ACTION_CONNECT_FRAGMENT_SHOW);
        EventBus.getInstance().unregister(this);
        // This also cancels the pending timed hide, so nothing runs against the detached view.
        dismissGrabPopup();
    }

    public void setControlClickListener(OnClickListener listener) {
        controlTextView.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
        fullScreenButton.setOnClickListener(listener);
    }

    public void showIdleState() {
        controlTextView.setText(context.getString(R.string.screen_startshare));
        stateTextView.setText(context.getString(R.string.screen_noshare));
        stateImageView.setImageResource(R.drawable.icon_no_screen);
        ongoingControlGroup.setVisibility(GONE);
        controlTextView.setVisibility(VISIBLE);
        shared = false;
    }

    public void showSharingState() {
        controlTextView.setText(context.getString(R.string.screen_stopshare));
        if (!shared) {
            // Until onShareReady sets shared, the full-screen button stays greyed out.
            // onSharedConnected can enable it later.
            fullScreenButton.setEnabled(false);
        }
        ongoingControlGroup.setVisibility(VISIBLE);
        resetGrabButton();
        connectingImageView.setVisibility(GONE);
        controlTextView.setVisibility(GONE);
    }

    public void startConnecting() {
        // 设置连接状态图标为动画形式
        connectingAnimation.start();
        connectingImageView.setVisibility(VISIBLE);
    }

    public void stopConnecting() {
        connectingImageView.setVisibility(GONE);
        connectingAnimation.stop();
    }

    public void onShareReady() {
        shared = true;
        showGrabPopup();
    }

    public void onSharedConnected() {
        stateTextView.setText(context.getString(R.string.screen_shared));
        // Enabled only when the state is not 1 and the device allows grabbing.
        if (state != 1 && canGrab) {
            fullScreenButton.setEnabled(true);
        }
    }

    public void releaseConnectingAnimation() {
        if (connectingAnimation != null) {
            connectingAnimation.stop();
            connectingAnimation = null;
        }
    }

    public void showCancelGrabButton() {
        // Switches the button to cancel-grab mode (tag 3). It stays usable only when canGrab is
        // true.
        fullScreenButton.setEnabled(canGrab);
        fullScreenButton.setImageResource(R.drawable.ic_mirror_cancel_grab_screen);
        fullScreenButton.setTag(3);
    }

    public void showGrabButton() {
        fullScreenButton.setImageResource(R.drawable.ic_mirror_grab_screen);
        fullScreenButton.setTag(2);
        // With the tag now 2, state 1 greys the button and hides the hint. A state above 1 enables
        // the button and tries to show the hint. A state of 0 or less leaves the enabled flag as
        // it is.
        if (state == 1
                && (int) fullScreenButton.getTag() == 2) {
            // 将全屏按钮置灰
            fullScreenButton.setEnabled(false);
            dismissGrabPopup();
        } else if (state > 1) {
            fullScreenButton.setEnabled(true);
            showGrabPopup();
        }
    }

    public void onStateChanged(int state) {
        this.state = state;
        // Example: state 1 in grab mode greys the button. State 2 with the controls visible
        // enables it, and first resets the icon to grab if grabbing is not allowed but sharing is
        // ready. In cancel-grab mode (tag 3), state 1 changes nothing here.
        if (state == 1
                && (int) fullScreenButton.getTag() == 2) {
            // 将全屏按钮置灰
            fullScreenButton.setEnabled(false);
            dismissGrabPopup();
        } else if (state > 1
                && ongoingControlGroup.getVisibility() == VISIBLE) {
            if (!canGrab && shared) {
                // 恢复全屏按钮图标
                fullScreenButton.setImageResource(R.drawable.ic_mirror_grab_screen);
                fullScreenButton.setTag(2);
            }
            // 取消全屏按钮置灰
            fullScreenButton.setEnabled(true);
            showGrabPopup();
        }
    }

    public void updateGrabButton(boolean giveUp) {
        if (giveUp) {
            showCancelGrabButton();
        } else {
            showGrabButton();
        }
    }

    public void showGrabPopup() {
        // 提示只显示一次
        if (grabPopup == null
                && fullScreenButton.getVisibility() == VISIBLE
                && (ConnectSettings.lastEvent & 1) == 0
                && fullScreenButton.isEnabled()
                && (int) fullScreenButton.getTag() == 2) {
            // Setting bit 1 of lastEvent below blocks later calls for as long as that bit stays
            // set. The delayed message hides the popup after five seconds.
            grabPopup = new GrabPopup(getContext());
            grabPopup.setArrowVisible(isPaused);
            grabPopup.showAt(fullScreenButton, -getResources().getDimensionPixelOffset(R.dimen.menu_grab_popup_window_offset_x), DialogUtils.dipToPx(2), fullScreenButton.getWidth() / 2);
            handler.sendEmptyMessageDelayed(MSG_HIDE_GRAB, GRAB_HIDE_DELAY_MS);
            ConnectSettings.lastEvent |= 1;
        }
    }

    public void dismissGrabPopup() {
        if (grabPopup != null) {
            grabPopup.dismiss();
            grabPopup = null;
        }
        // The pending message is removed even when no popup exists, so an old timed hide cannot
        // close a popup opened later.
        handler.removeMessages(MSG_HIDE_GRAB);
    }

    public void resetState() {
        resetGrabButton();
        fullScreenButton.setEnabled(false);
        ongoingControlGroup.setVisibility(GONE);
        controlTextView.setVisibility(VISIBLE);
        canGrab = (ConnectSettings.activeDevice & 1) != 0;
        // In the prompt manager's dialog or silent mode, the full-screen button is hidden. That
        // also stops showGrabPopup, which requires a visible button.
        if (PromptManager.getInstance().isDialog() || PromptManager.getInstance().isSilent()) {
            fullScreenButton.setVisibility(GONE);
        } else {
            fullScreenButton.setVisibility(VISIBLE);
        }
    }

    private void resetGrabButton() {
        fullScreenButton.setImageResource(R.drawable.ic_mirror_grab_screen);
        fullScreenButton.setTag(2);
    }

    public View getMirrorButton() {
        return controlTextView;
    }

    @Override
    public void notifyEvent(Event event, Object... args) {
        messageBus.deliver(event, args);
    }

}
