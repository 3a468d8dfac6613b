/*
 * Re-posts the show-update-dialog action to the bus together with the params it arrived with.
 */
package com.renvivex.swstclient.event;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.handler.BaseActionHandler;

/** 显示更新对话框的处理器 */
public class UpdateDialogHandler extends BaseActionHandler {

    private static final String PREFIX = UpdateDialogHandler.class.getName() + ".";
    public static final String ACTION_SHOW_UPDATE_DIALOG = PREFIX + "action_show_update_dialog";

    public UpdateDialogHandler(EventBus bus) {
        super(bus, ACTION_SHOW_UPDATE_DIALOG);
    }

    @Override
    public void onEvent(Event event, Object... params) {
        if (event.equals(ACTION_SHOW_UPDATE_DIALOG)) {
            // The params array is passed on as-is, so listeners get the original arguments in the
            // original order.
            send(event, params);
        }
    }
}
