/*
 * Drives a remote-desktop session. onCreate registers the desktop and remote-control handler
 * classes, shows a RemoteScreenView and dispatches a prepare request. Every outcome then arrives
 * as a RemoteDesktopHandler topic handled by desktopEventListener: success starts a remote-control
 * request, while failure, denial, timeout and server close lead to dialogs or finish. A
 * window-lock topic, queried on each onStart, shows or hides a lock dialog. Cleanup is gathered in
 * finish.
 */
package com.renvivex.swstclient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evrebex.liblink.jni.H264JNI;
import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.listener.EventListener;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.event.ClassRegistrationController;
import com.renvivex.swstclient.event.ConnectBroadcastHandler;
import com.renvivex.swstclient.event.HeartbeatHandler;
import com.renvivex.swstclient.event.RemoteControlHandler;
import com.renvivex.swstclient.event.RemoteDesktopHandler;
import com.renvivex.swstclient.prompt.PromptListener;
import com.renvivex.swstclient.prompt.PromptManager;
import com.renvivex.swstclient.util.AppConstants;
import com.renvivex.swstclient.util.ChannelUtils;
import com.renvivex.swstclient.util.DialogUtils;
import com.renvivex.swstclient.util.EventReporter;
import com.renvivex.swstclient.util.SystemInfoUtils;
import com.renvivex.swstclient.view.RemoteScreenView;

public class RemoteDesktopActivity extends EventActivity implements PromptListener {

    private PromptManager mirrorManager = PromptManager.getInstance();
    private RemoteScreenView desktopView;
    /**
     * Set true by the out-of-limitation, fail and server-deny events, and false by timeout and
     * success. While it is true, releaseResources sends no stop requests.
     */
    private boolean connected;
    /**
     * Set once ACTION_SUCCESS has dispatched the remote-control start request, so that
     * releaseResources also sends the matching stop request.
     */
    private boolean requestStarted;
    /**
     * Set when the server closes the session; like connected, it suppresses the stop requests in
     * releaseResources.
     */
    private boolean occupiedByOther;
    /**
     * Holds elapsedRealtime at ACTION_SUCCESS. Zero means no session ran, and finish then skips
     * the duration report.
     */
    private long startTime;
    /**
     * True while the server reports the window as locked; showTimeoutDialog does nothing in that
     * state.
     */
    private boolean sessionEnded;
    private static final int PAD_WIDTH = 30;

