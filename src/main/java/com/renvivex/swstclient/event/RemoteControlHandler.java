/*
 * Turns remote-control events into protocol commands in group 3 and turns the remote side's
 * replies into events. Pointer, click and move events are mapped from view pixels to a 0..65535
 * remote range using the video quad's vertices from H264JNI. Scroll and offset moves are scaled by
 * a view size instead. Every input packet carries the milliseconds elapsed since this handler was
 * built. ACTION_START_REQUEST sends a start request; the reply comes back as ACTION_RECEIVE and,
 * on acceptance, starts DiscoveryClient on the returned port. destroy tears down that
 * DiscoveryClient instance.
 */
package com.renvivex.swstclient.event;

import android.graphics.Point;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evrebex.liblink.jni.H264JNI;
import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.handler.BaseActionHandler;
import com.renvivex.log.util.Logger;
import com.renvivex.easiair.protocol.CloseBaseResponse;
import com.renvivex.easiair.protocol.Message;
import com.renvivex.easiair.protocol.remotecontrol.InputText;
import com.renvivex.easiair.protocol.remotecontrol.RemoteControlRequest;
import com.renvivex.easiair.protocol.remotecontrol.RemoteControlResponse;
import com.renvivex.easiair.protocol.remotecontrol.UdpKeyDirection;
import com.renvivex.easiair.protocol.remotecontrol.UdpKeyFunction;
import com.renvivex.easiair.protocol.remotecontrol.UdpKeyVolume;
import com.renvivex.easiair.protocol.remotecontrol.UdpPoint;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.application.MyApplication;
import com.renvivex.swstclient.connection.DiscoveryClient;
import com.renvivex.swstclient.util.MessageHelper;
import com.renvivex.swstclient.util.SystemInfoUtils;

public class RemoteControlHandler extends BaseActionHandler {
    /**
     * Full-scale value of a remote coordinate; pixel positions are scaled so that the view's full
     * width or height becomes 65535.
     */
    private static final int MAX_COORDINATE = 65535;

    private static final String ACTION_PREFIX = RemoteControlHandler.class.getName() + ".";

    public static final String ACTION_LEFT_DOWN = ACTION_PREFIX + "action_left_down";
    public static final String ACTION_LEFT_UP = ACTION_PREFIX + "action_left_up";
    public static final String ACTION_RIGHT_DOWN = ACTION_PREFIX + "action_right_down";
    public static final String ACTION_RIGHT_UP = ACTION_PREFIX + "action_right_up";
    public static final String ACTION_MOVE = ACTION_PREFIX + "action_move";
    public static final String ACTION_SEND_KEYBOARD_STRING = ACTION_PREFIX + "action_send_keyboard_string";
    public static final String ACTION_SEND_BACKSPACE = ACTION_PREFIX + "action_send_backspace";

    public static final String ACTION_RECEIVE = ACTION_PREFIX + "action_receive";

    public static final String ACTION_START_REQUEST = ACTION_PREFIX + "action_start_request";
    public static final String ACTION_STOP_REQUEST = ACTION_PREFIX + "action_stop_request";

    public static final String ACTION_REMOTE_SIZE = ACTION_PREFIX + "action_remote_size";

    public static final String ACTION_DOUBLE_CLICK = ACTION_PREFIX + "action_double_click";
    public static final String ACTION_LEFT_SINGLE_CLICK = ACTION_PREFIX + "action_left_single_click";
    public static final String ACTION_RIGHT_SINGLE_CLICK = ACTION_PREFIX + "action_right_single_click";

    public static final String ACTION_MOUSE_SCROLL = ACTION_PREFIX + "action_mouse_scroll";
    public static final String ACTION_MOUSE_OFFSET_MOVE = ACTION_PREFIX + "action_mouse_offset_move";

    public static final String ACTION_DIRECTION = ACTION_PREFIX + "action_direction";
    public static final String ACTION_VOLUME = ACTION_PREFIX + "action_volume";
    public static final String ACTION_FUNCTION = ACTION_PREFIX + "action_function";

