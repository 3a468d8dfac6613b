/*
 * Runs screen sharing for the mirroring view. Clicks on its controls carry an action code in their
 * tag and start or stop sharing through MirrorCallback. Recorder setup, resolution changes and
 * release run one at a time on a private HandlerThread fed by messages. The recorder hands encoded
 * frames back through the listener methods, which send them with StreamSender. Those methods count
 * frames still in flight, so at most three are queued once the encoder is producing output. Send
 * results, skipped frames and encoder start feed a BitrateController, whose new bitrates are
 * written back into the recorder; success, failure and heartbeat events go out on the EventBus.
 */
package com.renvivex.swstclient.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.log.util.Logger;
import com.renvivex.recorder.RecorderException;
import com.renvivex.recorder.capture.FrameListener;
import com.renvivex.recorder.codec.CommandEvent;
import com.renvivex.recorder.codec.EncoderMonitor;
import com.renvivex.recorder.screen.ScreenRecorder;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.ConnectSettings;
import com.renvivex.swstclient.connection.VideoClient;
import com.renvivex.swstclient.event.ConnectBroadcastHandler;
import com.renvivex.swstclient.event.HeartbeatHandler;
import com.renvivex.swstclient.event.ScreenShareHandler;
import com.renvivex.swstclient.input.BitrateController;
import com.renvivex.swstclient.prompt.PromptManager;
import com.renvivex.swstclient.util.AppConstants;
import com.renvivex.swstclient.util.ClickThrottle;
import com.renvivex.swstclient.util.DialogUtils;
import com.renvivex.swstclient.util.EventReporter;
import com.renvivex.swstclient.util.StreamSender;
import com.renvivex.swstclient.util.SystemInfoUtils;
import com.renvivex.swstclient.view.ConnectBGAnimationView;
import com.renvivex.swstclient.view.ScreenMirroringView;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.util.HashMap;

