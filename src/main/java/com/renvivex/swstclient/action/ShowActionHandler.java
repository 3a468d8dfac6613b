/*
 * Registers four display actions with the event bus; their names use this class's fully qualified
 * name as a prefix. onEvent passes each matching event, with its arguments, on through sendEvent.
 */
package com.renvivex.swstclient.action;

import com.renvivex.config.handler.BaseActionHandler;
import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.log.util.Logger;

public class ShowActionHandler extends BaseActionHandler {
    private static final String classPrefix = ShowActionHandler.class.getName() + ".";
    public static final String showBindAction = classPrefix + "action_show_bind";
    public static final String showPasswordAction = classPrefix + "action_show_password";
    public static final String showSettingsAction = classPrefix + "action_show_settings";
    public static final String showRegisterAction = classPrefix + "action_show_register";

    public ShowActionHandler(EventBus eventBus) {
        super(eventBus, showBindAction, showPasswordAction, showSettingsAction, showRegisterAction);
    }

    @Override
    public void onEvent(Event event, Object... args) {
        // Events with no action are dropped before any comparison is made.
        if (event == null || event.getAction() == null) {
            return;
        }

        // Each branch forwards the event the same way, and only the password branch also logs.
        if (event.equals(showBindAction)) {
            sendEvent(event, args);
        } else if (event.equals(showPasswordAction)) {
            Logger.d(tag, "onHandleAction ACTION_SHOW_PASSWORD");
            sendEvent(event, args);
        } else if (event.equals(showSettingsAction)) {
            sendEvent(event, args);
        } else if (event.equals(showRegisterAction)) {
            sendEvent(event, args);
        }
    }
}