    public static final String ACTION_SERVER_DENY = ACTION_PREFIX + "action_server_deny";
    public static final String ACTION_CONTROL_FAILED = ACTION_PREFIX + "action_control_failed";
    public static final String ACTION_CONTROL_OUT_OF_RANGE = ACTION_PREFIX + "action_control_out_of_range";
    public static final String ACTION_SERVER_EXIT = ACTION_PREFIX + "action_server_exit";

    /**
     * Base time for every timestamp. The elapsed time is cast to int, so it wraps after about 24.8
     * days of handler lifetime.
     */
    private long startTime;

    public RemoteControlHandler(EventBus bus) {
        super(bus, ACTION_LEFT_DOWN, ACTION_LEFT_UP, ACTION_RIGHT_DOWN, ACTION_RIGHT_UP, ACTION_MOVE,
                ACTION_SEND_KEYBOARD_STRING, ACTION_SEND_BACKSPACE, ACTION_RECEIVE, ACTION_START_REQUEST,
                ACTION_STOP_REQUEST, ACTION_REMOTE_SIZE, ACTION_DOUBLE_CLICK, ACTION_LEFT_SINGLE_CLICK,
                ACTION_RIGHT_SINGLE_CLICK, ACTION_MOUSE_SCROLL, ACTION_MOUSE_OFFSET_MOVE, ACTION_DIRECTION,
                ACTION_VOLUME, ACTION_FUNCTION, ACTION_SERVER_DENY, ACTION_CONTROL_FAILED, ACTION_CONTROL_OUT_OF_RANGE,
                ACTION_SERVER_EXIT);
        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onEvent(Event event, Object... args) {
        if (event != null && !(event.getAction() == null)) {
            dispatchAction(event, args);
        }
    }

    private void dispatchAction(Event event, Object... args) {
        if (event.equals(ACTION_START_REQUEST)) {
            // args[0] must be an Integer request type.
            requestRemoteStart((int) args[0]);
        } else if (event.equals(ACTION_STOP_REQUEST)) {
            stopRemoteControl();
        } else if (event.equals(ACTION_LEFT_DOWN)) {
            sendPointerEvent((byte) 21, args);
        } else if (event.equals(ACTION_LEFT_UP)) {
            sendPointerEvent((byte) 22, args);
        } else if (event.equals(ACTION_RIGHT_DOWN)) {
            sendPointerEvent((byte) 23, args);
        } else if (event.equals(ACTION_RIGHT_UP)) {
            sendPointerEvent((byte) 24, args);
        } else if (event.equals(ACTION_MOVE)) {
            sendPointerEvent((byte) 25, args);
        } else if (event.equals(ACTION_SEND_KEYBOARD_STRING)) {
            sendKeyboardText((String) args[0]);
        } else if (event.equals(ACTION_LEFT_SINGLE_CLICK)) {
            sendPointerEvent((byte) 26, args);
        } else if (event.equals(ACTION_RIGHT_SINGLE_CLICK)) {
            sendPointerEvent((byte) 27, args);
        } else if (event.equals(ACTION_DOUBLE_CLICK)) {
            sendPointerEvent((byte) 28, args);
        } else if (event.equals(ACTION_SEND_BACKSPACE)) {
            sendBackspace();
        } else if (event.equals(ACTION_RECEIVE)) {
            handleResponse((Message) args[0]);
        } else if (event.equals(ACTION_REMOTE_SIZE)) {
            // the remote size needs no handling here
        } else if (event.equals(ACTION_MOUSE_SCROLL)) {
            sendMouseScroll(args);
        } else if (event.equals(ACTION_MOUSE_OFFSET_MOVE)) {
            sendMouseOffsetMove(args);
        } else if (event.equals(ACTION_DIRECTION)) {
            sendDirection((int) args[0]);
        } else if (event.equals(ACTION_VOLUME)) {
            sendVolume((int) args[0]);
        } else if (event.equals(ACTION_FUNCTION)) {
            sendFunctionKey((int) args[0]);
        }
    }

    private void sendPointerEvent(byte command, Object[] args) {
        UdpPoint point = new UdpPoint();
        // Without args the packet is sent with enable 0 and no coordinates. Otherwise args must be
        // an Integer x, an Integer y and the view size as a Point.
        if (args == null || args.length == 0) {
            point.setEnable(0);
        } else {
            Point remotePoint = mapToRemotePoint((int) args[0], (int) args[1], (Point) args[2]);
            point.setX(remotePoint.x);
            point.setY(remotePoint.y);
            point.setEnable(1);
        }
        // Milliseconds since construction, so timestamps only increase within one handler's
        // lifetime.
        point.setTimeStamp((int) (SystemClock.elapsedRealtime() - startTime));

        MessageHelper.sendRemoteCommand(
                (byte) 3,
                command,
                point
        );
    }

    private void sendMouseScroll(Object... args) {
        UdpPoint point = new UdpPoint();
        Point viewSize = (Point) args[1];
        point.setX(0);
        // args[0] must be a Double, as the cast unboxes it. For example, a scroll of 100.0 on a
        // view 1000 px high gives 100 × 65535 / 1000 = 6553.5. x stays 0, so only vertical
        // scrolling is sent.
        point.setY((double) args[0] * MAX_COORDINATE / viewSize.y);
        point.setEnable(1);
        point.setTimeStamp((int) (SystemClock.elapsedRealtime() - startTime));

        MessageHelper.sendRemoteNoSequence((byte) 3,
                (byte) 29,
                point
        );
    }

    private void sendMouseOffsetMove(Object... args) {
        UdpPoint point = new UdpPoint();
        Point viewSize;
        // Without a third arg, the cached screen size is used as the view size.
        if (args.length >= 3) {
            viewSize = (Point) args[2];
        } else {
            viewSize = new Point(SystemInfoUtils.getCachedScreenWidth(), SystemInfoUtils.getCachedScreenHeight());
        }
        // Offsets are scaled like absolute positions, e.g. 10.0 px on a 1080 px wide view gives
        // about 606.8. args[0] and args[1] must be Doubles.
        point.setX((double) args[0] * MAX_COORDINATE / viewSize.x);
        point.setY((double) args[1] * MAX_COORDINATE / viewSize.y);

        // Enable 0 and the same command id as ACTION_MOVE (25) mark this packet apart from a
        // pointer move, which sets enable 1.
        point.setEnable(0);
        point.setTimeStamp((int) (SystemClock.elapsedRealtime() - startTime));

        MessageHelper.sendRemoteNoSequence((byte) 3,
                (byte) 25,
                point
        );
    }

    // Maps a view position into the remote screen's 0..65535 range, using the quad the video is drawn on.
    private Point mapToRemotePoint(int x, int y, Point viewSize) {
        H264JNI h264JNI = H264JNI.getInstance("remote_screen");
        float[] squareVertices = h264JNI.getVertices();

        // Converts the pixel position to the -1..1 range, e.g. x 540 on a 1080 px wide view gives
        // 0.
        float w = ((float) x / (float) (viewSize.x)) * 2 - 1;
        float h = ((float) y / (float) (viewSize.y)) * 2 - 1;

        // Without vertices, the view size itself is returned, so the caller sends the view's width
        // and height as the point.
        if (squareVertices == null) {
            Logger.error(tag, "getRemotePoint error: squareVertices is null");
        } else {
            // Vertices 0 and 6 give the quad's x extent and 1 and 4 its y extent. A full-screen
            // quad (1, -1, 1, -1) gives width 2 and height 2.
            float videoWidth = squareVertices[0] - squareVertices[6];
            float videoHeight = squareVertices[1] - squareVertices[4];

            // With that full-screen quad, a centre touch gives newX = 0 - (-1) = 1 and newY = 0 +
            // 1 = 1, so x = y = 1 / 2 × 65535 = 32767.
            float newX = w - squareVertices[6];
            float newY = h + squareVertices[1];

            x = (int) (newX / videoWidth * MAX_COORDINATE);
            y = (int) (newY / videoHeight * MAX_COORDINATE);

            // A new Point is assigned to the local name, so the caller's view size Point is left
            // unchanged.
            viewSize = new Point(x, y);
        }

        return viewSize;
    }

    private void sendDirection(int direction) {
        UdpKeyDirection point = new UdpKeyDirection();
        point.setDirection(direction);
        point.setTimeStamp((int) (SystemClock.elapsedRealtime() - startTime));
        // Direction, volume and function keys use ids 61, 62 and 63 in group 3, each with its own
        // packet type and the shared timestamp.
        MessageHelper.sendRemoteNoSequence((byte) 3,
                (byte) 61,
                point
        );
    }

    private void sendVolume(int volume) {
        UdpKeyVolume point = new UdpKeyVolume();
        point.setIncrement(volume);
        point.setTimeStamp((int) (SystemClock.elapsedRealtime() - startTime));
        MessageHelper.sendRemoteNoSequence((byte) 3,
                (byte) 62,
                point
        );
    }

    private void sendFunctionKey(int function) {
        UdpKeyFunction point = new UdpKeyFunction();
        point.setFunction(function);
        point.setTimeStamp((int) (SystemClock.elapsedRealtime() - startTime));
        MessageHelper.sendRemoteNoSequence((byte) 3,
                (byte) 63,
                point
        );
    }

    private void requestRemoteStart(int requestType) {
        RemoteControlRequest request = new RemoteControlRequest();
        request.setRequestType(requestType);
        MessageHelper.sendCommand(
                (byte) 3,
                (byte) 1,
                request
        );
    }

    private void stopRemoteControl() {
        MessageHelper.sendNoSequence((byte) 3, (byte) 2);
    }

    private void sendKeyboardText(String text) {
        InputText inputText = new InputText();
        inputText.setContent(text);
        MessageHelper.sendNoSequence((byte) 3, (byte) 3, inputText);
    }

    private void sendBackspace() {
        MessageHelper.sendNoSequence((byte) 3, (byte) 4);
    }

    private void handleResponse(Message message) {

        if (101 == message.getCommandId()) {
            RemoteControlResponse response = (RemoteControlResponse) message;

            byte version = response.getVersion();
            int port = response.getPort();

            // Replies below version 2 are treated as acceptance and start at once with the given
            // port. From version 2 the result code decides.
            if (version < 2) {
                startRemoteWithPort(port);
            } else {
                handleStartResult(response.getResultType(), port, response.getFailReason());
            }

        } else if (102 == message.getCommandId()) {
            CloseBaseResponse baseResponse = (CloseBaseResponse) message;

            // A 102 reply is forwarded with its close type and no further handling.
            sendEvent(new Event(ACTION_SERVER_EXIT), baseResponse.getType());
        }
    }

    private void handleStartResult(int resultType, int port, String reason) {
        switch (resultType) {
            // -102 is reported as a denial, -101 as out of range and -100 with the
            // controller_start_failed text. Only 1 starts the connection. Other codes send the
            // reply's reason, or the unknown_failure text when the reason is empty.
            case -102:
                sendEvent(new Event(ACTION_SERVER_DENY));
                break;
            case -101:
                sendEvent(new Event(ACTION_CONTROL_OUT_OF_RANGE));
                break;
            case -100:
                sendEvent(new Event(ACTION_CONTROL_FAILED), MyApplication.getAppContext().getString(R.string.controller_start_failed));
                break;
            case 1:
                startRemoteWithPort(port);
                break;
            default:
                if (TextUtils.isEmpty(reason)) {
                    sendEvent(new Event(ACTION_CONTROL_FAILED), MyApplication.getAppContext().getString(R.string.unknown_failure));
                } else {
                    sendEvent(new Event(ACTION_CONTROL_FAILED), reason);
                }
                break;
        }
    }

    private void startRemoteWithPort(int port) {
        // DiscoveryClient is started on the port before ACTION_START_REQUEST is sent out, so
        // listeners are told only after it is running.
        DiscoveryClient.getInstance().start(port);
        sendEvent(new Event(ACTION_START_REQUEST));
    }

    @Override
    public void destroy() {
        super.destroy();
        // DiscoveryClient comes from getInstance, so destroying it here affects every caller that
        // uses that instance.
        DiscoveryClient.getInstance().destroy();
    }
}