public class ScreenMirrorController
        implements View.OnClickListener, CommandEvent.CommandListener, EncoderMonitor.EncoderListener,
        FrameListener, BitrateController.BitrateListener, ChannelFutureListener {
    private static final String TAG = ScreenMirrorController.class.getSimpleName();
    /**
     * These are worker-thread messages. Start messages carry the width in arg1 and the height in
     * arg2; the retry message carries them too, but its handler reads the stored fields instead.
     */
    private static final int MSG_START_MIRROR = 0x123;
    private static final int MSG_STOP_MIRROR = 0x124;
    private static final int MSG_CHANGE_RESOLUTION = 0x125;

    /**
     * Each clickable control is expected to carry one of these as an Integer tag. onClick casts
     * the tag, so a control without one throws, and an unknown code is ignored.
     */
    public static final int ACTION_STOP = 0;
    public static final int ACTION_START = 1;
    public static final int ACTION_SWITCH = 2;
    public static final int ACTION_FULL_SCREEN = 3;

    private ScreenMirroringView mirrorView;
    private ScreenRecorder recorder;
    private MediaProjection projection;

    private MirrorCallback callback;

    /**
     * True from startScreen until stop; changeScreenResolution drops requests while it is false.
     */
    private boolean mirroring;

    /**
     * Counts consecutive retries triggered by onError; it is reset whenever the encoder emits
     * output.
     */
    private int retryCount;
    private static final int MAX_RETRIES = 3;

    // if there are multiple frames waiting for send process in net thread,
    // this controller would not let more frame send into queue
    private static final int MAX_PENDING_FRAMES = 3;
    /**
     * Frames handed to the network and not yet completed. The count goes up in onFrameRequested
     * and down in onSendComplete, both under a lock on this. It is set to 0 when a start or retry
     * message is handled.
     */
    private int pendingFrames;

    private HandlerThread thread;
    private Handler handler;

    // current screen resolution
    private int width;
    private int height;

    /**
     * Adjusts the bitrate from sent and dropped frames; lastFrameTime limits how often drops are
     * reported in onFrameSkipped.
     */
    private BitrateController frameController;
    private long lastFrameTime;

    private Context context;

    // set once the encoder has produced output
    private boolean encoderReady;

    /*处理开始、停止mirror并监听比特率变化*/
    public ScreenMirrorController(ScreenMirroringView view) {
        context = view.getContext();
        mirrorView = view;
        mirrorView.setControlClickListener(this);
        frameController = new BitrateController(this);
        // The worker thread lives as long as the controller and ends only in release().
        thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_START_MIRROR:
                        startMirror(msg);
                        pendingFrames = 0;
                        break;
                    case MSG_STOP_MIRROR:
                        stopMirror();
                        break;
                    case MSG_CHANGE_RESOLUTION:
                        pendingFrames = 0;
                        // Reapplies the last stored size; the message arguments are not read here.
                        applyResolution(width, height);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void stopMirror() {
        Logger.debug(TAG, "stopMirror");
        // The projection is stopped here only when no recorder was built; otherwise only the
        // recorder is released and the projection field is kept.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        } else if (projection != null) {
            projection.stop();
            projection = null;
        }
        width = 0;
        height = 0;
    }

    private void startMirror(Message msg) {
        Logger.debug(TAG, "startMirror");
        // The first start builds and starts the recorder; while a recorder exists, a later start
        // is treated as a resolution change.
        int screenWidth = msg.arg1;
        int screenHeight = msg.arg2;
        if (recorder == null) {
            initScreenRecorder(screenWidth, screenHeight);
            // If construction threw, recorder stays null, nothing starts and no failure event is
            // posted from here.
            if (recorder != null) {
                recorder.start();
            }
        } else {
            changeResolution(screenWidth, screenHeight);
        }
    }

    private void initScreenRecorder(int scaleWidth, int scaleHeight) {
        Logger.debug(TAG, "initScreenRecorder");
        try {
            // Captures at the cached full screen size and scales to the requested size, using
            // whatever projection setMediaProjection stored.
            recorder = new ScreenRecorder(projection, SystemInfoUtils.getCachedScreenWidth(),
                    SystemInfoUtils.getCachedScreenHeight(), scaleWidth, scaleHeight);
            recorder.setFrameListener(this);
            recorder.setEncoderListener(this);
            recorder.setCommandListener(this);

            // The size is stored only after the constructor succeeds, so a failed build leaves the
            // previous values.
            width = scaleWidth;
            height = scaleHeight;
        } catch (RecorderException e) {
            Logger.error(TAG, "initScreenRecorder: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void startScreen(int width, int height) {
        Logger.debug(TAG, "startScreen: " + width);
        Message msg = handler.obtainMessage(MSG_START_MIRROR, width, height);
        handler.sendMessage(msg);
        // The flag is set on the calling thread right after queueing, so a following
        // changeScreenResolution is accepted even before the worker has built the recorder.
        mirroring = true;
    }

    /*改变分辨率*/
    public void changeScreenResolution(int width, int height) {
        Logger.debug(TAG, "changeScreenResolution: " + width);
        if (!mirroring) {
            Logger.debug(TAG,"changeScreenResolution return");
            return;
        }
        // This reuses MSG_START_MIRROR, so the worker builds a recorder if none exists and
        // otherwise goes through changeResolution.
        Message msg = handler.obtainMessage(MSG_START_MIRROR, width, height);
        handler.sendMessage(msg);
    }

    /*停止mirror*/
    public void stop() {
        Logger.debug(TAG, "stop");
        mirrorView.dismissGrabPopup();
        mirroring = false;
        // Drops queued starts, resolution retries and stops, so a pending start or retry cannot
        // run after this stop and only one stop stays queued.
        handler.removeMessages(MSG_START_MIRROR);
        handler.removeMessages(MSG_CHANGE_RESOLUTION);
        handler.removeMessages(MSG_STOP_MIRROR);
        handler.sendEmptyMessage(MSG_STOP_MIRROR);
        frameController.stop();
    }

    /*改变分辨率*/
    private void changeResolution(int width, int height) {
        Logger.debug(TAG, "changeResolution: " + width);

        if(recorder == null){
            Logger.debug(TAG, "changeResolution mScreenRecorder is null to return");
            return ;
        }

        // Example: with 1280x720 stored, a request for 1280x720 only refreshes the recorder, while
        // a request for 1920x1080 is stored and applied with a key frame request.
        if (width == this.width && height == this.height) {
            Logger.debug(TAG, "changeResolution return");
            recorder.refresh();
        } else {
            this.width = width;
            this.height = height;
            applyResolution(width, height);
        }
    }

    private void applyResolution(int width, int height) {
        recorder.setResolution(width, height);
        recorder.requestKeyFrame();
        // Clearing encoderReady stops onFrameRequested from skipping frames until the encoder
        // produces output again after the change.
        encoderReady = false;
    }

    /*调整分辨率*/
    public void resizeRecorder(int width, int height) {
        // This runs on the caller's thread, not the worker, and expects a recorder to exist.
        recorder.resize(width, height);
        encoderReady = false;
    }


    public void showMirrorView() {
        mirrorView.showIdleState();
        // The shared background animation collapses here and expands in showMirrorControls, in
        // both cases only while ConnectSettings.isPinVerified() is true.
        if (ConnectSettings.isPinVerified()) {
            ConnectBGAnimationView.getGlobalView().collapse();
        }
    }

    public void pauseMirrorView() {
        mirrorView.onShareReady();
    }

    public void resumeMirrorView() {
        mirrorView.showSharingState();
    }

    public void showRemoteCursor() {
        mirrorView.startConnecting();
    }

    public void hideRemoteCursor() {
        mirrorView.stopConnecting();
    }

    public void showMirrorControls() {
        mirrorView.onSharedConnected();
        if (ConnectSettings.isPinVerified()) {
            ConnectBGAnimationView.getGlobalView().expand();
        }
    }

    public void release() {
        mirrorView.releaseConnectingAnimation();
        stop();
        // stop() has just queued MSG_STOP_MIRROR with no delay. quitSafely still delivers messages
        // that are already due, so the recorder is released before the worker thread ends.
        thread.quitSafely();
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        projection = mediaProjection;
    }

    public void setCallback(MirrorCallback callback) {
        this.callback = callback;
    }

    public void refreshMirror() {
        // Restores the sharing view and controls only while the video client exists and is
        // connected; otherwise the view is left as it is.
        if (VideoClient.isActive() && VideoClient.getInstance().isConnected()) {
            resumeMirrorView();
            showMirrorControls();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks inside the throttle window are dropped, including programmatic ones from
        // clickMirrorButton.
        if (!ClickThrottle.tryAcquire()) {
            return;
        }
        int action = (int) v.getTag();
        handleAction(action);
    }

    public void setMirrorState(int state) {
        mirrorView.onStateChanged(state);
    }

    public void clickMirrorButton() {
        onClick(mirrorView.getMirrorButton());
    }

    public void requestRemoteStart() {
        Logger.debug(TAG, "remoteStartScreen");
        startRemoteScreen(true);
    }

    public void resetView() {
        mirrorView.resetState();
    }

    public void setViewActive(boolean active) {
        mirrorView.updateGrabButton(active);
    }

    private void handleAction(int action) {
        switch (action) {
            case ACTION_START:
                // Starting goes ahead only when SystemInfoUtils.showLockModeHint returns false.
                if (!SystemInfoUtils.showLockModeHint(context)) {
                    startRemoteScreen(false);
                }
                break;
            case ACTION_STOP:
                stopRemoteScreen();
                break;
            case ACTION_SWITCH:
                showFullScreenDialog();
                mirrorView.dismissGrabPopup();
                break;
            case ACTION_FULL_SCREEN:
                disableFullScreenSwitch();
                break;
        }
    }

    /**
     * Turns full-screen grab off by restoring the grab button and posting ACTION_GRAB_SCREEN with
     * false; the dialog's yes button posts true.
     */
    private void disableFullScreenSwitch() {
        mirrorView.showGrabButton();
        EventBus.getInstance().post(new Event(ConnectBroadcastHandler.ACTION_GRAB_SCREEN), false);
        mirrorView.dismissGrabPopup();
        EventReporter.trackEvent("client_full_screen_switch",
                "switch_state", "off");
    }

    /**
     * Button starts pass false and requestRemoteStart passes true. The callback carries out the
     * start, and the sharing state is shown only when no prompt dialog is up.
     */
    private void startRemoteScreen(boolean requestedByServer) {
        Logger.debug(TAG, "remoteStartScreen: " + requestedByServer);
        if (callback != null) {
            callback.onStartRequested(requestedByServer);
        }
        if (!PromptManager.getInstance().isDialog()) {
            resumeMirrorView();
        }
        reportScreenStart();
    }

    /**
     * The callback carries out the stop; this side only hides the connecting indicator and records
     * the stop and the end of the running-time event.
     */
    private void stopRemoteScreen() {
        if (callback != null) {
            callback.onStopRequested();
        }
        hideRemoteCursor();
        reportScreenStop();
    }

    private void reportScreenStart() {
        EventReporter.trackFirstUseFunction("screen");
        EventReporter.trackClick("client_push_screen_start");
    }

    private void reportScreenStop() {
        EventReporter.endTimedEvent("client_push_screen_running_time");
        EventReporter.trackClick("client_push_screen_stop");
    }

    private void showFullScreenDialog() {
        EventReporter.trackEvent("client_full_screen_switch",
                "switch_state", "on");
        AlertDialog fullScreen = new AlertDialog.Builder(context,
                com.renvivex.easiair.protocol.R.style.Theme_AppCompat_Light_Dialog).
                setTitle(R.string.mirror_occupy_title)
                .setMessage(R.string.mirror_occupy_content).
                        setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        mirrorView.showCancelGrabButton();
                                        EventBus.getInstance().post(new Event(ConnectBroadcastHandler.ACTION_GRAB_SCREEN), true);
                                        EventReporter.trackClick("client_full_screen_confirm");
                                    }
                                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventReporter.trackClick("client_full_screen_cancel");
                    }
                })
                .create();
        // Neither back nor an outside tap dismisses the dialog, so the user must answer. Only yes
        // posts ACTION_GRAB_SCREEN with true and switches to the cancel-grab button.
        fullScreen.setCancelable(false);
        fullScreen.setCanceledOnTouchOutside(false);
        fullScreen.show();
        DialogUtils.setDialogWidthRatio(fullScreen, AppConstants.DEFAULT_SCALE);
    }

    @Override
    public void onEncodedFrame(byte[] data, int length) {
        // Each time encoder output arrives, it marks the encoder as ready, clears the retry count
        // and posts a start-success event; the bytes go out through StreamSender.sendSpsPps.
        encoderReady = true;
        retryCount = 0;
        EventBus.getInstance().post(new Event(ScreenShareHandler.ACTION_START_SUCCESS));
        StreamSender.sendSpsPps(TAG, data, length);
    }

    @Override
    public void onFrameSend(byte[] data, int length) {
        // Every sent frame also posts a heartbeat event. This controller is the completion
        // listener, so each frame's result reaches onSendComplete.
        EventBus.getInstance().post(new Event(HeartbeatHandler.ACTION_HEARTBEAT_RECEIVE));
        StreamSender.sendPacketWithListener(0, data, length, this);
    }

    @Override
    public void onError(int code, String msg) {
        Logger.error(TAG, "onError: " + code + ", " + msg);
        // error codes 15 and 1: retry at the current resolution a limited number of times
        if ((code == 15 || code == 1) && retryCount < MAX_RETRIES) {
            // Example: three errors with code 15 queue three retries. A fourth error, with no
            // encoder output in between to reset the count, posts ACTION_START_FAIL with -1.
            Message m = handler.obtainMessage(MSG_CHANGE_RESOLUTION, width, height);
            handler.sendMessage(m);
            ++retryCount;
        } else {
            // otherwise report the failure
            EventBus.getInstance().post(new Event(ScreenShareHandler.ACTION_START_FAIL), -1);
        }
    }

    @Override
    public void operationComplete(ChannelFuture future) {
        onSendComplete(future);
    }

    public void onSendComplete(ChannelFuture result) {
        if (recorder != null) {
            // A failed send asks for a key frame, which decodes without earlier frames, so the
            // stream can recover from the lost one. After stop the recorder is null, and results
            // are ignored with pendingFrames left unchanged.
            if (result != null && !result.isSuccess()) {
                recorder.requestKeyFrame();
            }
            synchronized (this) {
                --pendingFrames;
            }
            recorder.releaseFrame();
        }
    }

    @Override
    public void onFrameRequested() {
        boolean skip;
        synchronized (this) {
            // Frames are skipped only after the encoder has produced output and three or more are
            // in flight, and a skipped frame is not counted. Example: pendingFrames 3 with
            // encoderReady true skips the frame, while pendingFrames 2 lets it through and raises
            // the count to 3.
            skip = encoderReady && pendingFrames >= MAX_PENDING_FRAMES;
            if (!skip) {
                ++pendingFrames;
            }
        }
        if (skip) {
            recorder.skipFrame();
        }
        // Skipped or not, the request counts as a sent frame for the bitrate controller and resets
        // the drop-report clock.
        lastFrameTime = System.currentTimeMillis();
        frameController.onFrameSent();
    }

    @Override
    public void onFrameSkipped() {
        // Drops are reported at most once per 40 ms since the last frame request or report, so a
        // burst of skips counts as one drop instead of many.
        if (System.currentTimeMillis() - lastFrameTime > 40L) {
            frameController.onFrameDropped();
            lastFrameTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onBitrateChanged(int bitrate) {
        Logger.info(TAG, "onBitrateShouldChange: " + bitrate);
        // The catch covers a recorder that stopMirror cleared before the new bitrate arrived. Each
        // change also requests a key frame and restarts the controller.
        try {
            HashMap<String, Integer> map = new HashMap<>();
            map.put("bitrate", bitrate);
            recorder.setParameters(map);
            recorder.requestKeyFrame();
            frameController.start();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    // seed the bitrate controller from the encoder size
    @Override
    public void onEncoderStarted(int width, int height) {
        Logger.info(TAG, "onEncoderStart: " + width + ", " + height);
        // Example: a 1280x720 encoder gives 1280 * 720 * 3 = 2764800 as the starting bitrate.
        frameController.setBitrate(width * height * 3);
        frameController.start();
    }

    // callbacks for start and stop requests
    public interface MirrorCallback {
        void onStartRequested(boolean requestedByServer);

        void onStopRequested();
    }
}
