/*
 * Handles the client side of screen sharing on top of BaseScreenShareController. UI actions become
 * commands in group 6: start with an authorize mode, orientation and screen size, and exit.
 * Packets posted as ACTION_RECEIVE go to the inherited handlePacket. The overridden handleResponse
 * maps the server's ScreenShareResponse to a VideoClient connection or a disconnect plus a failure
 * event. The getter overrides supply the base controller with its action names and command group.
 */
package com.renvivex.swstclient.event;

import android.text.TextUtils;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.easiair.protocol.Message;
import com.renvivex.easiair.protocol.screen.ScreenShareRequest;
import com.renvivex.easiair.protocol.screen.ScreenShareResponse;
import com.renvivex.easiair.protocol.screen.ScreenShareWindowDirection;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.application.MyApplication;
import com.renvivex.swstclient.connection.VideoClient;
import com.renvivex.swstclient.util.MessageHelper;
import com.renvivex.swstclient.util.SystemInfoUtils;

public class ScreenShareHandler extends BaseScreenShareController {

    private static final String PREFIX = ScreenShareHandler.class.getName() + ".";

    public static final String ACTION_EXIT = PREFIX + "action_exit";
    public static final String ACTION_RECEIVE = PREFIX + "action_receive";
    public static final String ACTION_CHANGE_DIRECTION = PREFIX + "action_change_direction";
    public static final String ACTION_CONNECT_SUCCESS = PREFIX + "action_connect_success";
    public static final String ACTION_CONNECT_FAILED = PREFIX + "action_connect_failed";
    public static final String ACTION_START = PREFIX + "action_start";
    public static final String ACTION_START_FAIL = PREFIX + "action_start_fail";
    public static final String ACTION_START_SUCCESS = PREFIX + "action_start_success";
    public static final String ACTION_RESPONSE_SUCCESS = PREFIX + "action_response_success";
    public static final String ACTION_RESPONSE_FAILURE = PREFIX + "action_response_failure";
    public static final String ACTION_RESPONSE_OUT_OF_RANGE = PREFIX + "action_response_out_of_range";
    public static final String ACTION_CHANGE_RESOLUTION = PREFIX + "action_change_resolution";
    public static final String ACTION_SERVER_EXIT = PREFIX + "action_server_exit";
    public static final String ACTION_SERVER_DENY = PREFIX + "action_server_deny";
    public static final String ACTION_SERVER_ASK_SCREEN = PREFIX + "action_server_ask_screen";
    public static final String ACTION_CLIENT_SCREEN_DENY = PREFIX + "action_client_screen_deny";
    public static final int DEFAULT_MODE = 1;

    public ScreenShareHandler(EventBus bus) {
        super(bus, ACTION_EXIT,
                ACTION_RECEIVE,
                ACTION_CHANGE_DIRECTION,
                ACTION_CONNECT_SUCCESS,
                ACTION_CONNECT_FAILED,
                ACTION_START,
                ACTION_START_SUCCESS,
                ACTION_RESPONSE_FAILURE,
                ACTION_RESPONSE_OUT_OF_RANGE,
                ACTION_CHANGE_RESOLUTION,
                ACTION_SERVER_EXIT,
                ACTION_START_FAIL,
                ACTION_SERVER_DENY,
                ACTION_RESPONSE_SUCCESS,
                ACTION_SERVER_ASK_SCREEN,
                ACTION_CLIENT_SCREEN_DENY);
    }

