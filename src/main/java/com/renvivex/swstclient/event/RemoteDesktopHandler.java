/*
 * Drives a remote-desktop request with a 10-second response timeout. ACTION_PREPARE_REQUEST
 * reports the screen size to the server in command group 4 and arms the timeout. The server's
 * reply, arriving as ACTION_RECEIVE, either connects RemoteDesktopClient to the video port or
 * becomes a failure event. The pending message 274 on the main-thread Handler is shared state. The
 * stop path, the forwarded ending actions and the -100, -102 and other failure replies remove it.
 * If it fires first, it sends the stop command, disconnects and posts ACTION_TIMEOUT.
 */
package com.renvivex.swstclient.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.handler.BaseActionHandler;
import com.renvivex.easiair.protocol.BaseResponse;
import com.renvivex.easiair.protocol.CloseBaseResponse;
import com.renvivex.easiair.protocol.WindowSize;
import com.renvivex.easiair.protocol.remotedesktop.RemoteDesktopResponse;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.connection.CommandClient;
import com.renvivex.swstclient.connection.RemoteDesktopClient;
import com.renvivex.swstclient.prompt.PromptManager;
import com.renvivex.swstclient.util.MessageHelper;
import com.renvivex.swstclient.util.SystemInfoUtils;

public class RemoteDesktopHandler extends BaseActionHandler {
    /**
     * The delay before message 274 is handled, unless one of the ending paths has removed it
     * first.
     */
    private static final int TIMEOUT_MS = 10 * 1000;
    private static final String PREFIX = RemoteDesktopHandler.class.getName() + ".";

    public static final String ACTION_PREPARE_REQUEST = PREFIX + "prepare_request";
    public static final String ACTION_START_REQUEST = PREFIX + "start_request";
    public static final String ACTION_STOP_REQUEST = PREFIX + "stop_request";
    public static final String ACTION_RECEIVE = PREFIX + "action_receive";
    public static final String ACTION_QUIT = PREFIX + "quit";
    public static final String ACTION_KEYBOARD = PREFIX + "keyboard";
    public static final String ACTION_OUT_OF_LIMITATION = PREFIX + "out_of_limitation";
    public static final String ACTION_TIMEOUT = PREFIX + "timeout";
    public static final String ACTION_SUCCESS = PREFIX + "success";
    public static final String ACTION_FAIL = PREFIX + "fail";
    public static final String ACTION_SERVER_DENY = PREFIX + "action_server_deny";

    public static final String ACTION_SERVER_CLOSE = PREFIX + "action_server_close";

    public RemoteDesktopHandler(EventBus bus) {
        super(bus, ACTION_PREPARE_REQUEST, ACTION_STOP_REQUEST, ACTION_START_REQUEST, ACTION_RECEIVE,
                ACTION_QUIT, ACTION_KEYBOARD, ACTION_OUT_OF_LIMITATION, ACTION_TIMEOUT, ACTION_SUCCESS,
                ACTION_FAIL, ACTION_SERVER_DENY,ACTION_SERVER_CLOSE);


    }

    @Override
    public void onEvent(Event event, Object... params) {
        if (event == null || event.getAction() == null) {
            return;
        }

        if (event.equals(ACTION_PREPARE_REQUEST)) {
            send(event);
            sendWindowSize();
            // While a prompt dialog is showing, no timeout is armed, so the request waits without
            // a time limit.
            if (!PromptManager.getInstance().isDialog()) {
                timeoutHandler.sendEmptyMessageDelayed(274, TIMEOUT_MS);
            }
        } else if (event.equals(ACTION_START_REQUEST)) {
            sendStart();
        } else if (event.equals(ACTION_STOP_REQUEST)) {
            // Cancelled before stopping so the timeout cannot send a second stop and a timeout
            // event after this one.
            timeoutHandler.removeMessages(274);
            RemoteDesktopClient.getInstance().disconnect();
            sendStop();
        } else if (event.equals(ACTION_RECEIVE)) {
            onReceive(params);
        } else if (event.equals(ACTION_QUIT)
                || event.equals(ACTION_KEYBOARD)
                || event.equals(ACTION_TIMEOUT)
                || event.equals(ACTION_OUT_OF_LIMITATION)
                || event.equals(ACTION_SUCCESS)) {
            // Each of these actions ends the wait, so the pending timeout is dropped after the
            // event is forwarded.
            send(event);
            timeoutHandler.removeMessages(274);
        }
    }

