package com.renvivex.config.handler;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.listener.EventListener2;

import java.util.Arrays;
import java.util.List;

/**
 * A bus-side handler, built by the EventBus through its (EventBus) constructor. It receives the
 * posted events whose action is one of those given to the constructor.
 */
public abstract class BaseActionHandler implements EventListener2 {

    /**
     * The simple name of the runtime class. Set before the subclass's field initializers run.
     */
    protected final String TAG = getClass().getSimpleName();

    protected final String tag = TAG;

    private final EventBus bus;

    private final List<String> actions;

    protected BaseActionHandler(EventBus bus, String... actions) {
        this.bus = bus;
        this.actions = Arrays.asList(actions);
    }

    /**
     * Passes the event on to onEvent when its action is one of this handler's.
     */
    @Override
    public void notifyEvent(Event event, Object... args) {
        if (actions.contains(event.getAction())) {
            onEvent(event, args);
        }
    }

    public abstract void onEvent(Event event, Object... args);

    /**
     * Sends the event out to the bus's listeners (or to the target of a targeted request).
     */
    protected void sendEvent(Event event, Object... args) {
        bus.notifyListeners(tag, event, args);
    }

    protected void postEvent(Event event, Object... args) {
        sendEvent(event, args);
    }

    protected void send(Event event, Object... args) {
        sendEvent(event, args);
    }

    protected boolean isAction(Event event, String action) {
        return event.equals(action);
    }

    /**
     * Called by the bus when the handler is unregistered or the bus is released.
     */
    public void destroy() {
    }
}
