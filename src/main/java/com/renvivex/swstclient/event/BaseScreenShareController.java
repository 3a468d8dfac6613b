/*
 * Base for screen-share handlers, building start, stop and incoming-packet handling around a
 * command id and event names that each subclass supplies. handlePacket drops stale replies, then
 * dispatches ready, data, window-size and close notices. The data case is delegated to the
 * subclass's handleResponse.
 */
package com.renvivex.swstclient.event;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.handler.BaseActionHandler;
import com.renvivex.log.util.Logger;
import com.renvivex.easiair.protocol.CloseBaseResponse;
import com.renvivex.easiair.protocol.Message;
import com.renvivex.easiair.protocol.WindowSize;
import com.renvivex.easiair.protocol.screen.ScreenShareRequest;
import com.renvivex.swstclient.connection.CommandClient;
import com.renvivex.swstclient.util.MessageHelper;

public abstract class BaseScreenShareController extends BaseActionHandler {
    public BaseScreenShareController(EventBus eventBus) {
        super(eventBus);
    }

    public BaseScreenShareController(EventBus eventBus, String... actions) {
        super(eventBus, actions);
    }

    protected void startShare() {
        // Display mode is fixed at 0. The request goes out as type 2 under the subclass's command
        // id, and the current sequence is logged.
        ScreenShareRequest msg = new ScreenShareRequest();
        msg.setDisplayMode(0);
        MessageHelper.sendCommand(getCommandId(), (byte) 2, msg);
        Logger.d(tag, "limit to " + CommandClient.getInstance().getSequence() + " on " +
                "start");
    }

    protected void stopShare() {
        MessageHelper.sendCommand(getCommandId(), (byte) 3);
        Logger.d(tag, "limit to " + CommandClient.getInstance().getSequence() + " on " +
                "stop");
    }

    /**
     * Forwards the peer's reported width and height, in that order, under the subclass's
     * resolution action.
     */
    protected void handleWindowSize(Message message) {
        WindowSize msg = (WindowSize) message;
        sendEvent(new Event(getResolutionAction()), msg.getScreenWidth(),
                msg.getScreenHeight());
    }

    protected void handlePacket(Object... args) {
        Message message = (Message) args[0];
        // Replies older than the current sequence are dropped, but only for sequences above 100.
        // For example, with current sequence 150, sequence 120 is dropped while 90 or 150 are
        // handled.
        if (message.getSequence() < CommandClient.getInstance().getSequence() && message
                .getSequence() > 100) {
            Logger.d(tag, "receive seq: " + message.getSequence() + " current seq: " +
                    CommandClient.getInstance().getSequence() + "\nreceive message id: " +
                    message.getCommandId());
            return;
        }
        byte messageType = message.getCommandId();
        Logger.d(tag, "onHandlePackage: " + messageType);
        // Command ids not listed here are ignored. For 103 the message is cast to
        // CloseBaseResponse and its close type is passed on.
        switch (messageType) {
            case 101:
                // 准备好了
                sendEvent(new Event(getReadyAction()));
                break;
            case 102:
                // 数据返回
                handleResponse(message);
                break;
            case 105:
                // 窗口变更
                handleWindowSize(message);
                break;
            case 103:
                // 关闭客户端
                sendEvent(new Event(getServerExitAction()), ((CloseBaseResponse) message)
                        .getType());
                break;
            default:
                break;
        }
    }

    protected abstract String getReadyAction();

    protected abstract String getServerExitAction();

    protected abstract void handleResponse(Message message);

    protected abstract String getResolutionAction();

    protected abstract byte getCommandId();
}
