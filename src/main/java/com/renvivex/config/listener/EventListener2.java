package com.renvivex.config.listener;

import com.renvivex.config.event.Event;

/**
 * Registered with EventBus.register(EventListener2). Receives every event a handler sends out,
 * on the sending thread.
 */
public interface EventListener2 {

    void notifyEvent(Event event, Object... args);
}
