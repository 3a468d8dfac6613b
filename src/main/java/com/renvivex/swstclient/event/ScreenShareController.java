/*
 * Drives a screen-share session under command id 7. Start and exit go through the base class,
 * incoming packets are handled by handlePacket, and a data reply lands in handleResponse. A
 * success reply marks the session connected and opens the shared VideoClient on the port it names.
 * Codes -102, -101 and -100 reset the connection and report a matching event. Orientation changes
 * made before connecting are held in pendingOrientation and sent once success arrives, and
 * connection and server-exit notices are re-emitted unchanged.
 */
package com.renvivex.swstclient.event;

import android.text.TextUtils;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.easiair.protocol.Message;
import com.renvivex.easiair.protocol.screen.ScreenShareResponse;
import com.renvivex.easiair.protocol.screen.ScreenShareWindowDirection;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.application.MyApplication;
import com.renvivex.swstclient.connection.VideoClient;
import com.renvivex.swstclient.util.MessageHelper;
import com.renvivex.swstclient.util.SystemInfoUtils;

public class ScreenShareController extends BaseScreenShareController {
    private static final String ACTION_PREFIX =
            ScreenShareController.class.getName() + ".";
    public static final String ACTION_START = ACTION_PREFIX + "action_start";
    public static final String ACTION_EXIT = ACTION_PREFIX + "action_exit";
    public static final String ACTION_RECEIVE = ACTION_PREFIX + "action_receive";
    public static final String ACTION_CHANGE_DIRECTION = ACTION_PREFIX + "action_change_direction";
    public static final String ACTION_CONNECT_SUCCESS = ACTION_PREFIX + "action_connect_success";
    public static final String ACTION_CONNECT_FAILED = ACTION_PREFIX + "action_connect_failed";
    public static final String ACTION_RESPONSE_FAILURE = ACTION_PREFIX + "action_response_failure";
    public static final String ACTION_RESPONSE_OUT_OF_RANGE = ACTION_PREFIX +
            "action_response_out_of_range";
    public static final String ACTION_CHANGE_RESOLUTION = ACTION_PREFIX + "action_change_resolution";
    public static final String ACTION_SERVER_EXIT = ACTION_PREFIX + "action_server_exit";
    public static final String ACTION_SERVER_EXIT_NOTIFY = ACTION_PREFIX + "action_server_exit";
    public static final String ACTION_SERVER_DENY = ACTION_PREFIX + "action_server_deny";
    /**
     * Set only by a success reply and cleared by resetConnection(); while it is false, direction
     * changes are deferred.
     */
    private boolean connected;
    /**
     * -1 means no deferred orientation. Only the latest value before connecting is kept.
     */
    private int pendingOrientation = -1;

    public ScreenShareController(EventBus eventBus) {
        super(eventBus, ACTION_START, ACTION_EXIT, ACTION_RECEIVE, ACTION_CHANGE_DIRECTION,
                ACTION_CONNECT_SUCCESS, ACTION_RESPONSE_FAILURE, ACTION_RESPONSE_OUT_OF_RANGE,
                ACTION_CHANGE_RESOLUTION, ACTION_SERVER_EXIT, ACTION_SERVER_EXIT_NOTIFY,
                ACTION_SERVER_DENY, ACTION_CONNECT_FAILED);
    }

    @Override
    public void onEvent(Event event, Object... args) {
        if (event == null || event.getAction() == null) {
            return;
        }
        // Registered actions that are not listed in this chain are accepted and ignored.
        if (event.equals(ACTION_RECEIVE)) {
            // 处理返回的数据
            handlePacket(args);
        } else if (event.equals(ACTION_EXIT)) {
            // 退出
            stopShare();
        } else if (event.equals(ACTION_START)) {
            // 开始
            startShare();
        } else if (event.equals(ACTION_CHANGE_DIRECTION)) {
            // 方向变更
            changeDirection(args);
        } else if (event.equals(ACTION_CONNECT_SUCCESS)) {
            // 连接成功
            sendEvent(event);
        } else if (event.equals(ACTION_CONNECT_FAILED)) {
            // 连接失败
            sendEvent(event);
        } else if (event.equals(ACTION_SERVER_EXIT_NOTIFY)) {
            // 服务器退出
            sendEvent(event);
        }
    }

    private void changeDirection(Object... args) {
        // Before connecting, the orientation in args[0] replaces any earlier deferred one, e.g. 0
        // then 1 leaves 1, and nothing is sent.
        if (!connected) {
            pendingOrientation = (int) args[0];
            return;
        }
        // The orientation goes out with the cached screen dimensions as type 4 under this
        // controller's command id.
        ScreenShareWindowDirection msg = new ScreenShareWindowDirection();
        msg.setOrientation((int) args[0]);
        msg.setScreenWidth(SystemInfoUtils.getCachedScreenHeight());
        msg.setScreenHeight(SystemInfoUtils.getCachedScreenWidth());
        MessageHelper.sendCommand(getCommandId(), (byte) 4, msg);
    }

    @Override
    protected void handleResponse(Message message) {
        ScreenShareResponse msg = (ScreenShareResponse) message;
        // Each of -102, -101 and -100 tears down the video connection before reporting
        // ACTION_SERVER_DENY, ACTION_RESPONSE_OUT_OF_RANGE or ACTION_RESPONSE_FAILURE
        // respectively. Other non-success codes report a failure but leave connected and the
        // VideoClient as they were.
        switch (msg.getResultType()) {
            case -102:
                resetConnection();
                sendEvent(new Event(ACTION_SERVER_DENY));
                break;
            case -101:
                resetConnection();
                sendEvent(new Event(ACTION_RESPONSE_OUT_OF_RANGE));
                break;
            case -100:
                resetConnection();
                sendEvent(new Event(ACTION_RESPONSE_FAILURE), MyApplication.getAppContext()
                        .getString(R.string.camera_play_error));
                break;
            case 1:
                connected = true;
                // The video port comes from this reply. connected is set just before, so a
                // deferred orientation replayed below passes the check in changeDirection and is
                // sent.
                VideoClient.getInstance().connect(msg.getVideoPort(), 7);
                // The stored orientation is cleared once sent, so a later success does not send
                // it again.
                if (pendingOrientation != -1) {
                    int orientation = pendingOrientation;
                    pendingOrientation = -1;
                    changeDirection(orientation);
                }
                break;
            default:
                if (TextUtils.isEmpty(msg.getFailReason())) {
                    sendEvent(new Event(ACTION_RESPONSE_FAILURE), MyApplication.getAppContext()
                            .getString(R.string.unknown_failure));
                } else {
                    sendEvent(new Event(ACTION_RESPONSE_FAILURE), msg.getFailReason());
                }
                break;
        }
    }

    /**
     * Also drops any deferred orientation, so it is not replayed after a later reconnect.
     */
    private void resetConnection() {
        connected = false;
        VideoClient.getInstance().disconnect();
        pendingOrientation = -1;
    }

    @Override
    protected String getServerExitAction() {
        return ACTION_SERVER_EXIT;
    }

    @Override
    protected String getReadyAction() {
        // No ready action is supplied for this controller.
        return null;
    }

    @Override
    protected String getResolutionAction() {
        return ACTION_CHANGE_RESOLUTION;
    }

    @Override
    protected byte getCommandId() {
        // Used for every command this controller sends: start, stop and direction change alike.
        return (byte) 7;
    }

    @Override
    public void destroy() {
        // Base destroy runs first, then the shared VideoClient is destroyed.
        super.destroy();
        VideoClient.getInstance().destroy();
    }
}
