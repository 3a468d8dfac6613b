/*
 * Shows a remote desktop stream through a conference SDK. onCreate reads a DesktopCastMessage,
 * starts a background HandlerThread, initialises the SDK services and a renderer, adds the render
 * view and a loading animation, then queues MSG_START_CAST. On that thread the activity connects
 * to the message's host and port, joins its room, tells the server it succeeded and attaches the
 * renderer; join errors are retried, other errors post finishWithFailure to the UI thread. The
 * first desktop frame raises ACTION_HIDE_LOADING_VIEW, which this activity also subscribes to, and
 * onDestroy queues MSG_RELEASE_CAST so the SDK is released and the thread quits on that same
 * thread.
 */
package com.renvivex.swstclient.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.synevel.maxme.jnisdk.ConferenceConfig;
import com.synevel.maxme.jnisdk.VideoQuality;
import com.synevel.maxme.sdk.MaxConferenceService;
import com.synevel.maxme.sdk.MaxMeFactory;
import com.synevel.maxme.sdk.MaxMediaService;
import com.renvivex.config.event.Event;
import com.renvivex.config.listener.EventListener;
import com.renvivex.easiair.protocol.desktopcast.DesktopCastMessage;
import com.renvivex.log.util.Logger;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.cast.DesktopCastController;
import com.renvivex.swstclient.event.ConnectBroadcastHandler;
import com.renvivex.swstclient.event.DesktopCastBroadcastHandler;
import com.renvivex.swstclient.session.SessionManager;
import com.renvivex.swstclient.util.ToastUtils;
import com.renvivex.swstclient.view.FrameAnimationView;

import java.util.HashMap;

import org.webrtc.SurfaceViewRenderer;

/**
 * 桌面投影页面
 */
public class DesktopCastActivity extends EventActivity implements MaxMediaService.IMediaEventListener, EventListener {

    /**
     * Extra holding the Serializable DesktopCastMessage.
     */
    public static final String KEY_DESKTOP_CAST_MESSAGE = "key_desktop_cast_message";

    /**
     * Message codes handled on handlerThread: start runs onFinish, release runs onConfirm.
     */
    private static final int MSG_START_CAST = 1;
    private static final int MSG_RELEASE_CAST = 2;
    /**
     * Limits retries of joinConference only: with retryCount going 0, 1, 2 a retry is queued, and
     * at 3 the cast fails, so there are at most four join attempts.
     */
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * Keys of the map passed to connectServerWithConfig.
     */
    private static final String KEY_URL = "url";
    private static final String KEY_NAME = "name";

    private FrameLayout container;

    private FrameAnimationView loadingView;

    private DesktopCastMessage castMessage;

    /**
     * Read and increased only on the handler thread.
     */
    private int retryCount;

    /**
     * 处理线程的Handler
     */
    private Handler handler;

    /**
     * 处理线程
     */
    private HandlerThread handlerThread;

    private MaxConferenceService conferenceService;
    private MaxMediaService mediaService;
    private SurfaceView videoRenderer;