    @Override
    public void onEvent(Event event, Object... params) {
        if (event == null || event.getAction() == null) {
            return;
        }

        if (event.equals(ACTION_EXIT)) {
            stopShare();
        } else if (event.equals(ACTION_RECEIVE)) {
            handlePacket(params);
        } else if (event.equals(ACTION_CHANGE_DIRECTION)) {
            sendDirection(params);
        } else if (event.equals(ACTION_CONNECT_SUCCESS)) {
            // 发送屏幕信息给服务器端
            int screenWidth = SystemInfoUtils.getCachedScreenWidth();
            int screenHeight = SystemInfoUtils.getCachedScreenHeight();
            // Orientation 1 and the cached screen size are sent to the server before the
            // connect-success event is forwarded.
            sendDirection(1, screenWidth, screenHeight);

            // 转发连接成功事件
            send(event);
        } else if (event.equals(ACTION_CONNECT_FAILED)) {
            send(event);
        } else if (event.equals(ACTION_START)) {
            // params[0] is wrapped into a new one-element varargs array, so sendAuthorizeMode
            // reads it back as its own params[0], and it must be an Integer.
            sendAuthorizeMode(params[0]);
        } else if (event.equals(ACTION_START_SUCCESS)) {
            send(event);
        } else if (event.equals(ACTION_START_FAIL)) {
            // 开始投屏失败时转为服务端退出事件
            event.setAction(ACTION_SERVER_EXIT);
            send(event, -1);
        } else if (event.equals(ACTION_CLIENT_SCREEN_DENY)) {
            sendExit();
        }
    }

    /**
     * params must be (Integer orientation, Integer width, Integer height); ACTION_CHANGE_DIRECTION
     * passes its params straight in.
     */
    private void sendDirection(Object... params) {
        ScreenShareWindowDirection request = new ScreenShareWindowDirection();
        request.setOrientation((Integer) params[0]);
        request.setScreenWidth((Integer) params[1]);
        request.setScreenHeight((Integer) params[2]);
        MessageHelper.sendCommand((byte) 6, (byte) 4, request);
    }

    private void sendExit() {
        MessageHelper.sendCommand((byte) 6, (byte) 1);
    }

    @Override
    protected void handleResponse(Message message) {
        ScreenShareResponse response = (ScreenShareResponse) message;
        // Every result other than 1 disconnects VideoClient before reporting. -100 posts
        // ACTION_RESPONSE_FAILURE with no payload, while unlisted codes post it with a reason
        // string, falling back to unknown_failure, so listeners must handle both forms.
        switch (response.getResultType()) {
            case 1:
                VideoClient.getInstance().connect(response.getVideoPort(), 6);
                send(new Event(ACTION_RESPONSE_SUCCESS));
                break;
            case -101:
                VideoClient.getInstance().disconnect();
                send(new Event(ACTION_RESPONSE_OUT_OF_RANGE));
                break;
            case -102:
                VideoClient.getInstance().disconnect();
                send(new Event(ACTION_SERVER_DENY));
                break;
            case -100:
                VideoClient.getInstance().disconnect();
                send(new Event(ACTION_RESPONSE_FAILURE));
                break;
            default:
                VideoClient.getInstance().disconnect();
                String failReason = response.getFailReason();
                if (TextUtils.isEmpty(failReason)) {
                    failReason = MyApplication.getAppContext().getString(R.string.unknown_failure);
                    send(new Event(ACTION_RESPONSE_FAILURE),
                            failReason);
                } else {
                    send(new Event(ACTION_RESPONSE_FAILURE),
                            failReason);
                }
                break;
        }

    }

    private void sendAuthorizeMode(Object... params) {
        ScreenShareRequest request = new ScreenShareRequest();
        request.setAuthorizeMode((Integer) params[0]);
        // The display mode is always 0 here; only the authorize mode comes from the caller.
        request.setDisplayMode(0);
        MessageHelper.sendCommand((byte) 6, (byte) 2, request);
    }

    /**
     * These overrides give the base controller the server-exit, ready and resolution action names
     * and command group 6.
     */
    @Override
    protected String getServerExitAction() {
        return ACTION_SERVER_EXIT;
    }

    @Override
    protected String getReadyAction() {
        return ACTION_SERVER_ASK_SCREEN;
    }

    @Override
    protected String getResolutionAction() {
        return ACTION_CHANGE_RESOLUTION;
    }

    @Override
    protected byte getCommandId() {
        return 6;
    }

    @Override
    public void destroy() {
        // Base teardown runs first, then the VideoClient instance is destroyed.
        super.destroy();
        VideoClient.getInstance().destroy();
    }
}
