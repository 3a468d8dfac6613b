/*
 * Links desktop-cast protocol messages with app events. An incoming ACTION_COMMAND message with
 * command id 101 is read as a DesktopCastMessage and turned into a start or stop event that
 * carries the message. ACTION_RESPONSE_DESKTOP_CAST sends the local casting flag back through
 * MessageHelper. The other registered actions are re-posted unchanged.
 */
package com.renvivex.swstclient.event;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.handler.BaseActionHandler;
import com.renvivex.easiair.protocol.Message;
import com.renvivex.easiair.protocol.desktopcast.DesktopCastMessage;
import com.renvivex.swstclient.util.MessageHelper;

public class DesktopCastBroadcastHandler extends BaseActionHandler {
    private static final String PREFIX = DesktopCastBroadcastHandler.class.getName() + ".";

    public static final String ACTION_COMMAND = PREFIX + "action_command";

    public static final String ACTION_START_DESKTOP_CAST = PREFIX + "action_start_desktop_cast";

    public static final String ACTION_STOP_DESKTOP_CAST = PREFIX + "action_stop_desktop_cast";

    public static final String ACTION_STOP_DESKTOP_CAST_ACTIVITY = PREFIX + "action_stop_desktop_cast_activity";

    public static final String ACTION_RESPONSE_DESKTOP_CAST = PREFIX + "action_response_desktop_cast";

    public static final String ACTION_HIDE_LOADING_VIEW = PREFIX + "action_hide_loading_view";

    public static final String ACTION_RESPONSE_DESKTOP_CAST_ACTIVITY_STOPPED = PREFIX + "action_response_desktop_cast_activity_stopped";

    public DesktopCastBroadcastHandler(EventBus eventBus) {
        // ACTION_START_DESKTOP_CAST and ACTION_STOP_DESKTOP_CAST are not registered here; this
        // class only posts them.
        super(eventBus, ACTION_COMMAND, ACTION_RESPONSE_DESKTOP_CAST, ACTION_HIDE_LOADING_VIEW,
                ACTION_STOP_DESKTOP_CAST_ACTIVITY, ACTION_RESPONSE_DESKTOP_CAST_ACTIVITY_STOPPED);
    }

    @Override
    public void onEvent(Event action, Object... args) {
        if (action == null || action.getAction() == null) {
            return;
        }
        if (isAction(action, ACTION_COMMAND)) {
            // args[0] must be a Message, otherwise the cast throws ClassCastException.
            handleDesktopCastMessage((Message) args[0]);
        } else if (isAction(action, ACTION_RESPONSE_DESKTOP_CAST)) {
            // args[0] is unboxed as a Boolean, so a null argument throws NullPointerException.
            sendCastingState((boolean) args[0]);
        } else if (isAction(action, ACTION_HIDE_LOADING_VIEW)) {
            postEvent(action);
        } else if (isAction(action, ACTION_STOP_DESKTOP_CAST_ACTIVITY)) {
            postEvent(action);
        } else if (isAction(action, ACTION_RESPONSE_DESKTOP_CAST_ACTIVITY_STOPPED)) {
            postEvent(action);
        }
    }

    /**
     * Wraps the flag in a DesktopCastMessage and sends it with the byte pair 12 and 1.
     */
    private void sendCastingState(boolean isCDesktopasting) {
        DesktopCastMessage message = new DesktopCastMessage();
        message.setIsCasting(isCDesktopasting);
        MessageHelper.sendCommand((byte) 12, (byte) 1, message);
    }

    private void handleDesktopCastMessage(Message message) {
        // Only id 101 is acted on, and the cast assumes that id always carries a
        // DesktopCastMessage. Every other id is ignored.
        switch (message.getCommandId()) {
            case 101:
                handleCastingChange((DesktopCastMessage) message);
                break;
            default:
                break;
        }
    }

    /**
     * The whole message is passed on with either event, and its casting flag picks which event is
     * posted.
     */
    private void handleCastingChange(DesktopCastMessage message) {
        if (message.getIsCasting()) {
            postEvent(new Event(ACTION_START_DESKTOP_CAST), message);
        } else {
            postEvent(new Event(ACTION_STOP_DESKTOP_CAST), message);
        }
    }
}