    /**
     * Non-activity contexts need FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    public static void start(Context context, DesktopCastMessage castMessage) {
        Intent intent = new Intent(context, DesktopCastActivity.class);

        // 当context不是Activity的时候需要加上FLAG_ACTIVITY_NEW_TASK
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(KEY_DESKTOP_CAST_MESSAGE, castMessage);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desktop_cast);
        container = (FrameLayout) findViewById(R.id.container);
        subscribeTopics(this,
                DesktopCastBroadcastHandler.ACTION_HIDE_LOADING_VIEW,
                DesktopCastBroadcastHandler.ACTION_STOP_DESKTOP_CAST_ACTIVITY);
        castMessage = (DesktopCastMessage) getIntent().getSerializableExtra(KEY_DESKTOP_CAST_MESSAGE);
        // With no message the activity finishes and returns before the thread exists, leaving
        // handler null; onDestroy checks for that.
        if (castMessage == null) {
            finishWithFailure();
            return;
        }
        Logger.d(className, "onCreate: " + castMessage.toString());
        onPanelHidden();
        onConfirm2();
        initRenderView();
        showLoadingView();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Joining runs on handlerThread, not the UI thread.
        handler.sendMessage(handler.obtainMessage(MSG_START_CAST));
        DesktopCastController.getInstance().setStarted(true);

        // If the controller already reports stopped right after being marked started, the screen
        // closes at once.
        if (DesktopCastController.getInstance().isStopped()) {
            Logger.f(className, "onCreate error");
            finish();
        }
    }

    /**
     * 创建处理线程
     */
    private void onPanelHidden() {
        // className plus hashCode gives each instance its own thread name. Minimum priority keeps it
        // behind the UI thread.
        this.handlerThread = new HandlerThread(className + hashCode());
        this.handlerThread.setPriority(Thread.MIN_PRIORITY);
        this.handlerThread.start();
        // Bound to the thread's looper, so start, retry and release messages run one at a time in
        // posting order.
        this.handler = new Handler(this.handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_START_CAST) {
                    onFinish();
                } else if (msg.what == MSG_RELEASE_CAST) {
                    onConfirm();
                }
            }
        };

    }

    /**
     * SDK反初始化
     */
    private void onConfirm() {
        // Last step on the handler thread: detaches the listener, removes the renderer, leaves the
        // conference, drops queued messages and quits the looper, after which this handler can no
        // longer run messages.
        this.mediaService.setOnMediaEventListener(null);
        this.mediaService.removeRemoteDesktopRender();
        conferenceService.leaveConference();
        this.handler.removeCallbacksAndMessages(null);
        this.handlerThread.quit();
    }

    @Override
    protected boolean slideDown() {
        return true;
    }

    @Override
    protected void setupContainer() {

    }

    /**
     * 初始化SDK
     */
    private void onConfirm2() { // SDK 初始化 本次会议所需要的基础接口.
        // The SDK must be initialised before any service is fetched from it.
        MaxMeFactory.MAXME.init(this);
        this.conferenceService = MaxMeFactory.MAXME.getMaxConferenceService();
        ConferenceConfig config = new ConferenceConfig();
        // Audio and video auto-start are off; only the remote desktop is rendered.
        config.mAudioAutoStart = false;
        config.mVideoAutoStart = false;
        this.conferenceService.setConfiguration(config);
        this.mediaService = MaxMeFactory.MAXME.getMaxMediaService();
        this.mediaService.setOnMediaEventListener(this);
        // Created here, initialised in initRenderView and attached only after a successful join.
        this.videoRenderer = this.mediaService.createVideoRenderer(this);
    }

    @Override
    protected void onPrepare() {

    }

    /**
     * 开始投影
     */
    private void onFinish() {
        Logger.d(className, "startDesktopCast");

        // 加入会议房间
        String configUrl = castMessage.getIp() + ":" + castMessage.getPort();

        HashMap<String, String> configs = new HashMap();
        configs.put(KEY_URL, configUrl);
        configs.put(KEY_NAME, SessionManager.getInstance().getName());
        // Three outcomes: connect failure ends the cast; a nonzero join result retries; a zero
        // result tells the server true and attaches the renderer, and a nonzero attach result ends
        // the cast.
        if (conferenceService.connectServerWithConfig(configs)) {
            if (conferenceService.joinConference(castMessage.getRoomId()) == 0) {
                Logger.d(className, "mConference.joinConference");
                // startDesktopCast成功后通知服务端
                dispatchEvent(new Event(DesktopCastBroadcastHandler.ACTION_RESPONSE_DESKTOP_CAST), true);
                if (this.mediaService.addRemoteDesktopRender(videoRenderer) != 0) {
                    postCastFailure();
                }
            } else {
                Logger.f(className, "startDesktopCast joinConference error");
                setupGestureDetector();
            }
        } else {
            Logger.f(className, "startDesktopCast connectServerWithConfig error");
            postCastFailure();
        }
    }

    private void setupGestureDetector() {
        // A retry is a new message, so it runs after anything already queued.
        if (retryCount < MAX_RETRY_COUNT) {
            handler.sendMessage(handler.obtainMessage(MSG_START_CAST));
            retryCount++;
        } else {
            Logger.f(className, "onRetryDesktopCast failed");
            postCastFailure();
        }
    }

    private void postCastFailure() {
        // Called from the handler thread; container.post moves finish and the toast onto the UI
        // thread.
        container.post(new Runnable() {
            @Override
            public void run() {
                finishWithFailure();
            }
        });
    }

    private void finishWithFailure() {
        // Finishes before showing the toast; the toast uses this activity as its context.
        finish();
        ToastUtils.showToast(this, R.string.join_desktop_cast_failed);
    }

    private void initRenderView() {
        Logger.d(className, "initRenderView");
        // Any exception here finishes with failure and the renderer is never added to the
        // container.
        try {
            this.mediaService.initVideoRendererContext((SurfaceViewRenderer) videoRenderer, false);

        } catch (Exception e) {
            Logger.d(className, "initRenderView exception");
            finishWithFailure();
            return;
        }
        container.addView(videoRenderer);
    }

    /**
     * 显示加载界面
     */
    private void showLoadingView() {
        loadingView = new FrameAnimationView(this);
        loadingView.setImageResource(R.drawable.anim_connecting);
        // Square loading view of loading_view_size, centered over the video.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.loading_view_size), getResources().getDimensionPixelSize(R.dimen.loading_view_size));
        params.gravity = Gravity.CENTER;
        container.addView(loadingView, params);
    }

    @Override
    protected void onDestroy() {
        Logger.d(className, "onDestroy");
        // Notifies exit and unsubscribes first, then queues SDK release, then marks the controller
        // not started.
        dispatchEvent(new Event(ConnectBroadcastHandler.ACTION_EXIT_DESKTOP_CAST));
        unsubscribeTopics(DesktopCastBroadcastHandler.ACTION_HIDE_LOADING_VIEW,
                DesktopCastBroadcastHandler.ACTION_STOP_DESKTOP_CAST_ACTIVITY);

        if (this.handler != null) {
            // Drops pending start or retry messages so release is the next message handled.
            this.handler.removeCallbacksAndMessages(null);
            this.handler.sendMessage(this.handler.obtainMessage(MSG_RELEASE_CAST));
        }
        DesktopCastController.getInstance().setStarted(false);
        dispatchEvent(new Event(DesktopCastBroadcastHandler.ACTION_RESPONSE_DESKTOP_CAST_ACTIVITY_STOPPED));
        super.onDestroy();
    }

    @Override
    protected View getTopBarView() {
        return null;
    }

    @Override
    public void onAudioOpen(String s, int i, boolean b) {

    }

    @Override
    public void onMicrophoneVolume(int i) {

    }

    @Override
    public void onSpeakerVolume(String s, int i) {

    }

    @Override
    public void onVideoOpen(String s, boolean b) {

    }

    @Override
    public void onActiveVideoUserChanged(String s) {

    }

    @Override
    public void onVideoFirstFrameRendered(String s) {

    }

    @Override
    public void onActiveVideoFirstFrameRender(int i) {

    }

    @Override
    public void onDesktopShareEnabled(String s, boolean b) {

    }

    @Override
    public void onDesktopFirstFrameRendered(String s) {

    }

    @Override
    public void onActiveDesktopFirstFrameRender(int i) {
        // Sent through the event bus rather than hiding the view directly; onEvent handles it.
        dispatchEvent(new Event(DesktopCastBroadcastHandler.ACTION_HIDE_LOADING_VIEW));
    }

    @Override
    public void onActiveVideoEnabled(int i, String s, boolean b) {

    }

    @Override
    public void onActiveVideoQualityChanged(int i, VideoQuality videoQuality, int i1) {

    }

    @Override
    public void onVideoQualityChanged(String s, VideoQuality videoQuality, int i) {

    }

    @Override
    public void onEvent(Event event, Object... objects) {
        // Events with no name are ignored.
        if (event == null || event.getName() == null) {
            return;
        } else if (matchesName(event, DesktopCastBroadcastHandler.ACTION_HIDE_LOADING_VIEW)) {
            hideLoadingView();
        } else if (matchesName(event, DesktopCastBroadcastHandler.ACTION_STOP_DESKTOP_CAST_ACTIVITY)) {
            // The server is told false before the screen closes.
            dispatchEvent(new Event(DesktopCastBroadcastHandler.ACTION_RESPONSE_DESKTOP_CAST), false);
            finish();
        }
    }

    /**
     * 隐藏加载视图
     */
    private void hideLoadingView() {
        // Null if the activity finished before showLoadingView ran.
        if (loadingView != null) {
            loadingView.stopAnimation();
            loadingView.setVisibility(View.GONE);
        }
    }
}
