/*
 * Streams the phone camera to a connected receiver as a screen-share session. A TextureView
 * preview feeds a NotifyingView recorder wrapped by StreamController. Encoded data from the
 * recorder goes out through StreamSender, and each completed send comes back through
 * operationComplete to onChannelFinished. ScreenShareController events arrive over the event bus
 * and drive the chronometer, dialogs and the presenter's resolution. Each path that closes the
 * screen goes through resetGrabState, which releases the recorder, sensor and subscriptions before
 * finishing.
 */
package com.renvivex.swstclient.activity;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.TextureView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.listener.EventListener;
import com.renvivex.log.util.Logger;
import com.renvivex.media.ViewException;
import com.renvivex.media.encoder.callback.StreamListener;
import com.renvivex.media.preview.PreviewListener;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.ConnectSettings;
import com.renvivex.swstclient.callback.NotifyingView;
import com.renvivex.swstclient.event.ClassRegistrationController;
import com.renvivex.swstclient.event.ConnectBroadcastHandler;
import com.renvivex.swstclient.event.HeartbeatHandler;
import com.renvivex.swstclient.event.ScreenShareController;
import com.renvivex.swstclient.input.OrientationSensor;
import com.renvivex.swstclient.input.StreamController;
import com.renvivex.swstclient.callback2.OnFinishListener;
import com.renvivex.swstclient.prompt.PromptListener;
import com.renvivex.swstclient.prompt.PromptManager;
import com.renvivex.swstclient.server.CacheManager;
import com.renvivex.swstclient.util.AppConstants;
import com.renvivex.swstclient.util.DialogUtils;
import com.renvivex.swstclient.util.EventReporter;
import com.renvivex.swstclient.util.StreamSender;
import com.renvivex.swstclient.util.SystemInfoUtils;
import com.renvivex.swstclient.util.TimeFormatUtils;
import com.renvivex.swstclient.util.ToastUtils;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

