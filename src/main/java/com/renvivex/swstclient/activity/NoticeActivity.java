/*
 * Base activity that swaps the window's content for its own FrameLayout, so subclass layouts and a
 * slide-down notice banner share one container with the banner drawn on top. While the activity is
 * started, a new-request event passes its first argument to showNotice, which fills the banner and
 * slides it in from above by moving its Y 50 px per Handler message. Dragging moves the banner up,
 * never below its resting Y of 0. An upward fling, or a release above half its height, slides it
 * off and detaches it; a short press also opens the device list. Clear events remove the banner or
 * cancel notification 1.
 */
package com.renvivex.swstclient.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.ui.BaseEventActivity;
import com.renvivex.config.event.Event;
import com.renvivex.config.listener.EventListener;
import com.renvivex.log.util.Logger;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.event.ControlRequestBroadcastHandler;
import com.renvivex.swstclient.event.NotificationHandler;
import com.renvivex.swstclient.util.ChannelUtils;
import com.renvivex.swstclient.util.EventReporter;
import com.renvivex.swstclient.util.NotificationHelper;
import com.renvivex.swstclient.util.SystemInfoUtils;

public abstract class NoticeActivity extends BaseEventActivity {
    /**
     * Swipe thresholds for onFling: the distance is in pixels of finger travel and the velocity is
     * in pixels per second.
     */
    private static final int minSwipeDistance = 20;
    private static final int minSwipeVelocity = 200;
    /**
     * Each animation frame moves the banner this many pixels, and frames are spaced this many
     * milliseconds apart.
     */
    private static final int animStepPx = 50;
    private static final int animFrameDelayMs = 10;
    private static final int showMessage = 0x98;
    private static final int hideMessage = 0x99;
    /**
     * A press whose down-to-up time is at most twice the platform tap timeout counts as a tap.
     */
    private static final int tapTimeout = ViewConfiguration.getTapTimeout() * 2;
    /**
     * Subscribed in onCreate and unsubscribed in finish, so clear requests are handled even while
     * the activity is stopped.
     */
    private EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(Event event, Object... args) {
            if (event == null || event.getName() == null) {
                return;
            }
            if (matchesName(event, NotificationHandler.ACTION_CLEAR_INSIDE)) {
                removeNotice();
            } else if (matchesName(event, NotificationHandler.ACTION_CLEAR_OUTSIDE)) {
                NotificationHelper.cancelNotification(1);
            }
        }
    };
    private FrameLayout container;
    private View noticeView;
    private TextView contentText;
    private ImageView closeImage;
    /**
     * Full banner height including the status bar; -noticeHeight is the fully hidden Y.
     */
    private int noticeHeight;
    private int statusBarHeight;
    /**
     * Raw screen Y of the current and previous touch event, used to turn each move into a delta.
     */
    private float currentRawY;
    private float lastRawY;
    private GestureDetector gestureDetector;
    private long touchDownTime;
    private long touchUpTime;
    /**
     * Each message runs one animation step, and that step queues the next one until the banner
     * reaches its target.
     */
    private Handler animationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == hideMessage) {
                slideUp();
            } else if (msg.what == showMessage) {
                slideDown();
            }
        }
    };
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // e1 minus e2 is positive for an upward swipe: going from Y 100 to 60 gives 40 > 20,
            // and with a velocity of -500 (abs 500 > 200) the banner slides away.
            if (e1.getY() - e2.getY() > minSwipeDistance && Math.abs(velocityY) > minSwipeVelocity) {
                slideUp();
                return true;
            } else {
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        }
    };
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The detector sees every event first; when it consumes a fling, handleTouch is
            // skipped, so that release neither counts as a tap nor settles the banner.
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            }
            return handleTouch(event);
        }
    };

    private boolean handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                onPanelHidden();
                break;
            default:
                break;
        }
        // Returning true for every action, including DOWN, keeps MOVE and UP events coming to this
        // view.
        return true;
    }

    private void onTouchDown(MotionEvent event) {
        touchDownTime = SystemClock.elapsedRealtime();
        lastRawY = event.getRawY();
    }

    private void onPanelHidden() {
        // The up time is stored before onCancel compares it with the down time; the Y fields are
        // reset afterwards so the next drag starts fresh.
        touchUpTime = SystemClock.elapsedRealtime();
        onCancel();
        onFinish();
        currentRawY = 0;
        lastRawY = 0;
    }

    private void onTouchMove(MotionEvent event) {
        currentRawY = event.getRawY();
        onConfirm();
        lastRawY = currentRawY;
    }

    private void onConfirm() {
        float deltaY = currentRawY - lastRawY;
        // The banner clamps at Y 0, for example Y -30 with a delta of +50 gives 20, which becomes
        // 0. Upward drags are not limited here.
        if (noticeView.getY() + deltaY >= 0) {
            noticeView.setY(0);
        } else {
            noticeView.setY(noticeView.getY() + deltaY);
        }
    }

    // A short touch on the notice counts as a tap and opens the device list
    private void onCancel() {
        if (touchUpTime - touchDownTime <= tapTimeout) {
            startActivity(new Intent(this, DeviceListActivity.class));
        }
    }

    private void onFinish() {
        // The banner settles by half its height: with noticeHeight 200, a Y of -120 slides up and
        // out, while -80 slides back down.
        if (noticeView.getY() < -noticeHeight / 2) {
            slideUp();
        } else {
            slideDown();
        }
    }

    private void slideUp() {
        // With noticeHeight 200 starting at Y 0, the steps are -50, -100 and -150; the next would
        // reach -200, so the banner is pinned there and detached.
        if (noticeView.getY() - animStepPx <= -noticeHeight) {
            noticeView.setY(-noticeHeight);
            removeNotice();
        } else {
            noticeView.setY(noticeView.getY() - animStepPx);
            animationHandler.sendEmptyMessageDelayed(hideMessage, animFrameDelayMs);
        }
    }

    private void slideDown() {
        // The last step snaps to 0 rather than overshooting, and any queued show frame is dropped.
        if (noticeView.getY() + animStepPx >= 0) {
            noticeView.setY(0);
            animationHandler.removeMessages(showMessage);
        } else {
            noticeView.setY(noticeView.getY() + animStepPx);
            animationHandler.sendEmptyMessageDelayed(showMessage, animFrameDelayMs);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container must exist before a subclass calls setContentView after super.onCreate,
        // because the overrides below add into it.
        applyOrientation();
        setupContainer();
        setupNoticeView();
        setupGestureDetector();
        subscribeTopics(eventListener,
                NotificationHandler.ACTION_CLEAR_INSIDE, NotificationHandler.ACTION_CLEAR_OUTSIDE);
    }

    protected void applyOrientation() {
        if (ChannelUtils.isHraDevice()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh listener is subscribed on every start and the topic is unsubscribed in onStop,
        // so new requests show a banner only while visible. args[0] is cast to the message text.
        subscribeTopics(
                new EventListener() {
                    @Override
                    public void onEvent(Event event, Object... args) {
                        if (event == null || event.getName() == null) {
                            return;
                        }
                        if (matchesName(event, ControlRequestBroadcastHandler.ACTION_NEW_REQUEST)) {
                            showNotice((String) args[0]);
                        }
                    }
                }, ControlRequestBroadcastHandler.ACTION_NEW_REQUEST
        );
    }

    @Override
    protected void onStop() {
        super.onStop();
        unsubscribeTopics(ControlRequestBroadcastHandler.ACTION_NEW_REQUEST);
    }

    private void setupContainer() {
        ViewGroup contentLayout = (ViewGroup) findViewById(android.R.id.content);
        // Whatever was in the content root is discarded, leaving the container as its only child.
        contentLayout.removeAllViews();
        container = new FrameLayout(this);
        contentLayout.addView(container);
    }

    private void setupNoticeView() {
        // It is inflated without a parent, so the layout params are set by hand below.
        noticeView = LayoutInflater.from(this).inflate(R.layout.activity_notification, null);
        contentText = (TextView) noticeView.findViewById(R.id.content_textView);
        closeImage = (ImageView) noticeView.findViewById(R.id.close_imageView);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeNotice();
                EventReporter.trackClick("client_close_device_request_alert");
            }
        });
        statusBarHeight = SystemInfoUtils.getStatusBarHeight(this);
        // The height adds the status bar, and the matching top padding keeps the text below the
        // status bar.
        noticeHeight = getResources().getDimensionPixelOffset(R.dimen.authorization_view_width)
                + statusBarHeight;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, noticeHeight);
        noticeView.setLayoutParams(lp);
        noticeView.setPadding(0, statusBarHeight, 0, 0);
        noticeView.setOnTouchListener(touchListener);
    }

    private void setupGestureDetector() {
        gestureDetector = new GestureDetector(this, gestureListener);
    }

    public void showNotice(String msg) {
        // Whether the banner was attached is read before removeNotice detaches it. Re-adding makes
        // it the container's last child, so it draws above the content. Only a banner that was not
        // attached starts hidden and slides in.
        boolean isShown = noticeView.getParent() != null;
        removeNotice();
        contentText.setText(msg);
        container.addView(noticeView);
        if (!isShown) {
            noticeView.setY(-noticeHeight);
            slideDown();
        }
    }

    public void removeNotice() {
        // Pending frames are cancelled first so that no step runs on a detached view. A failed
        // removal is only logged.
        animationHandler.removeMessages(showMessage);
        animationHandler.removeMessages(hideMessage);
        try {
            container.removeView(noticeView);
        } catch (Exception e) {
            Logger.error(className, e.getMessage());
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // All content-view variants inflate or add into the container rather than the window,
        // keeping the banner's parent shared with the layout.
        LayoutInflater.from(this).inflate(layoutResID, container, true);
    }

    @Override
    public void setContentView(View view) {
        container.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        container.addView(view, params);
    }

    @Override
    public void finish() {
        if (animationHandler != null) {
            // Drops every queued animation frame before the activity goes away.
            animationHandler.removeCallbacksAndMessages(null);
        }
        unsubscribeTopics(NotificationHandler.ACTION_CLEAR_INSIDE,
                NotificationHandler.ACTION_CLEAR_OUTSIDE);
        super.finish();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every start, including the tap into the device list, is reported to NotificationHelper
        // after it is launched.
        NotificationHelper.notifyActivityOpened(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        NotificationHelper.notifyActivityOpened(intent);
    }
}
