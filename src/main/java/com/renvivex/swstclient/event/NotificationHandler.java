/*
 * Re-posts both notification-clearing actions to the bus unchanged and does no clearing itself.
 */
package com.renvivex.swstclient.event;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.handler.BaseActionHandler;

/**
 * @描述 清除通知事件的处理器
 */
public class NotificationHandler extends BaseActionHandler {

    private static final String PREFIX = NotificationHandler.class.getName() + ".";

    public static final String ACTION_CLEAR_INSIDE = PREFIX + "action_clear_notification_inside";
    public static final String ACTION_CLEAR_OUTSIDE = PREFIX + "action_clear_notification_outside";

    public NotificationHandler(EventBus bus) {
        super(bus, ACTION_CLEAR_INSIDE, ACTION_CLEAR_OUTSIDE);
    }

    @Override
    public void onEvent(Event event, Object... params) {
        if (event == null || event.getAction() == null) {
            return;
        }

        // Both branches do the same thing. Params are not passed on, so listeners receive the
        // event alone.
        if (isAction(event, ACTION_CLEAR_INSIDE)) {
            send(event);
        } else if (isAction(event, ACTION_CLEAR_OUTSIDE)) {
            send(event);
        }
    }
}