    private void sendWindowSize() {
        WindowSize windowSize = new WindowSize();
        // Width gets the larger side and height the smaller one, so the server always receives
        // landscape values. For example, a 1080x1920 portrait screen is sent as 1920x1080.
        int maxValue = SystemInfoUtils.getScreenWidth() > SystemInfoUtils.getScreenHeight() ? SystemInfoUtils
                .getScreenWidth() : SystemInfoUtils.getScreenHeight();
        int minValue = SystemInfoUtils.getScreenWidth() < SystemInfoUtils.getScreenHeight() ? SystemInfoUtils
                .getScreenWidth() : SystemInfoUtils.getScreenHeight();
        windowSize.setScreenWidth(maxValue);
        windowSize.setScreenHeight(minValue);
        MessageHelper.sendCommand((byte) 4, (byte) 1, windowSize);
    }

    private void sendStart() {
        MessageHelper.sendCommand((byte) 4, (byte) 2);
    }

    private void sendStop() {
        MessageHelper.sendCommand((byte) 4, (byte) 3);
    }

    private void onReceive(Object... params) {
        dispatchResponse((com.renvivex.easiair.protocol.Message) params[0]);
    }

    private void dispatchResponse(com.renvivex.easiair.protocol.Message message) {
        switch (message.getCommandId()) {
            // 远程桌面请求结果
            case 101:
                onRemoteDesktopResponse(message);
                break;
            // 服务端关闭
            case 103:
                send(new Event(ACTION_SERVER_CLOSE),
                        ((CloseBaseResponse) message).getType());
                break;
            default:
                break;
        }
    }

    private void onRemoteDesktopResponse(com.renvivex.easiair.protocol.Message message) {
        RemoteDesktopResponse response = (RemoteDesktopResponse) message;
        // On success the timeout stays armed here; it is cleared when ACTION_SUCCESS or another
        // ending action reaches onEvent, or on stop. The video connection uses the command
        // connection's server address with the port from the reply. The server's screen size is
        // posted for RemoteControlHandler.
        if (response.getResultType() == 1) {
            int port = response.getVideoPort();
            String address = CommandClient.getInstance().getServerAddress();
            RemoteDesktopClient.getInstance().connect(address, port);
            EventBus.getInstance().post(
                    new Event(RemoteControlHandler.ACTION_REMOTE_SIZE),
                    response.getScreenWidth(),
                    response.getScreenHeight());
        } else if (response.getResultType() == -101) {
            // Goes through notifyEvent instead of send and leaves the timeout armed; it is cleared
            // only if ACTION_OUT_OF_LIMITATION comes back through onEvent.
            notifyEvent(new Event(ACTION_OUT_OF_LIMITATION));
        } else if (response.getResultType() == -102) {
            timeoutHandler.removeMessages(274);
            // 兼容服务端之前版本处理逻辑
            int serverVersion = message.getVersion();
            // A server reporting a version below 2 gets the generic failure with a string resource
            // id; version 2 and above get the dedicated deny event.
            if (serverVersion < 2) {
                send(new Event(ACTION_FAIL), R.string.desktop_refuse);
            } else {
                send(new Event(ACTION_SERVER_DENY));
            }
        } else if (response.getResultType() == -100) {
            timeoutHandler.removeMessages(274);
            send(new Event(ACTION_FAIL), R.string.desktop_failed);
        } else {
            timeoutHandler.removeMessages(274);
            String failReason = ((BaseResponse) message).getFailReason();
            if (TextUtils.isEmpty(failReason)) {
                // ACTION_FAIL carries either an int string-resource id or the server's String
                // reason, so listeners must accept both types.
                send(new Event(ACTION_FAIL), R.string.unknown_failure);
            } else {
                send(new Event(ACTION_FAIL), failReason);
            }
        }
    }

    /**
     * Bound to the main looper, so the timeout work runs on the UI thread whichever thread armed
     * it.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 274: {
                    // 超时未收到服务器回应时停止请求
                    sendStop();
                    RemoteDesktopClient.getInstance().disconnect();
                    send(new Event(ACTION_TIMEOUT));
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void destroy() {
        // Removed before teardown so a pending timeout cannot fire during or after destroy.
        timeoutHandler.removeMessages(274);
        super.destroy();
        RemoteDesktopClient.getInstance().destroy();
    }
}
