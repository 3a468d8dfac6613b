/*
 * Receives decoded message arrays from a Netty channel, fans each message out over the shared
 * EventBus, and ends the session when the channel drops or the client releases it. channelRead
 * passes arrays to dispatchMessage, which logs allowed messages, posts a heartbeat-received event
 * for every message, then routes by command type to one handler action. The inactive and released
 * flags link channelInactive and markReleased so that, when they run one after the other,
 * disconnect runs once and the first of them decides whether a server or a local disconnect event
 * is posted.
 */
package com.renvivex.swstclient.codec;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.easiair.protocol.Message;
import com.renvivex.easiair.protocol.SWSTProtocolSdk;
import com.renvivex.easiair.protocol.connect.BaseGranted;
import com.renvivex.easiair.protocol.connect.Function;
import com.renvivex.log.util.Logger;
import com.renvivex.swstclient.ConnectSettings;
import com.renvivex.swstclient.event.AvPlaybackController;
import com.renvivex.swstclient.event.ConnectBroadcastHandler;
import com.renvivex.swstclient.event.DesktopCastBroadcastHandler;
import com.renvivex.swstclient.event.FileUploadHandler;
import com.renvivex.swstclient.event.HeartbeatHandler;
import com.renvivex.swstclient.event.ImageShowHandler;
import com.renvivex.swstclient.event.MultiImageHandler;
import com.renvivex.swstclient.event.QuizHandler;
import com.renvivex.swstclient.event.RemoteControlHandler;
import com.renvivex.swstclient.event.RemoteDesktopHandler;
import com.renvivex.swstclient.event.ScreenShareController;
import com.renvivex.swstclient.event.ScreenShareHandler;
import com.renvivex.swstclient.util.MessageFilter;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

public class CommandHandler extends ChannelInboundHandlerAdapter {

    private static final String TAG = "CommandHandler";

    /**
     * Set when the channel goes inactive, so a later markReleased skips disconnect.
     */
    private boolean inactive;
    private String target;
    /**
     * Set by markReleased, so a later channelInactive skips disconnect.
     */
    private boolean released;

    public void setTarget(String target) {
        this.target = target;
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        Logger.info(TAG, "channelInactive to disconnect");
        inactive = true;
        // Example: if markReleased runs first it posts the local disconnect, and the later
        // channelInactive only forwards the event; if the channel drops first the server
        // disconnect is posted and markReleased only sets its flag.
        if (!released) {
            disconnect(true);
        }
        // Forwarding lets later handlers in the pipeline see the inactive channel too.
        super.channelInactive(ctx);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        handleMessages(msg);
    }

    private void handleMessages(Object msg) {
        // Anything other than a Message array, including a single Message, is ignored without a
        // log line.
        if (msg instanceof Message[]) {
            for (Message message : (Message[]) msg) {
                dispatchMessage(message);
            }
        }
    }

    private void dispatchMessage(Message message) {
        if (MessageFilter.isAllowed(message)) {
            if (message.getCommandType() == 0 && message.getCommandId() == 0) {
                Logger.verbose(TAG, "receive msg content from: " + target + ", " + message.toString());
            } else {
                Logger.debug(TAG, "receive msg content from: " + target + ", " + message.toString());
            }

            // For granted messages only the first function's type and state are logged.
            if (message instanceof BaseGranted) {
                BaseGranted msg = (BaseGranted) message;
                if (msg.getFunctions() != null && msg.getFunctions().length > 0) {
                    Function function = msg.getFunctions()[0];
                    Logger.debug(TAG, "function type: " + function.getType() + " function state: " +
                            function.getState());
                }
            }
        }

        // Posted for every message before routing, whether or not the filter allowed logging, so
        // any incoming message refreshes the heartbeat-received signal.
        EventBus.getInstance().post(new Event(HeartbeatHandler.ACTION_HEARTBEAT_RECEIVE));

        // Each listed command type goes to exactly one handler action with the message as
        // argument; unlisted types get only the heartbeat event above.
        switch (message.getCommandType()) {
            case 1:
                EventBus.getInstance().post(new Event(ConnectBroadcastHandler.ACTION_RECEIVE),
                        message);
                break;
            case 6:

                EventBus.getInstance().post(new Event(ScreenShareHandler.ACTION_RECEIVE), message);
                break;
            case 8:
                EventBus.getInstance().post(new Event(AvPlaybackController.ACTION_RECEIVE),
                        message);
                break;
            case 9:
                EventBus.getInstance().post(new Event(ImageShowHandler.ACTION_RECEIVE), message);
                break;
            case 3:
                EventBus.getInstance().post(new Event(RemoteControlHandler.ACTION_RECEIVE),
                        message);
                break;
            case 7:
                EventBus.getInstance().post(new Event(ScreenShareController.ACTION_RECEIVE),
                        message);
                break;
            case 11:
                EventBus.getInstance().post(new Event(FileUploadHandler.ACTION_FAILED), message);
                break;
            case 4:
                EventBus.getInstance().post(new Event(RemoteDesktopHandler.ACTION_RECEIVE),
                        message);
                break;
            case 12:
                EventBus.getInstance().post(new Event(DesktopCastBroadcastHandler.ACTION_COMMAND), message);
                break;
            case 13:
                EventBus.getInstance().post(new Event(QuizHandler.ACTION_COMMAND), message);
                break;
            case 14:
                EventBus.getInstance().post(new Event(MultiImageHandler.ACTION_COMMAND), message);
            default:
                break;
        }
    }

    public void markReleased() {
        released = true;
        if (!inactive) {
            disconnect(false);
        }
    }

    private void disconnect(boolean fromServer) {
        // PIN verification is cleared on both paths before the disconnect event is posted.
        ConnectSettings.setPinVerified(false);
        if (fromServer) {
            Logger.info(TAG, "disconnect from server");
            EventBus.getInstance().post(new Event(
                    ConnectBroadcastHandler.ACTION_SERVER_DISCONNECT));
        } else {
            Logger.info(TAG, "disconnect local");
            EventBus.getInstance().post(new Event(
                    ConnectBroadcastHandler.ACTION_LOCAL_DISCONNECT));
        }
        // SDK state for the fixed sender id is released last, after listeners have been told about
        // the disconnect.
        SWSTProtocolSdk.release("android_sender_id");
    }
}