    /**
     * Each branch compares the event with equals; only the topics subscribed in onPanelHidden can
     * arrive here.
     */
    private EventListener desktopEventListener = new EventListener() {
        @Override
        public void onEvent(Event event, Object... args) {
            if (event.equals(RemoteDesktopHandler.ACTION_QUIT)) {
                finish();
            } else if (event.equals(RemoteDesktopHandler.ACTION_KEYBOARD)) {
                desktopView.toggleKeyboard();
            } else if (event.equals(RemoteDesktopHandler.ACTION_OUT_OF_LIMITATION)) {
                setupGestureDetector();
                connected = true;
                desktopView.hideConnecting();
                mirrorManager.dismissAll(RemoteDesktopActivity.this);
                onFinish();
            } else if (event.equals(RemoteDesktopHandler.ACTION_TIMEOUT)) {
                connected = false;
                showTimeoutDialog();
                desktopView.hideConnecting();
                onFinish();
            } else if (event.equals(RemoteDesktopHandler.ACTION_PREPARE_REQUEST)) {
                if (!mirrorManager.isDialog()) {
                    desktopView.showConnecting();
                }
                mirrorManager.show(RemoteDesktopActivity.this, !ChannelUtils.isHraDevice());
            } else if (event.equals(RemoteDesktopHandler.ACTION_SUCCESS)) {
                connected = false;
                desktopView.hideConnecting();
                mirrorManager.dismissAll(RemoteDesktopActivity.this);
                // Starts remote control right after the desktop request succeeds; requestStarted
                // records that a stop request must follow in releaseResources.
                dispatchEvent(new Event(RemoteControlHandler.ACTION_START_REQUEST), 2);
                requestStarted = true;
                startTime = SystemClock.elapsedRealtime();
            } else if (event.equals(RemoteDesktopHandler.ACTION_FAIL)) {
                connected = true;
                // The failure payload is either a ready message string or an Integer string
                // resource id, which onRotationChanged pads and shows.
                if (args[0] instanceof String) {
                    showMessage((String) args[0]);
                } else {
                    onRotationChanged((Integer) args[0]);
                }
                onFinish();
            } else if (event.equals(RemoteDesktopHandler.ACTION_SERVER_DENY)) {
                connected = true;
                mirrorManager.dismissAll(RemoteDesktopActivity.this);
                mirrorManager.showSecondary(RemoteDesktopActivity.this, !ChannelUtils.isHraDevice());
            } else if (event.equals(RemoteDesktopHandler.ACTION_SERVER_CLOSE)) {
                // When the close argument is 2, the user must acknowledge the occupied message
                // before the flag is set and the activity finishes; any other value finishes at
                // once.
                if ((Integer) args[0] == 2) {
                    DialogUtils.showMessageDialog(RemoteDesktopActivity.this,
                            R.string.master_control_occupy, new Runnable() {
                                @Override
                                public void run() {
                                    occupiedByOther = true;
                                    finish();

                                }
                            });
                } else {
                    occupiedByOther = true;
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventReporter.trackFirstUseFunction("desktop");
        // The handler classes registered here are removed by the ACTION_REMOVE dispatch in
        // releaseResources.
        dispatchEvent(new Event(ClassRegistrationController.ACTION_PUT), RemoteDesktopHandler.class, RemoteControlHandler.class);

        desktopView = new RemoteScreenView(this);
        setContentView(desktopView);
        // The desktop listener is subscribed before the prepare request below is dispatched, so it
        // can receive ACTION_PREPARE_REQUEST and show the connecting state.
        onPanelHidden();

        dispatchEvent(new Event(RemoteDesktopHandler.ACTION_PREPARE_REQUEST));
        // The lock state arrives as an int, and 1 means ended. Any other value clears sessionEnded
        // and dismisses the lock dialog.
        subscribeTopics(new EventListener() {
            @Override
            public void onEvent(Event event, Object... args) {
                if (event.equals(ConnectBroadcastHandler.ACTION_SERVER_LOCK_WINDOW)) {
                    int ret = (int) args[0];
                    setSessionEnded(ret == 1);
                }
            }
        }, ConnectBroadcastHandler.ACTION_SERVER_LOCK_WINDOW);
        mirrorManager.setListener(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void setupTitle() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asks for the current window-lock state each time the activity starts; the answer comes
        // back through the ACTION_SERVER_LOCK_WINDOW subscription made in onCreate.
        dispatchEvent(new Event(ConnectBroadcastHandler.ACTION_QUERY_WINDOW_LOCK));
    }

    /**
     * When ended, the lock dialog's action finishes the activity, and sessionEnded keeps the
     * timeout dialog from appearing.
     */
    protected void setSessionEnded(boolean ended) {
        if (ended) {
            sessionEnded = true;
            DialogUtils.showLockDialog(this, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        } else {
            sessionEnded = false;
            DialogUtils.dismissLockDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the lock topic is removed here; the desktop topics are removed by releaseResources
        // when finish runs.
        unsubscribeTopics(ConnectBroadcastHandler.ACTION_SERVER_LOCK_WINDOW);
    }

    @Override
    protected boolean slideDown() {
        return false;
    }

    @Override
    protected void setupContainer() {
    }

    @Override
    protected View getTopBarView() {
        return null;
    }

    /**
     * Subscribes the desktop listener to all nine RemoteDesktopHandler topics; releaseResources
     * unsubscribes the same nine.
     */
    private void onPanelHidden() {
        subscribeTopics(desktopEventListener,
                RemoteDesktopHandler.ACTION_QUIT, RemoteDesktopHandler.ACTION_KEYBOARD,
                RemoteDesktopHandler.ACTION_OUT_OF_LIMITATION, RemoteDesktopHandler.ACTION_TIMEOUT,
                RemoteDesktopHandler.ACTION_PREPARE_REQUEST, RemoteDesktopHandler.ACTION_SUCCESS,
                RemoteDesktopHandler.ACTION_FAIL, RemoteDesktopHandler.ACTION_SERVER_DENY,
                RemoteDesktopHandler.ACTION_SERVER_CLOSE);
    }

    private void onFinish() {
        EventReporter.trackClick("client_desktop_mirror_failure");
    }

    /**
     * Shows the control-occupied message. Acknowledging it dispatches ACTION_QUIT, which the
     * desktop listener turns into finish.
     */
    private void setupGestureDetector() {
        DialogUtils.showMessageDialog(this, R.string.control_occupy, new Runnable() {
            @Override
            public void run() {
                dispatchEvent(new Event(RemoteDesktopHandler.ACTION_QUIT));
            }
        });
    }

    /**
     * Treats its argument as a string resource id, pads the text to PAD_WIDTH and shows it in the
     * quit dialog.
     */
    private void onRotationChanged(int mode) {
        showMessage(getPaddedString(mode));
    }

    /**
     * Shows a non-cancelable dialog whose only button dispatches ACTION_QUIT, so the activity
     * closes through the same listener path as other quits.
     */
    private void showMessage(String message) {
        AlertDialog dialog = new AlertDialog.Builder(this, com.renvivex.easiair.protocol.R.style.Theme_AppCompat_Dialog).setMessage(message)
                .setPositiveButton(R.string.desktop_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dispatchEvent(new Event(RemoteDesktopHandler.ACTION_QUIT));
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        DialogUtils.setDialogWidthRatio(dialog, AppConstants.DEFAULT_SCALE);
    }

    /**
     * Retry dispatches ACTION_PREPARE_REQUEST again and restarts the flow; cancel finishes the
     * activity. The width is first set to half the cached screen width (960 px on a 1920 px
     * screen), and DialogUtils then applies DEFAULT_SCALE after show.
     */
    private void showTimeoutDialog() {
        if (!sessionEnded) {
            AlertDialog dialog = new AlertDialog.Builder(this, com.renvivex.easiair.protocol.R.style.Theme_AppCompat_Dialog).setMessage(getPaddedString(R.string.desktop_timeout))
                    .setPositiveButton(R.string.about_retry_update, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dispatchEvent(new Event(RemoteDesktopHandler.ACTION_PREPARE_REQUEST));
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).create();
            setDialogWidth(dialog);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            DialogUtils.setDialogWidthRatio(dialog, AppConstants.DEFAULT_SCALE);
        }
    }

    /**
     * Appends spaces until the text is PAD_WIDTH long. A 12-character string gets 18 spaces; a
     * string of 30 or more characters is returned unchanged.
     */
    private String getPaddedString(int id) {
        StringBuilder builder = new StringBuilder();
        builder.append(getString(id));
        while (builder.length() < PAD_WIDTH) {
            builder.append('\u0020');
        }
        return builder.toString();
    }

    private void setDialogWidth(AlertDialog dialog) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) (SystemInfoUtils.getCachedScreenWidth() * 0.5);
        window.setAttributes(layoutParams);
    }

    /**
     * Releases the prompt manager and posts ACTION_LOCK_HEARTBEAT with false on the event bus.
     */
    private void stopMirror() {
        mirrorManager.release();
        EventBus.getInstance().post(new Event(HeartbeatHandler.ACTION_LOCK_HEARTBEAT), false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A delete key press goes to the desktop view, whose return value decides whether the key
        // is consumed; other keys fall through to the default handling.
        if (KeyEvent.KEYCODE_DEL == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
            return desktopView.setKeyboardInput(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The exit paths in this class call finish, so cleanup runs here before the activity closes.
     * The run time is reported only if ACTION_SUCCESS set startTime.
     */
    @Override
    public void finish() {
        releaseResources();
        if (startTime != 0) {
            EventReporter.trackDuration("client_desktop_mirror_running_time", startTime);
        }
        super.finish();
    }

    private void releaseResources() {
        // Stop requests are sent only when neither connected nor occupiedByOther is set. The
        // remote-control stop is added only if its start was requested.
        if (!connected && !occupiedByOther) {
            if (requestStarted) {
                dispatchEvent(new Event(RemoteControlHandler.ACTION_STOP_REQUEST));
            }
            dispatchEvent(new Event(RemoteDesktopHandler.ACTION_STOP_REQUEST));
        }
        stopMirror();
        // Releases the native H.264 instance registered under the remote_screen key.
        H264JNI.getInstance("remote_screen").release();
        unsubscribeTopics(RemoteDesktopHandler.ACTION_QUIT, RemoteDesktopHandler.ACTION_KEYBOARD,
                RemoteDesktopHandler.ACTION_OUT_OF_LIMITATION, RemoteDesktopHandler.ACTION_TIMEOUT,
                RemoteDesktopHandler.ACTION_PREPARE_REQUEST, RemoteDesktopHandler.ACTION_SUCCESS,
                RemoteDesktopHandler.ACTION_FAIL, RemoteDesktopHandler.ACTION_SERVER_DENY,
                RemoteDesktopHandler.ACTION_SERVER_CLOSE);
        dispatchEvent(new Event(ClassRegistrationController.ACTION_REMOVE), RemoteDesktopHandler.class, RemoteControlHandler.class);
    }

    @Override
    public void onConfirm() {
        finish();
        EventReporter.trackClick("client_desktop_mirror_cancel_request");
    }

    @Override
    public void onCancel() {
        finish();
    }
}
