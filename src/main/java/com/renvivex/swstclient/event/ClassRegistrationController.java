/*
 * Registers or unregisters classes on the shared EventBus when ACTION_PUT or ACTION_REMOVE
 * arrives, taking each event argument as one class.
 */
package com.renvivex.swstclient.event;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.handler.BaseActionHandler;

public class ClassRegistrationController extends BaseActionHandler {
    private static final String ACTION_PREFIX =
            ClassRegistrationController.class.getName() + ".";
    public static final String ACTION_PUT = ACTION_PREFIX + "action_put";
    public static final String ACTION_REMOVE = ACTION_PREFIX + "action_remove";

    public ClassRegistrationController(EventBus eventBus) {
        super(eventBus, ACTION_PUT, ACTION_REMOVE);
    }

    @Override
    public void onEvent(Event event, Object... args) {
        if (event == null || event.getAction() == null) {
            return;
        }

        if (event.equals(ACTION_PUT)) {
            registerClasses(args);
        } else if (event.equals(ACTION_REMOVE)) {
            unregisterClasses(args);
        }
    }

    /**
     * Uses EventBus.getInstance() rather than the bus given to the constructor. Each argument is
     * cast to Class, so any other object throws ClassCastException and the remaining arguments are
     * skipped.
     */
    private void registerClasses(Object... args) {
        for (Object clazz : args) {
            EventBus.getInstance().register((Class) clazz);
        }
    }

    private void unregisterClasses(Object... args) {
        for (Object clazz : args) {
            EventBus.getInstance().unregister((Class) clazz);
        }
    }
}