public class CameraActivity extends ScreenGrabActivity implements View.OnClickListener,
        Chronometer.OnChronometerTickListener, EventListener, StreamListener, PreviewListener,
        PromptListener, OrientationSensor.OrientationListener, OnFinishListener, ChannelFutureListener {

    /**
     * Values of the control button tag: STATE_ACTIVE goes with the start icon and STATE_IDLE with
     * the stop icon.
     */
    private final static int STATE_IDLE = 0;
    private final static int STATE_ACTIVE = 1;
    /**
     * Delay before a clarity change reaches setBitrate. A tap within it replaces the pending
     * value.
     */
    private final static int SWITCH_DELAY_MS = 300;

    /**
     * True until the first start tap. It gates the lock-mode hint and the first-time prompt, and
     * in onGrabModeChanged it decides whether the receiver is told the window closed.
     */
    private boolean firstStart = true;

    private ImageView flashlightImageView;
    private ImageView controlImageView;
    private ImageView tipsImageView;
    private TextView clarityTextView;
    private Chronometer timeChronometer;
    /**
     * Built from chronometer ticks, so time with the chronometer stopped is not counted.
     */
    private long elapsedMillis;

    private OrientationSensor cameraController;

    private FrameLayout cameraContainer;
    private TextureView previewView;
    private NotifyingView recorder;
    /**
     * Guards recorder between the send-completion callback and its release in onGrabModeChanged.
     */
    private final Object recorderLock = new Object();
    private Dialog loadingDialog;

    private ObjectAnimator blinkAnimator;

    private StreamController cameraPresenter;
    /**
     * Cleared by resetGrabState, so a later focus change does not build a new preview after
     * release.
     */
    private boolean isActive = true;
    /**
     * Cleared whenever the stream is paused for a resolution or clarity change, and set by the
     * next onBitstream. onPreviewStarted resumes playing only when it is set.
     */
    private boolean hasFrame;
    /**
     * Set on connect success. When closing, it picks between a running-time report and a failure
     * report.
     */
    private boolean isRecording;
    /**
     * Elapsed-realtime of connect success; 0 while unset or once reported.
     */
    private long startTime;
    private Handler bitrateHandler;
    private PromptManager sessionManager = PromptManager.getInstance();

    @Override
    public void operationComplete(ChannelFuture future) {
        // Netty calls this when a send started in onFrameReceived completes, which may be off the
        // main thread.
        onChannelFinished((ChannelFuture) future);
    }

    @Override
    public void onEvent(Event e, Object... params) {
        // Failure reply: open prompts are closed and params[0] is shown as the dialog text.
        if (e.equals(ScreenShareController.ACTION_RESPONSE_FAILURE)) {
            sessionManager.dismissAll(this);
            DialogUtils.showTextDialog(this, (String) params[0], null);
        } else if (e.equals(ScreenShareController.ACTION_RESPONSE_OUT_OF_RANGE)) {
            sessionManager.dismissAll(this);
            // loadingDialog was built in onCreate with this screen as its listener, and is shown
            // only for this event.
            loadingDialog.show();
        } else if (e.equals(ScreenShareController.ACTION_CHANGE_RESOLUTION)) {
            // The stream is paused and hasFrame cleared before the two Integer arguments are
            // applied with setResolution.
            hasFrame = false;
            cameraPresenter.pauseStream();
            cameraPresenter.setResolution((Integer) params[0], (Integer) params[1]);
        } else if (e.equals(ScreenShareController.ACTION_SERVER_EXIT)) {
            // Code 2 shows the race_screen dialog and closes from its task, code 1 closes at once,
            // and any other code toasts first. All three close with isNear true, so no ACTION_EXIT
            // is sent.
            if ((Integer) params[0] == 2) {
                DialogUtils.showMessageDialog(this, R.string.race_screen, new Runnable() {
                    @Override
                    public void run() {
                        resetGrabState(true);
                    }
                });
            } else if ((Integer) params[0] == 1) {
                resetGrabState(true);
            } else {
                ToastUtils.showToast(this, getString(R.string.transmit_failed));
                resetGrabState(true);
            }
        } else if (e.equals(ScreenShareController.ACTION_CONNECT_SUCCESS)) {
            sessionManager.dismissAll(this);
            // For the first start, the chronometer begins here on connect success rather than on
            // the tap.
            timeChronometer.start();
            if (!sessionManager.isDialog() && !sessionManager.isSilent()) {
                View view = findViewById(R.id.grab_screen_button);
                view.setVisibility(View.VISIBLE);
                // Posting runs showGrabTip on a later main-thread turn, after the button has been
                // made visible.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        showGrabTip();
                    }
                });
            }
            cameraPresenter.onConnected();
            isRecording = true;
            startTime = SystemClock.elapsedRealtime();
        } else if (e.equals(ScreenShareController.ACTION_CONNECT_FAILED)) {
            sessionManager.dismissAll(this);
            ToastUtils.showToast(this, getString(R.string.camera_play_error));
        } else if (e.equals(ScreenShareController.ACTION_SERVER_EXIT_NOTIFY)) {
            sessionManager.dismissAll(this);
            ToastUtils.showToast(this, getString(R.string.camera_play_error));
        } else if (e.equals(ScreenShareController.ACTION_SERVER_DENY)) {
            sessionManager.dismissAll(this);
            sessionManager.showSecondary(this, false);
        }
    }

    @Override
    public void onRotationChanged(int degree) {
        // Sensor callbacks can arrive before the preview has created cameraPresenter. The degree
        // is passed to setFrameRate as it is.
        if (cameraPresenter != null) {
            cameraPresenter.setFrameRate(degree);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the static ConnectSettings.debugLog flag, which affects every reader of it in the
        // process, not only this screen.
        ConnectSettings.debugLog = false;
        setContentView(R.layout.activity_camera);

        // Registers ScreenShareController over the event bus before subscribing to its topics.
        // releaseResources sends the matching ACTION_REMOVE.
        dispatchEvent(new Event(ClassRegistrationController.ACTION_PUT), ScreenShareController.class);
        subscribeTopics(this,
                ScreenShareController.ACTION_RESPONSE_FAILURE,
                ScreenShareController.ACTION_RESPONSE_OUT_OF_RANGE,
                ScreenShareController.ACTION_CHANGE_RESOLUTION,
                ScreenShareController.ACTION_SERVER_EXIT,
                ScreenShareController.ACTION_CONNECT_SUCCESS,
                ScreenShareController.ACTION_CONNECT_FAILED,
                ScreenShareController.ACTION_SERVER_EXIT_NOTIFY,
                ScreenShareController.ACTION_SERVER_DENY);

        SystemInfoUtils.setFullScreen(this);
        initViews();
        initCameraController();
        loadingDialog = DialogUtils.createMaxDeviceDialog(this, this);
        cameraController.addListener(this);
        // Main-thread handler. Message MESSAGE_WHAT_273 carries a clarity tag in arg1 to setBitrate.
        bitrateHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == AppConstants.MESSAGE_WHAT_273) {
                    cameraPresenter.setBitrate(msg.arg1);
                }
            }
        };
        // PromptManager is a singleton, so this screen replaces any earlier listener.
        // notifyCameraClosed releases the manager.
        sessionManager.setListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The preview is built on the first focus rather than in onCreate. isActive stops a
        // rebuild once resetGrabState has run, including after a failed createRecorder.
        if (recorder == null && isActive) {
            initPreview();
        }
    }

    private void showOccupyDialog() {
        // Checks initialization before calling getInstance. If the media server used by AVActivity
        // is running, AVActivity.stop is called before streaming starts.
        if (CacheManager.isInitialized()
                && CacheManager.getInstance().isServerRunning("AVActivity/server")) {
            AVActivity.stop();
        }
    }

    private void initViews() {
        flashlightImageView = (ImageView) findViewById(R.id.camera_flashlight_imageView);
        controlImageView = (ImageView) findViewById(R.id.camera_control_imageView);
        tipsImageView = (ImageView) findViewById(R.id.camera_tips_imageView);
        findViewById(R.id.camera_cancel_textView).setOnClickListener(this);
        clarityTextView = (TextView) findViewById(R.id.camera_clarity_textView);
        timeChronometer = (Chronometer) findViewById(R.id.camera_time_chronometer);
        clarityTextView.setVisibility(View.GONE);
        flashlightImageView.setOnClickListener(this);
        controlImageView.setOnClickListener(this);
        clarityTextView.setOnClickListener(this);
        timeChronometer.setOnChronometerTickListener(this);

        // The clarity and flashlight tags hold the value passed on at the next toggle. These are
        // the starting values.
        clarityTextView.setTag(290);
        clarityTextView.setText(getString(R.string.camera_smooth));
        controlImageView.setTag(STATE_ACTIVE);
        controlImageView.setImageResource(R.drawable.icon_camera_record_start);
        // Text before the first tick, formatted from elapsedMillis, which is 0 here.
        timeChronometer.setText(TimeFormatUtils.formatDuration(elapsedMillis, "time_long_type"));

        // Sets the starting flashlight tag and icon. It also logs the open-light click event once
        // at creation.
        flashlightOn();
    }

    private void initCameraController() {
        // The sensor starts from the display's current rotation, and is started only when
        // isAvailable reports true.
        cameraController = new OrientationSensor(this, getWindowManager().getDefaultDisplay().getRotation());
        if (cameraController.isAvailable()) {
            cameraController.start();
        }
    }

    private void initPreview() {
        cameraContainer = (FrameLayout) findViewById(R.id.camera_activity_frameLayout);
        previewView = new TextureView(this);
        previewView.setOnClickListener(this);
        previewView.setId(R.id.id_camera_preview);
        previewView.setBackgroundColor(Color.BLACK);
        createRecorder();
        // Index 0 puts the full-size preview beneath the controls already in the frame layout.
        cameraContainer.addView(previewView, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void createRecorder() {
        try {
            // On failure, recorder and cameraPresenter stay null and the screen closes.
            recorder = new NotifyingView(289, 1920, 1080);
        } catch (ViewException e) {
            e.printStackTrace();
            ToastUtils.showToast(this, getString(R.string.camera_play_error));
            resetGrabState(true);
            return;
        }
        recorder.setPreviewListener(this);
        recorder.setStreamListener(this);
        // The recorder receives the TextureView's surface events, so it gets the preview surface
        // once the view is attached.
        previewView.setSurfaceTextureListener(recorder);
        cameraPresenter = new StreamController(recorder);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (cameraPresenter != null) {
            cameraPresenter.onForeground();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The container turns black while the screen is hidden. cameraPresenter exists only after
        // the preview has been built.
        if (cameraContainer != null) {
            cameraContainer.setBackgroundColor(Color.BLACK);
        }
        if (cameraPresenter != null) {
            cameraPresenter.onBackground();
        }
    }

    private void flashlightOn() {
        flashlightImageView.setTag(273);
        flashlightImageView.setImageResource(R.drawable.icon_camera_flashlight_on);
        EventReporter.trackClick("client_camera_open_light");
    }

    private void flashlightOff() {
        flashlightImageView.setTag(274);
        flashlightImageView.setImageResource(R.drawable.icon_camera_flashlight_off);
        EventReporter.trackClick("client_camera_close_light");
    }

    private void startRecordingUi() {
        // Flips the button to its stop state and starts the presenter. The callers handle the
        // chronometer.
        controlImageView.setTag(STATE_IDLE);
        controlImageView.setImageResource(R.drawable.icon_camera_record_stop);
        startBlinkAnimation();
        cameraPresenter.start();
    }

    private void stopRecordingUi() {
        // Pause: stopping the chronometer freezes elapsedMillis until the next start.
        stopBlinkAnimation();
        controlImageView.setTag(STATE_ACTIVE);
        controlImageView.setImageResource(R.drawable.icon_camera_record_start);
        timeChronometer.stop();
        cameraPresenter.pause();
    }

    private void toggleFlashlight() {
        // The tag's current value goes to setFlashlight, then the helper flips the tag and icon,
        // so taps alternate between 273 and 274.
        if (((Integer) flashlightImageView.getTag()) == 273) {
            recorder.setFlashlight(273);
            flashlightOff();
        } else if ((((Integer) flashlightImageView.getTag()) == 274)) {
            recorder.setFlashlight(274);
            flashlightOn();
        }
    }

    private void onControlClick() {
        // On the first tap, a shown lock-mode hint cancels the start, and the tap must be
        // repeated.
        if (firstStart && SystemInfoUtils.showLockModeHint(CameraActivity.this)) {
            return;
        }
        if (((Integer) controlImageView.getTag()) == STATE_ACTIVE) {
            showOccupyDialog();
            if (firstStart) {
                // The first start shows the prompt manager's prompt and reveals the clarity and
                // tips views. Later starts resume the chronometer and grab button at once.
                sessionManager.show(this, false);
                firstStart = false;
                // 初次显示布局，稍作提示
                clarityTextView.setVisibility(View.VISIBLE);
                tipsImageView.setVisibility(View.VISIBLE);
                EventReporter.trackFirstUseFunction("camera");
                EventReporter.trackClick("client_camera_start");
            } else {
                timeChronometer.start();
                findViewById(R.id.grab_screen_button).setVisibility(View.VISIBLE);
            }
            startRecordingUi();
        } else if (((Integer) controlImageView.getTag()) == STATE_IDLE) {
            stopRecordingUi();
            EventReporter.trackClick("client_camera_pause");
        }
    }

    private void toggleClarity() {
        // Pausing the stream and clearing hasFrame holds playback until the encoder delivers data
        // at the new setting.
        hasFrame = false;
        cameraPresenter.pauseStream();
        // The value scheduled is the tag before the flip: 290 is sent and the tag becomes 289, and
        // the reverse.
        if (((Integer) clarityTextView.getTag()) == 290) {
            scheduleClarityUpdate(290);
            clarityTextView.setTag(289);
            clarityTextView.setText(getString(R.string.camera_hd));
            EventReporter.trackClick("client_camera_switch_smooth");
        } else if (((Integer) clarityTextView.getTag()) == 289) {
            scheduleClarityUpdate(289);
            clarityTextView.setTag(290);
            clarityTextView.setText(getString(R.string.camera_smooth));
            EventReporter.trackClick("client_camera_switch_hd");
        }
    }

    private void scheduleClarityUpdate(int frameMode) {
        // Only the latest value survives. Two taps 100 ms apart drop the first message, and
        // setBitrate runs once, 300 ms after the second tap, with its value.
        bitrateHandler.removeMessages(AppConstants.MESSAGE_WHAT_273);
        Message message = Message.obtain();
        message.what = AppConstants.MESSAGE_WHAT_273;
        message.arg1 = frameMode;
        bitrateHandler.sendMessageDelayed(message, SWITCH_DELAY_MS);
    }

    private void notifyCameraClosed() {
        sessionManager.release();
        // Posts the heartbeat lock with the argument false directly on the EventBus singleton.
        EventBus.getInstance().post(new Event(HeartbeatHandler.ACTION_LOCK_HEARTBEAT), false);
    }

    @Override
    protected void resetGrabState(boolean isNear) {
        // Closing sequence: preview rebuilds are blocked, the prompt manager is released, pending
        // bitrate changes are dropped, the session and recorder are torn down, and one report is
        // sent.
        super.resetGrabState(isNear);
        isActive = false;
        notifyCameraClosed();
        if (bitrateHandler != null) {
            bitrateHandler.removeMessages(AppConstants.MESSAGE_WHAT_273);
            bitrateHandler = null;
        }
        onGrabModeChanged(isNear);
        if (isRecording) {
            reportRunningTime();
        } else {
            EventReporter.trackClick("client_camera_failure");
        }
        // Calls super.finish directly, because this class's finish calls resetGrabState and would
        // loop.
        super.finish();
    }

    private void onGrabModeChanged(boolean isNear) {
        // The receiver is told only if a start tap happened. isNear false also sends ACTION_EXIT.
        if (!firstStart) {
            dispatchEvent(new Event(ConnectBroadcastHandler.ACTION_REDUCE_WINDOW_NUM));
            if (!isNear) {
                dispatchEvent(new Event(ScreenShareController.ACTION_EXIT));
            }
        }
        if (cameraPresenter != null) {
            cameraPresenter.onStop();
        }
        timeChronometer.stop();
        // Released under recorderLock, so onChannelFinished sees either the live recorder or null,
        // never one mid-release.
        synchronized (recorderLock) {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }
        releaseResources();
    }

    private void releaseResources() {
        if (cameraController != null) {
            cameraController.removeListener(this);
            cameraController.stop();
            cameraController.release();
        }
        cameraController = null;
        unsubscribeTopics(
                ScreenShareController.ACTION_RESPONSE_FAILURE,
                ScreenShareController.ACTION_RESPONSE_OUT_OF_RANGE,
                ScreenShareController.ACTION_CHANGE_RESOLUTION,
                ScreenShareController.ACTION_SERVER_EXIT,
                ScreenShareController.ACTION_CONNECT_SUCCESS,
                ScreenShareController.ACTION_CONNECT_FAILED,
                ScreenShareController.ACTION_SERVER_EXIT_NOTIFY,
                ScreenShareController.ACTION_SERVER_DENY);
        setupGestureDetector();
        // Undoes the ACTION_PUT registration from onCreate.
        dispatchEvent(new Event(ClassRegistrationController.ACTION_REMOVE), ScreenShareController.class);
    }

    private void startBlinkAnimation() {
        // Alpha goes from 1 to 0 to 1 over each second and repeats until stopped.
        blinkAnimator = ObjectAnimator.ofFloat(tipsImageView, "alpha", 1f, 0f, 1f);
        blinkAnimator.setDuration(1000);
        blinkAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        blinkAnimator.setRepeatMode(ObjectAnimator.RESTART);
        blinkAnimator.start();
    }

    private void stopBlinkAnimation() {
        if (blinkAnimator != null && blinkAnimator.isRunning()) {
            // end() jumps to the final value of 1, so the tips icon stays fully opaque while
            // paused.
            blinkAnimator.end();
        }
    }

    private void reportRunningTime() {
        // Zeroing startTime limits the duration report to one, for example when onError and
        // resetGrabState both reach here.
        if (startTime != 0) {
            EventReporter.trackDuration("client_camera_running_time", startTime);
            startTime = 0;
        }
    }

    @Override
    public void finish() {
        // Each finish call, including the one from onFinish, closes through resetGrabState with
        // isNear false.
        resetGrabState(false);
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_cancel_textView:
                resetGrabState(false);
                EventReporter.trackClick("client_camera_cancel");
                break;
            case R.id.camera_flashlight_imageView:
                toggleFlashlight();
                break;
            case R.id.camera_control_imageView:
                onControlClick();
                break;
            case R.id.camera_clarity_textView:
                toggleClarity();
                break;
            case R.id.id_camera_preview:
                if (null != recorder) {
                    recorder.onPreviewClicked();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        // Each tick adds 1000 ms. After 65 ticks elapsedMillis is 65,000, shown in the long time
        // format.
        elapsedMillis += 1000;
        chronometer.setText(TimeFormatUtils.formatDuration(elapsedMillis, "time_long_type"));
    }

    @Override
    protected boolean slideDown() {
        return true;
    }

    @Override
    protected void setupContainer() {
        // Same as the cancel button: closes with isNear false and logs the cancel click.
        resetGrabState(false);
        EventReporter.trackClick("client_camera_cancel");
    }

    @Override
    protected View getTopBarView() {
        return null;
    }

    @Override
    public void onConfirm() {
        // onConfirm closes with isNear false, so ACTION_EXIT is sent. onCancel below closes with
        // isNear true, which skips it.
        resetGrabState(false);
        EventReporter.trackClick("client_camera_cancel_request");
    }

    @Override
    public void onCancel() {
        resetGrabState(true);
    }

    @Override
    public void onBitstream(byte[] bytes, int i){
        hasFrame = true;
        // Marks that encoded data exists at the current settings, then sends the bytes tagged with
        // className.
        StreamSender.sendSpsPps(className, bytes, i);
    }

    @Override
    public void onFrameReceived(byte[] bytes, int i) {
        // Each frame also posts a heartbeat-receive event. Passing this as listener routes
        // completion to operationComplete.
        EventBus.getInstance().post(new Event(HeartbeatHandler.ACTION_HEARTBEAT_RECEIVE));
        StreamSender.sendPacketWithListener(0, bytes, i, this);
    }

    @Override
    public void onError(int i, String s) {
        // Code 10 shows the permission toast and closes with isNear true, while other codes are
        // only logged. A failure is logged for other codes or once a session has connected, and
        // any pending running time is reported.
        if (i == 10) {
            ToastUtils.showToast(this, getString(R.string.camera_permission_tips));
            resetGrabState(true);
        } else {
            Logger.error(className, s);
        }
        if (i != 10 || isRecording) {
            EventReporter.trackClick("client_camera_failure");
        }
        reportRunningTime();
    }

    public void onChannelFinished(ChannelFuture future) {
        // The recorder hears of failed sends only. The stream is paused after every completed
        // send, successful or not, until the screen releases the recorder.
        synchronized (recorderLock) {
            if (recorder == null) {
                return;
            }
            // A null future counts as no failure.
            if (future != null && !future.isSuccess()) {
                recorder.onSendFailed();
            }
            if (cameraPresenter != null) {
                cameraPresenter.pauseStream();
            }
        }
    }

    @NonNull
    @Override
    protected ImageButton getGrabButton() {
        return (ImageButton) findViewById(R.id.grab_screen_button);
    }

    @Override
    protected int onPanelHidden() {
        return 2;
    }

    @Override
    public void onPreviewStarted() {
        // Playback resumes only when data has arrived since the last pause; onTouchDown is called
        // either way.
        if (hasFrame) {
            cameraPresenter.playStream();
        }
        cameraPresenter.onTouchDown();
    }

    @Override
    public void onPreviewStopped() {
        cameraPresenter.onTouchMove();
    }
}
